/*
 * Counts seconds down on a TextView with a Runnable that reposts itself every second on a
 * main-looper Handler. setDuration takes milliseconds, onPlayStart restarts the count, and
 * stopTracking cancels the pending tick.
 */
package selviria.ad.util

import android.os.Handler
import android.os.Looper
import android.widget.TextView

/**
 * Counts a playing video down, one second at a time, in its count view.
 */
class VideoPlayTracker {
    private val handler = Handler(Looper.getMainLooper())
    private var countView: TextView? = null
    private var durationMillis = 0
    private var remaining = 0

    private val tick = object : Runnable {
        override fun run() {
            countView?.text = "${remaining}s"
            if (remaining > 0) {
                remaining--
                handler.postDelayed(this, 1000)
            }
        }
    }

    fun setCountView(view: TextView?) {
        countView = view
    }

    fun setDuration(millis: Int) {
        durationMillis = millis
    }

    fun onPlayStart() {
        handler.removeCallbacks(tick)
        // Integer division drops the remainder: 4500 ms shows 4s, 3s, 2s, 1s, then 0s and stops
        // reposting.
        remaining = durationMillis / 1000
        tick.run()
    }

    fun stopTracking() {
        handler.removeCallbacks(tick)
    }
}
