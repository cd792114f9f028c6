package selviria.ad.reward

import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/** The CSJ SDK's ad manager. */
object TTAdManagerHolder {
    fun get(): TTAdManager? = TTAdSdk.getAdManager()
}
