/*
 * Robolectric tests of NativeAdView as a host drives it. Each test resets the host, puts a
 * creative into AdInventory under a slot id, and creates the view for that slot under "gromore".
 * It then checks the host callbacks counted by Calls and the express view placed in the container.
 * The last test fills AdCache through a GroMore load first, so the view finds its ad through the
 * preload path.
 */
package selviria.ad.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import selviria.ad.AdViewFactory
import selviria.ad.Calls
import selviria.ad.R
import selviria.ad.cache.AdCache
import selviria.ad.creative
import selviria.ad.data.AdConfig
import selviria.ad.idle
import selviria.ad.showIn
import selviria.ad.repository.AdConfigManager
import selviria.ad.resetHost
import selviria.ad.shownContainer
import standin.AdInventory

@RunWith(RobolectricTestRunner::class)
class NativeAdViewTest {
    @Before
    fun setUp() = resetHost()

    /**
     * The rendered ad is the first child of the frame with id iv_listitem_express inside the
     * container.
     */
    private fun expressView(container: ViewGroup): View =
        container.findViewById<FrameLayout>(R.id.iv_listitem_express).getChildAt(0)

    @Test
    fun expressAdShowsInContainer() {
        AdInventory.put("9001", creative("Express"))
        val container = shownContainer()
        val view = NativeAdView()
        val calls = Calls(view)
        view.showIn(container, "9001", "gromore")

        assertEquals(1, calls.loaded)
        assertEquals(1, calls.exposed)
        expressView(container).performClick()
        assertEquals(1, calls.clicked)
        // 120 is the ecpm that creative() sets by default.
        assertEquals(120, view.ecpm)

        view.destroy()
        assertEquals(0, container.childCount)
    }

    @Test
    fun loadADBeforeCreateShowsOnceLoaded() {
        AdInventory.put("9001", creative())
        val container = shownContainer()
        val view = NativeAdView()
        val calls = Calls(view)
        // The container is handed over before the slot is known. The ad still shows once create's
        // load answers and the looper runs.
        view.loadAD(container, true)
        view.create("9001", "gromore", 0)
        idle()

        assertEquals(1, calls.exposed)
        // adWidth was never set, so the width stays MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, expressView(container).layoutParams.width)
    }

    @Test
    fun emptySlotFailsWithTheSdkCodeAndALaterLoadADRequestsAgain() {
        val container = shownContainer()
        val view = NativeAdView()
        val calls = Calls(view)
        // Slot 9002 has no creative, so the load fails with the SDK's no-ad code. After the
        // creative is added, a plain loadAD requests again and shows the ad.
        view.showIn(container, "9002", "gromore")
        assertEquals(1, calls.failed)
        assertEquals(AdError.ERROR_CODE_NO_AD, view.errorCode)

        AdInventory.put("9002", creative())
        view.loadAD(container, true)
        idle()
        assertEquals(1, calls.exposed)
    }

    /** Shows an ad asked for at the given size and returns the layout params of its view. */
    private fun renderedParams(width: Float, height: Float): ViewGroup.LayoutParams {
        AdInventory.put("9001", creative())
        val container = shownContainer()
        val view = NativeAdView()
        view.adWidth = width
        view.adHeight = height
        view.showIn(container, "9001", "gromore")
        return expressView(container).layoutParams
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun fixedRenderSizeScalesFromAdWidth() {
        // At xhdpi one dp is two pixels: 300×150 becomes 600×300.
        val params = renderedParams(300f, 150f)
        assertEquals(600, params.width)
        assertEquals(300, params.height)
    }

    @Test
    fun fullWidthRenderKeepsTheLayoutSizes() {
        // An adWidth of 0 keeps the layout's own sizes, even with a height given.
        val params = renderedParams(0f, 150f)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height)
    }

    @Test
    fun preloadedAdIsTakenFromTheCache() {
        AdInventory.put("9001", creative())
        // Preload is true and the script at index 0 is named "gromore", so checkIsPreload passes
        // for the view's slot.
        val config = AdConfig("9001", 5, "data", true)
        AdConfigManager.setStrategy(listOf(AdConfigManager.Script("gromore", config)))
        val slot = GMAdSlotNative.Builder().setAdStyleType(1).build()
        GMUnifiedNativeAd(AdViewFactory.app, "9001").loadAd(slot, object : GMNativeAdLoadCallback {
            override fun onAdLoaded(ads: List<GMNativeAd>) = AdCache.save(config, ads[0])
            override fun onAdLoadedFail(adError: AdError) {}
        })
        idle()
        // With the inventory cleared, the ad the view shows can only come from AdCache.
        AdInventory.clear()

        val container = shownContainer()
        val view = NativeAdView()
        val calls = Calls(view)
        view.create("9001", "gromore", 0)
        // Status 2 right after create, before loadAD, means the cached ad was used.
        assertEquals(2, view.adStatus)
        view.loadAD(container, true)
        idle()

        assertEquals(1, calls.exposed)
        // The view took the ad, so the cache no longer holds it.
        assertNull(AdCache.get("9001"))
    }
}
