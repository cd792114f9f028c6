/*
 * Robolectric tests for RewardVideoAdView, with slot 7001 stocked with a 15-second download
 * creative whose action text is Get app. The reward callback adds to rewards. The tests cover a
 * play-through to reward and close, a close with no reward when no user id is set, the download
 * bar's toasts, waiting for the host's AdCaller trigger when there is no Activity, and an empty
 * slot.
 */
package selviria.ad.reward

import android.widget.FrameLayout
import com.android.sdk.loader.AdCaller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import selviria.ad.AdViewFactory
import selviria.ad.Calls
import selviria.ad.creative
import selviria.ad.idle
import selviria.ad.showIn
import selviria.ad.idleFor
import selviria.ad.resetHost
import selviria.ad.shownContainer
import selviria.ad.user.UserInfo
import selviria.ad.withText
import standin.AdInventory

@RunWith(RobolectricTestRunner::class)
class RewardVideoAdViewTest {
    private val view = RewardVideoAdView()
    private val calls = Calls(view)
    private var rewards = 0

    @Before
    fun setUp() {
        resetHost()
        view.onRewardVerifyCallback = { rewards++ }
        AdInventory.put("7001", creative("Reward") { videoSeconds = 15; interactionType = 2; actionText = "Get app" })
    }

    @Test
    fun rewardVideoPlaysThroughToRewardAndClose() {
        // Setting a user id lets the reward verify. The next test sets none and expects no reward.
        UserInfo.userId = "user-1"
        val container = shownContainer()
        view.showIn(container, "7001", "csj")
        assertEquals(1, calls.loaded)
        assertEquals(1, calls.exposed)

        idleFor(15)
        assertEquals(1, rewards)
        assertEquals(1, calls.dismissed)
        // After closing, no view with the creative's title remains anywhere in the window's tree.
        assertNull(container.rootView.withText("Reward"))
    }

    @Test
    fun unverifiedRewardStillCloses() {
        val container = shownContainer()
        view.showIn(container, "7001", "csj")
        idleFor(15)

        assertEquals(0, rewards)
        assertEquals(1, calls.dismissed)
    }

    @Test
    fun downloadBarToasts() {
        val container = shownContainer()
        view.showIn(container, "7001", "csj")
        container.rootView.withText("Get app")!!.performClick()

        // Tapping the download bar gives two toasts, and the later one carries the completion
        // text.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("安装完成，点击下载区域打开", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutActivityTheVideoWaitsForTheHostTrigger() {
        view.showIn(FrameLayout(AdViewFactory.app), "7001", "csj")
        assertEquals(1, calls.loaded)
        assertEquals(0, calls.exposed)

        val container = shownContainer()
        // AdCaller passes every registered call the owner it was given, so a trigger for another
        // RewardVideoAdView must not expose this one. Only the trigger naming this view does.
        AdCaller.playVideo(RewardVideoAdView(), container)
        assertEquals(0, calls.exposed)
        AdCaller.playVideo(view, container)
        assertEquals(1, calls.exposed)
        assertNotNull(container.rootView.withText("Reward"))
    }

    @Test
    fun emptySlotFails() {
        view.showIn(shownContainer(), "7002", "csj")

        assertEquals(1, calls.failed)
        assertEquals(0, calls.loaded)
    }
}
