/*
 * Robolectric tests for the UM feed, interstitial and splash views, with slot 5001 stocked with a
 * creative that has a 5-second video. show creates the view, idles until the load either succeeds
 * or fails, then calls loadAD into the container and idles again. It returns the callback counts
 * for the test to check.
 */
package selviria.ad.view.um

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.umeng.union.UMUnionSdk
import com.umeng.union.widget.UMNativeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import selviria.ad.AdViewFactory
import selviria.ad.Calls
import selviria.ad.R
import selviria.ad.activity
import selviria.ad.base.BaseAdView
import selviria.ad.creative
import selviria.ad.idle
import selviria.ad.idleFor
import selviria.ad.idleUntil
import selviria.ad.resetHost
import selviria.ad.shownContainer
import selviria.ad.withText
import standin.AdInventory

@RunWith(RobolectricTestRunner::class)
class UMAdViewsTest {
    @Before
    fun setUp() {
        resetHost()
        AdInventory.put("5001", creative("UM title") { videoSeconds = 5 })
    }

    /** Creates the view, waits for its load (answered from a coroutine), then loads it into the container. */
    private fun <T : BaseAdView> show(view: T, container: ViewGroup, posId: String = "5001"): Calls {
        val calls = Calls(view)
        view.create(posId, "um", 0)
        // Waiting for either outcome means an empty slot still reaches loadAD, so its failure can
        // be asserted.
        idleUntil { calls.loaded + calls.failed > 0 }
        view.loadAD(container, true)
        idle()
        return calls
    }

    @Test
    fun feedAdRendersTheUmLayout() {
        val container = shownContainer()
        val calls = show(UMFeedAd(), container)
        idleUntil { container.childCount == 1 }

        val layout = container.getChildAt(0) as UMNativeLayout
        assertEquals("UM title", layout.findViewById<TextView>(R.id.ad_tv_title).text)
        assertEquals("Text", layout.findViewById<TextView>(R.id.ad_tv_content).text)
        assertNotNull(layout.findViewById(R.id.ad_iv_image))
        assertEquals(1, calls.exposed)
        layout.performClick()
        assertEquals(1, calls.clicked)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun feedAdHeightFollowsTheContainer() {
        val activity = activity()
        // Each case puts a container with the given params under a parent 500 px tall, then reads
        // the height given to the feed child.
        fun heightIn(params: ViewGroup.LayoutParams?, adHeight: Float = 0f): Int {
            val parent = FrameLayout(activity).apply { layoutParams = ViewGroup.LayoutParams(-1, 500) }
            val container = FrameLayout(activity).apply { layoutParams = params; parent.addView(this) }
            show(UMFeedAd().apply { this.adHeight = adHeight }, container)
            idleUntil { container.childCount == 1 }
            return container.getChildAt(0).layoutParams.height
        }
        // A fixed 300 px height gives 300. MATCH_PARENT (-1) takes the parent's 500. WRAP_CONTENT
        // (-2) with adHeight 100 gives 200, which is 100 dp at xhdpi's density of 2. WRAP_CONTENT
        // with no adHeight stays -2.
        assertEquals(300, heightIn(ViewGroup.LayoutParams(-1, 300)))
        assertEquals(500, heightIn(ViewGroup.LayoutParams(-1, -1)))
        assertEquals(200, heightIn(ViewGroup.LayoutParams(-1, -2), adHeight = 100f))
        assertEquals(-2, heightIn(ViewGroup.LayoutParams(-1, -2)))
    }

    @Test
    fun emptySlotFails() {
        val view = UMFeedAd()
        val calls = show(view, shownContainer(), posId = "5999")
        assertEquals(1, calls.failed)
        // With no creative for slot 5999, the error code is -404.
        assertEquals(-404, view.errorCode)
    }

    @Test
    fun interstitialShowsOnTheContainersActivity() {
        val container = shownContainer()
        val calls = show(UMInterstitialAd(), container)
        idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertSame(container.context, dialog.ownerActivity)
        assertEquals(1, calls.exposed)
        (dialog.window!!.decorView.withText("UM title")!!.parent as View).performClick()
        // The click is made on the parent of the title view in the dialog window and counts as one
        // click.
        assertEquals(1, calls.clicked)
    }

    @Test
    fun interstitialUsesTheCurrentActivityOrFails() {
        val current = activity()
        show(UMInterstitialAd(), FrameLayout(AdViewFactory.app))
        idle()
        // A container on the application context shows its dialog on the current Activity.
        assertSame(current, ShadowDialog.getLatestDialog().ownerActivity)

        current.finish()
        // With no current Activity left, the show fails with UMUnionSdk.ERROR_SHOW.
        com.android.sdk.lib.common.BaseActivity.context = null
        val view = UMInterstitialAd()
        val calls = show(view, FrameLayout(AdViewFactory.app))
        assertEquals(1, calls.failed)
        assertEquals(UMUnionSdk.ERROR_SHOW, view.errorCode)
    }

    @Test
    fun splashShowsUntilDismissed() {
        val container = shownContainer()
        val calls = show(UMSplashAd(), container)
        idle()
        val splash = container.rootView.withText("UM title")!!
        assertEquals(1, calls.exposed)
        splash.performClick()
        assertEquals(1, calls.clicked)

        // Idling for the video's 5 seconds ends the splash, which reports one dismissal and
        // removes its view.
        idleFor(5)
        assertEquals(1, calls.dismissed)
        assertNull(container.rootView.withText("UM title"))
    }
}
