package ad.support

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.kwad.sdk.api.KsFeedAd

/** Reads the ecpm an SDK's ad object reports. */
object ADMA {
    /** sourceCode names the SDK the ad came from: 102 GroMore, 302 CSJ, 400 Kuaishou; 0 when unknown. */
    fun readEcpm(ad: Any?, sourceCode: Int): Int = when (sourceCode) {
        102 -> (ad as? GMNativeAd)?.ecpm
        302 -> (ad as? TTRewardVideoAd)?.ecpm
        400 -> (ad as? KsFeedAd)?.ecpm
        else -> null
    } ?: 0
}
