package com.pelvivel.detection

import android.content.Context

/**
 * The host's entry into detection: it hands in its context and records the user's consent.
 */
object DetectionEntry {
    lateinit var context: Context

    val policy = Policy()

    class Policy {
        /** False until the host records that the user agreed to the privacy policy. */
        var isAgreed: Boolean = false
    }
}
