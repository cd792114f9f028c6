package selviria.ad

import ad.AdView
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.android.sdk.lib.common.BaseActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import selviria.ad.base.BaseAdView
import selviria.ad.repository.AdConfigManager
import selviria.ad.user.UserInfo
import standin.AdInventory

/** What a host sets up before it shows ads: its app, an empty inventory and strategy, no user. */
fun resetHost() {
    AdInventory.clear()
    AdConfigManager.setStrategy(emptyList())
    AdViewFactory.app = RuntimeEnvironment.getApplication()
    BaseActivity.context = null
    UserInfo.userId = ""
}

fun activity(): Activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

/** A container shown as the content of a new Activity. */
fun shownContainer(): FrameLayout = activity().let { a -> FrameLayout(a).also { a.setContentView(it) } }

fun creative(title: String = "Title", setup: AdInventory.Creative.() -> Unit = {}) = AdInventory.Creative().apply {
    this.title = title
    text = "Text"
    actionText = "Open"
    ecpm = 120
    setup()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Runs the main looper until done(), for answers that come from a background coroutine. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        idle()
        Thread.sleep(5)
    }
}

/** What a host does to show an ad: create it for the slot, load it into the container, let the main looper run. */
fun <T : AdView> T.showIn(container: ViewGroup, posId: String, sspName: String): T = apply {
    create(posId, sspName, 0)
    loadAD(container, true)
    idle()
}

fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** Counts the host callbacks of one ad view. */
class Calls(view: BaseAdView) {
    @Volatile var loaded = 0
    @Volatile var failed = 0
    @Volatile var clicked = 0
    @Volatile var exposed = 0
    @Volatile var dismissed = 0

    init {
        view.onLoadSuccess = { loaded++ }
        view.onFailure = { failed++ }
        view.onClick = { clicked++ }
        view.onExposed = { exposed++ }
        view.onDismiss = { dismissed++ }
    }
}
