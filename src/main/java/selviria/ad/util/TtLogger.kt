/*
 * Wraps android.util.Log under one fixed tag; each getLogger call builds a new instance.
 */
package selviria.ad.util

import android.util.Log

/** A logger for one tag. */
class TtLogger private constructor(private val tag: String) {
    fun warn(message: String) {
        Log.w(tag, message)
    }

    fun error(throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    companion object {
        fun getLogger(tag: String) = TtLogger(tag)
    }
}
