/*
 * Preloads one Umeng feed ad for the slot named by the config's posid and stores it in AdCache
 * keyed by that config. loadAd runs the base setup and onBeforeLoad, then starts the SDK request
 * in a GlobalScope coroutine, so it returns before any result exists. The outcome arrives only
 * through the listener, which updates the inherited stage, failureStage, errorCode and
 * errorMessage fields and reports to AdConfigManager. Both failure paths end by calling
 * onLoadFailed.
 */
package selviria.ad.preload.um

import android.util.Log
import com.umeng.union.UMNativeAD
import com.umeng.union.UMUnionSdk
import com.umeng.union.api.UMAdConfig
import com.umeng.union.api.UMUnionApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import selviria.ad.data.AdConfig
import selviria.ad.cache.AdCache
import selviria.ad.producer.AdProducer
import selviria.ad.repository.AdConfigManager

class UMFeedAdProducer : AdProducer() {
    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        onBeforeLoad(contentObj)
        GlobalScope.launch {
            // Only the posid is given to the builder, so nothing else sets the size or the number
            // of ads here.
            val adSlot = UMAdConfig.Builder().setSlotId(contentObj.posid).build()
            UMUnionSdk.getApi().loadFeedAd(adSlot, object : UMUnionApi.AdLoadListener<UMNativeAD> {
                override fun onSuccess(adType: UMUnionApi.AdType?, ad: UMNativeAD?) {
                    // A success callback with a null ad is handled as a load failure, and
                    // failureStage 9 tells it apart from the SDK's own failure, which uses 7.
                    if(ad != null) {
                        stage = 2
                        isLoaded = false
                        AdConfigManager.reportPreApplySuccess(
                            1,
                            contentObj.posid,
                            contentObj.adtype,
                            contentObj.reportData
                        )
                        Log.d(
                            AdProducer.tag,
                            "快手自渲染返回广告1条 showId：${contentObj.posid}"
                        )
                        AdCache.save(contentObj, ad)
                    }else{
                        failureStage = 9
                        onLoadFailed()
                    }
                }

                override fun onFailure(type: UMUnionApi.AdType, message: String) {
                    failureStage = 7
                    // The SDK gives no numeric code, so a load failure takes -404 as the views do;
                    // message is kept separately as the error text.
                    errorCode = -404
                    errorMessage = message
                    AdConfigManager.reportPreFail(errorCode, slotId, contentObj.posid, contentObj.adtype, contentObj.reportData)
                    onLoadFailed()
                }
            })
        }
    }
}
