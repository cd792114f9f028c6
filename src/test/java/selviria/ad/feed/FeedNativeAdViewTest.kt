/*
 * Robolectric tests for FeedNativeAdView, a self-rendered feed ad, fed by creatives stored in
 * AdInventory under a slot id. The show helper stores a creative for slot 6001, lets each test
 * adjust it, and shows it in the given container through showIn. A Calls recorder attached to the
 * view counts loads, exposures, clicks, dismissals and failures, and the tests assert on those
 * counts. resetHost runs before each test, and JUnit builds a new instance per test method, so
 * every test gets a fresh view and recorder.
 */
package selviria.ad.feed

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import selviria.ad.Calls
import selviria.ad.R
import selviria.ad.activity
import selviria.ad.creative
import selviria.ad.idle
import selviria.ad.showIn
import selviria.ad.idleFor
import selviria.ad.resetHost
import selviria.ad.shownContainer
import standin.AdInventory

@RunWith(RobolectricTestRunner::class)
class FeedNativeAdViewTest {
    private val view = FeedNativeAdView()
    private val calls = Calls(view)

    /**
     * The PNG is found by a relative path, so these tests only find it when the working directory
     * is the module directory.
     */
    private val image = Uri.fromFile(File("src/main/res/drawable/ksad_ad_label_gray2.png")).toString()

    @Before
    fun setUp() = resetHost()

    /**
     * The images list holds a valid URI, then an empty entry, then the same URI again, so tests
     * can check that an invalid image is skipped. setup runs after images is set, so a test can
     * still override it or any other field.
     */
    private fun show(container: FrameLayout, setup: AdInventory.Creative.() -> Unit = {}): FrameLayout {
        AdInventory.put("6001", creative("App name") { images = listOf(image, "", image); setup() })
        view.showIn(container, "6001", "ks")
        return container
    }

    /**
     * Gives null when the id is not in the tree, as findViewById does.
     */
    private fun FrameLayout.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun emptyContainerGetsTheDefaultLayout() {
        val container = show(shownContainer())
        assertEquals(1, calls.loaded)
        assertEquals(1, calls.exposed)
        assertEquals("App name", container.text(R.id.ad_self_render_title).text)
        assertEquals("Text", container.text(R.id.ad_self_render_desc).text)
        // With the creative's default material type, the first image slot is shown and the media
        // frame is hidden.
        assertEquals(View.VISIBLE, container.findViewById<View>(R.id.ad_self_render_image1).visibility)
        assertEquals(View.GONE, container.findViewById<View>(R.id.ad_self_render_media).visibility)

        // Both the ok view and the action button count as ad clicks, which is where the total of 2
        // comes from.
        container.text(R.id.ad_self_ok).performClick()
        container.text(R.id.ad_self_render_button).performClick()
        assertEquals(2, calls.clicked)

        // Close removes the rendered layout, so the title lookup afterwards gives null, and it
        // reports one dismissal.
        container.text(R.id.ad_self_render_close).performClick()
        assertNull(container.findViewById(R.id.ad_self_render_title))
        assertEquals(1, calls.dismissed)
    }

    @Test
    fun declineButtonEmptiesTheContainer() {
        val container = show(shownContainer())
        container.text(R.id.ad_self_no).performClick()
        // The decline view leaves the container with no children at all.
        assertEquals(0, container.childCount)
        assertEquals(1, calls.dismissed)
    }

    @Test
    fun threeImagesShowEachValidOne() {
        // With materialType 3 the image slots follow the three image entries: slot 3 gets the
        // valid URI and is shown, while slot 2, fed the empty entry, stays GONE.
        val container = show(shownContainer()) { materialType = 3 }
        assertEquals(View.VISIBLE, container.findViewById<View>(R.id.ad_self_render_image3).visibility)
        assertEquals(View.GONE, container.findViewById<View>(R.id.ad_self_render_image2).visibility)
    }

    @Test
    fun videoCountsDownWhileItPlays() {
        val container = show(shownContainer()) { materialType = 1; videoSeconds = 15 }
        idle()
        assertEquals(1, container.findViewById<FrameLayout>(R.id.ad_self_render_media).childCount)
        // While the 15-second countdown runs, close stays hidden. Idling for the full 15 seconds
        // hides the countdown and reveals close.
        assertEquals("15s", container.text(R.id.ad_self_render_media_count).text)
        assertEquals(View.GONE, container.text(R.id.ad_self_render_close).visibility)
        idleFor(15)
        assertEquals(View.GONE, container.text(R.id.ad_self_render_media_count).visibility)
        assertEquals(View.VISIBLE, container.text(R.id.ad_self_render_close).visibility)
    }

    @Test
    fun downloadAdTracksTheDownloadOnItsButton() {
        val container = show(shownContainer()) { interactionType = 2 }
        // With interactionType 2 the title is INVISIBLE, which keeps its space, rather than GONE.
        // A click on the action button then changes the button's text to the install text asserted
        // below.
        assertEquals(View.INVISIBLE, container.text(R.id.ad_self_render_title).visibility)
        container.text(R.id.ad_self_render_button).performClick()
        assertEquals("立即安装", container.text(R.id.ad_self_render_button).text)
    }

    @Test
    fun hostViewsAreBoundAsTheirOwn() {
        val activity = activity()
        val outer = LinearLayout(activity).also { activity.setContentView(it) }
        // Host layout: a wrapper with id 42, tagged as the render parent, sits at index 1 of a
        // LinearLayout and holds the container.
        val wrapper = FrameLayout(activity).apply { id = 42; setTag(R.id.ad_self_render_parent, 1) }
        outer.addView(View(activity))
        outer.addView(wrapper)
        val container = FrameLayout(activity)
        wrapper.addView(container)
        val title = TextView(activity).apply { id = R.id.ad_self_render_title }
        val hostButton = TextView(activity).apply { id = 7 }
        container.addView(title)
        container.addView(hostButton)
        // This tag names the host view with id 7 as a click view, so its clicks count as ad
        // clicks.
        container.setTag(R.id.ad_self_render_click_views, listOf(7))

        show(container)
        assertEquals("App name", title.text)
        // After showing, the container sits at index 1 in the wrapper's place and has the
        // wrapper's id 42. The host's own title view receives the creative's title.
        assertSame(container, outer.getChildAt(1))
        assertEquals(42, container.id)
        hostButton.performClick()
        assertEquals(1, calls.clicked)
        assertEquals(1, calls.exposed)
    }

    @Test
    fun noAdAndSdkErrorsFailAndALaterLoadADRequestsAgain() {
        val container = shownContainer()
        // Slot 6002 has no creative yet, so the load fails with -404.
        view.showIn(container, "6002", "ks")
        assertEquals(-404, view.errorCode)
        AdInventory.put("6002", creative())
        // Once a creative is stored, loadAD with true requests again and this time it loads.
        view.loadAD(container, true)
        idle()
        assertEquals(1, calls.loaded)

        // Slot 0 gives the SDK's invalid-request error, which is the second failure counted.
        view.create("0", "ks", 0)
        idle()
        assertEquals(com.kwad.sdk.api.KsAdSDK.ERROR_INVALID_REQUEST, view.errorCode)
        assertEquals(2, calls.failed)
    }
}
