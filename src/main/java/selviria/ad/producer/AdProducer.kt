package selviria.ad.producer

import android.app.Activity
import android.util.Log
import selviria.ad.data.AdConfig

/**
 * Preloads one ad of a slot into AdCache. isLoaded is true while its request is in flight.
 */
open class AdProducer {
    var stage = 0
    var failureStage = 0
    var isLoaded = false
    var errorCode = 0
    var errorMessage: String? = null

    /** The slot id this producer loads. */
    var slotId: String? = null

    /** The Activity the load may use; set by the host. */
    var activity: Activity? = null

    open fun loadAd(contentObj: AdConfig) {
        slotId = contentObj.posid
        stage = 0
        failureStage = 0
        errorCode = 0
        errorMessage = null
    }

    fun onBeforeLoad(contentObj: AdConfig) {
        stage = 1
        isLoaded = true
        Log.d(tag, "preload start posid=${contentObj.posid} adtype=${contentObj.adtype}")
    }

    fun onLoadFailed() {
        isLoaded = false
        Log.w(tag, "preload failed slot=$slotId stage=$failureStage code=$errorCode message=$errorMessage")
    }

    companion object {
        const val tag = "AdProducer"
    }
}
