/*
 * Preloads one Umeng notification ad for the config's posid and saves the returned display object
 * in AdCache under that config. loadAd runs the base setup and onBeforeLoad, then issues the
 * request from a GlobalScope coroutine and returns at once. The listener logs every callback
 * through LogUtils. On success it marks stage 2, reports the success and caches the ad. On failure
 * it sets the failure fields and calls onLoadFailed, and an SDK failure is also reported.
 */
package selviria.ad.preload.um

import android.util.Log
import com.agile.frame.utils.LogUtils
import com.umeng.union.UMUnionSdk
import com.umeng.union.api.UMAdConfig
import com.umeng.union.api.UMUnionApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import selviria.ad.data.AdConfig
import selviria.ad.cache.AdCache
import selviria.ad.producer.AdProducer
import selviria.ad.repository.AdConfigManager

class UMNotificationAdProducer : AdProducer() {
    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        onBeforeLoad(contentObj)
        GlobalScope.launch {
            val adConfig = UMAdConfig.Builder().setSlotId(contentObj.posid).build()
            UMUnionSdk.getApi().loadNotificationAd(
                adConfig,
                object : UMUnionApi.AdLoadListener<UMUnionApi.AdDisplay> {
                    override fun onFailure(type: UMUnionApi.AdType, message: String) {
                        // Logged before errorCode is set, so the raw SDK values reach the log.
                        LogUtils.d(AdProducer.tag, "友盟通知栏广告 onFailure ---type and message----$type and $message")
                        failureStage = 7
                        errorCode = -404
                        errorMessage = message
                        // The report gets both the producer's own slotId and the config's posid,
                        // along with the -404 code just assigned.
                        AdConfigManager.reportPreFail(
                            errorCode,
                            slotId,
                            contentObj.posid,
                            contentObj.adtype,
                            contentObj.reportData
                        )
                        onLoadFailed()
                    }

                    override fun onSuccess(adType: UMUnionApi.AdType?, ad: UMUnionApi.AdDisplay?) {
                        LogUtils.d(AdProducer.tag, "友盟通知栏广告 onSuccess ---UMUnionApi.AdType and UMUnionApi.AdDisplay----$adType and $ad")
                        // The ad parameter is nullable, and a null ad counts as a failure with
                        // failureStage 9. Unlike onFailure, this path sends no failure report and
                        // leaves errorCode and errorMessage unchanged.
                        if (ad != null) {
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
                        } else {
                            failureStage = 9
                            onLoadFailed()
                        }
                    }
                })
        }
    }
}
