import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.android.sdk.lib.common.BaseActivity
import com.pelvivel.detection.DetectionEntry
import com.pelvivel.detection.utils.NetworkUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import selviria.ad.AdViewFactory
import selviria.ad.R
import selviria.ad.view.um.UMFeedAd
import standin.AdInventory

/**
 * The README example: what a host app does to show a UM feed ad, run under Robolectric with the
 * stand-in SDKs. Run it with: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun main() {
        val app = RuntimeEnvironment.getApplication()
        AdViewFactory.app = app
        DetectionEntry.context = app
        AdInventory.put("5001", AdInventory.Creative().apply {
            title = "Spring sale"
            text = "Everything half price"
        })

        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        val ad = UMFeedAd()
        var loaded = false
        ad.onLoadSuccess = { loaded = true }
        ad.onExposed = { println("ad exposed") }
        ad.create("5001", "um", 0)
        // The load answers from a background coroutine, the view is drawn on the main looper.
        waitFor { loaded }
        ad.loadAD(container, true)
        waitFor { container.childCount > 0 }

        println("container shows: " + container.findViewById<TextView>(R.id.ad_tv_title).text +
            " / " + container.findViewById<TextView>(R.id.ad_tv_content).text)
        println("network: " + NetworkUtils.getNetworkTypeName())
    }

    private fun waitFor(done: () -> Boolean) {
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
