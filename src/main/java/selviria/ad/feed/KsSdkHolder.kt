package selviria.ad.feed

import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager

/** The Kuaishou SDK's load manager. */
object KsSdkHolder {
    fun getLoadManager(): KsLoadManager? = KsAdSDK.getLoadManager()
}
