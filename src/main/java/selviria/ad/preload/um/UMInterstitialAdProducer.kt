/*
 * Preloads one Umeng interstitial ad for the config's posid and caches the returned display object
 * in AdCache under that config. loadAd runs the base setup and onBeforeLoad, then requests the ad
 * from a GlobalScope coroutine. Unlike the feed call, this SDK call takes a host activity or
 * context as its first argument. Results come back only through the listener, which sets the
 * inherited stage or failure fields and reports to AdConfigManager. On a null ad or an SDK failure
 * it calls onLoadFailed.
 */
package selviria.ad.preload.um

import android.util.Log
import com.umeng.union.UMUnionSdk
import com.umeng.union.api.UMAdConfig
import com.umeng.union.api.UMUnionApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import selviria.ad.data.AdConfig
import com.android.sdk.lib.common.BaseActivity
import selviria.ad.cache.AdCache
import selviria.ad.producer.AdProducer
import selviria.ad.repository.AdConfigManager

class UMInterstitialAdProducer : AdProducer() {
    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        onBeforeLoad(contentObj)
        onBeforeLoad(contentObj)
        GlobalScope.launch {

            // Fall back to the top activity when none is attached
            val topActivity = activity?:BaseActivity.getContext()

            val adSlot = UMAdConfig.Builder().setSlotId(contentObj.posid).build()
            // The load starts inside the coroutine, so loadAd has already returned when the
            // listener fires, and nothing here waits for it.
            UMUnionSdk.getApi().loadInterstitialAd(topActivity, adSlot, object :
                UMUnionApi.AdLoadListener<UMUnionApi.AdDisplay> {
                override fun onSuccess(adType: UMUnionApi.AdType?, ad: UMUnionApi.AdDisplay?) {
                    // A null ad on the success callback is handled as a failure and marked with
                    // failureStage 9, not the 7 that onFailure uses.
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
                    // message carries the only text detail.
                    errorCode = -404
                    errorMessage = message
                    AdConfigManager.reportPreFail(errorCode, slotId, contentObj.posid, contentObj.adtype, contentObj.reportData)
                    onLoadFailed()
                }
            })
        }
    }
}
