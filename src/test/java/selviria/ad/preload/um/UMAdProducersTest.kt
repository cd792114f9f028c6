/*
 * Robolectric tests for the UM producers that preload slot 5001 into AdCache. Before each test the
 * host is reset, the cached entry is taken out, the UM SDK is initialised, the strategy maps um to
 * the config and a creative is stocked. preload loads through a producer, waits until the cache
 * holds the ad, expects stage 2, and then empties the inventory, so views can only be filled from
 * the cache.
 */
package selviria.ad.preload.um

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import selviria.ad.AdViewFactory
import selviria.ad.Calls
import selviria.ad.R
import selviria.ad.cache.AdCache
import selviria.ad.creative
import selviria.ad.data.AdConfig
import selviria.ad.idle
import selviria.ad.idleUntil
import selviria.ad.producer.AdProducer
import selviria.ad.repository.AdConfigManager
import selviria.ad.resetHost
import selviria.ad.shownContainer
import selviria.ad.view.um.UMFeedAd
import selviria.ad.view.um.UMInterstitialAd
import selviria.ad.view.um.UMSdkInitializer
import standin.AdInventory

@RunWith(RobolectricTestRunner::class)
class UMAdProducersTest {
    private val config = AdConfig("5001", 3, "data", true)

    @Before
    fun setUp() {
        resetHost()
        // AdCache is reached statically and outlives each test instance, so the slot is emptied
        // first.
        AdCache.take("5001")
        UMSdkInitializer.init(AdViewFactory.app)
        AdConfigManager.setStrategy(listOf(AdConfigManager.Script("um", config)))
        AdInventory.put("5001", creative("Preloaded"))
    }

    /** Preloads the slot, then empties the inventory so that only the cache can serve it. */
    private fun preload(producer: AdProducer) {
        producer.loadAd(config)
        idleUntil { AdCache.get("5001") != null }
        assertEquals(2, producer.stage)
        AdInventory.clear()
    }

    @Test
    fun feedAdUsesThePreloadedAd() {
        preload(UMFeedAdProducer())
        val container = shownContainer()
        val view = UMFeedAd()
        val calls = Calls(view)
        view.create("5001", "um", 0)
        // create answers from the cache at once: the load is counted and adStatus is 2 before
        // loadAD runs.
        assertEquals(1, calls.loaded)
        assertEquals(2, view.adStatus)
        view.loadAD(container, true)
        idleUntil { container.childCount == 1 }

        assertEquals("Preloaded", container.findViewById<TextView>(R.id.ad_tv_title).text)
        // Showing removes the ad from the cache.
        assertNull(AdCache.get("5001"))
    }

    @Test
    fun interstitialUsesThePreloadedAd() {
        preload(UMInterstitialAdProducer())
        val container = shownContainer()
        val view = UMInterstitialAd()
        view.create("5001", "um", 0)
        assertEquals(2, view.adStatus)
        view.loadAD(container, true)
        idle()

        // The interstitial's dialog must be owned by the container's Activity.
        assertSame(container.context, ShadowDialog.getLatestDialog().ownerActivity)
    }

    @Test
    fun notificationAdIsCached() = preload(UMNotificationAdProducer())

    @Test
    fun failureKeepsStageSevenAndCode404() {
        AdInventory.clear()
        for (producer in listOf(UMFeedAdProducer(), UMInterstitialAdProducer(), UMNotificationAdProducer())) {
            producer.loadAd(config)
            // With an empty inventory, each of the three producers must end with failureStage 7,
            // not loaded, and error code -404.
            idleUntil { producer.failureStage == 7 && !producer.isLoaded }
            assertEquals(-404, producer.errorCode)
        }
    }
}
