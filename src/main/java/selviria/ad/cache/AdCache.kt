package selviria.ad.cache

import java.util.concurrent.ConcurrentHashMap
import selviria.ad.data.AdConfig

/**
 * Preloaded ads by slot id: a producer saves one, and the next ad view of that slot takes it.
 */
object AdCache {
    private val ads = ConcurrentHashMap<String, Any>()

    fun save(config: AdConfig, ad: Any) {
        ads[config.posid] = ad
    }

    /** The slot's ad, left in the cache. */
    fun get(posId: String?): Any? = posId?.let { ads[it] }

    /** The slot's ad, removed from the cache. */
    fun take(posId: String?): Any? = posId?.let { ads.remove(it) }
}
