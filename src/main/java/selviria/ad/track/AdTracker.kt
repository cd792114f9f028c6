package selviria.ad.track

import android.util.Log
import android.view.ViewGroup
import java.util.WeakHashMap

/**
 * Tracks which request a container shows, and reports its show events with that request's key.
 */
object AdTracker {
    private const val TAG = "AdTracker"
    private val bound = WeakHashMap<ViewGroup, String?>()

    fun bindContainer(key: String?, container: ViewGroup) {
        synchronized(bound) { bound[container] = key }
    }

    fun unbindContainer(container: ViewGroup?) {
        synchronized(bound) { bound.remove(container) }
    }

    fun trackShow(info: Map<String, Any?>, container: ViewGroup?, event: Int) {
        val key = synchronized(bound) { bound[container] }
        Log.i(TAG, "show event=$event key=$key info=$info")
    }
}
