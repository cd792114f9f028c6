/*
 * Robolectric tests for KsFeedAdView, which puts a KsAdSDK feed ad view into a host container.
 * Slot 7101 is stocked with a creative before each test. The tests cover centring, clicks and the
 * close control; a container built on the application context; serving an ad preloaded into
 * AdCache; and the error paths.
 */
package selviria.ad.feed

import android.view.Gravity
import android.widget.FrameLayout
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsFeedAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import selviria.ad.AdViewFactory
import selviria.ad.Calls
import selviria.ad.cache.AdCache
import selviria.ad.creative
import selviria.ad.data.AdConfig
import selviria.ad.idle
import selviria.ad.showIn
import selviria.ad.repository.AdConfigManager
import selviria.ad.resetHost
import selviria.ad.shownContainer
import selviria.ad.withText
import standin.AdInventory

@RunWith(RobolectricTestRunner::class)
class KsFeedAdViewTest {
    private val view = KsFeedAdView()
    private val calls = Calls(view)

    @Before
    fun setUp() {
        resetHost()
        AdInventory.put("7101", creative("Feed"))
    }

    @Test
    fun feedViewIsCentredInTheContainer() {
        val container = shownContainer()
        view.showIn(container, "7101", "ks")

        assertEquals(1, calls.loaded)
        assertEquals(1, calls.exposed)
        val feed = container.getChildAt(0)
        // The feed view is added with CENTER gravity in the FrameLayout container.
        assertEquals(Gravity.CENTER, (feed.layoutParams as FrameLayout.LayoutParams).gravity)
        // With the creative's default settings the view is expected to report an eCPM of 120.
        assertEquals(120, view.ecpm)
        feed.performClick()
        assertEquals(1, calls.clicked)

        // The × control closes the ad and leaves the container empty.
        container.withText("×")!!.performClick()
        assertEquals(0, container.childCount)
    }

    @Test
    fun containerWithoutActivityGetsTheCurrentOne() {
        // shownContainer makes an Activity current. Its context is kept so the test can check that
        // the application-context container ends up on that Activity.
        val current = shownContainer().context
        val container = FrameLayout(AdViewFactory.app)
        view.showIn(container, "7101", "ks")

        assertSame(current, container.context)
        assertEquals(1, container.childCount)
    }

    @Test
    fun preloadedAdIsUsedFromTheCache() {
        val config = AdConfig("7101", 4, "data", true)
        // The strategy maps ks to slot 7101. A feed ad is then loaded straight from the SDK and
        // saved to AdCache, and the inventory is cleared, so only the cache can fill the slot.
        AdConfigManager.setStrategy(listOf(AdConfigManager.Script("ks", config)))
        KsAdSDK.getLoadManager().loadConfigFeedAd(KsScene.Builder(7101).build(), object : KsLoadManager.FeedAdListener {
            override fun onError(code: Int, msg: String) {}
            override fun onFeedAdLoad(list: MutableList<KsFeedAd>) = AdCache.save(config, list[0])
        })
        idle()
        AdInventory.clear()

        val container = shownContainer()
        view.create("7101", "ks", 0)
        // adStatus is 2 right after create, before any loadAD call, which shows the cached ad is
        // picked up at creation.
        assertEquals(2, view.adStatus)
        view.loadAD(container, true)
        idle()

        // Showing takes the ad out of AdCache, so the slot is empty afterwards.
        assertNull(AdCache.get("7101"))
        assertEquals(1, container.childCount)
        container.getChildAt(0).performClick()
        assertEquals(1, calls.clicked)
    }

    @Test
    fun sdkErrorFailsAndNoFillLeavesTheContainer() {
        val container = shownContainer()
        // Slot 0 yields KsAdSDK's invalid-request error.
        view.showIn(container, "0", "ks")
        assertEquals(1, calls.failed)
        assertEquals(KsAdSDK.ERROR_INVALID_REQUEST, view.errorCode)

        // Slot 7102 has no creative, so nothing loads and the container stays empty.
        view.create("7102", "ks", 0)
        idle()
        assertEquals(0, calls.loaded)
        assertEquals(0, container.childCount)
    }
}
