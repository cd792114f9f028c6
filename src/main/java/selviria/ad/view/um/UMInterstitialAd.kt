/*
 * Wraps an interstitial ad from UMUnionSdk as a BaseAdView. create() either takes a cached
 * AdDisplay or initializes the SDK if needed and starts an asynchronous load on GlobalScope.
 * loadAD() then records the container and shows whichever ad is present. The load callback and
 * loadAD() can finish in either order, so they hand off through interstitialDisplay and
 * showWhenLoaded under the instance lock. showDisplay() forwards SDK click, error and exposure
 * events to the inherited onClick, onFailure and onExposed callbacks.
 */
package selviria.ad.view.um

import ad.AdView

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.agile.frame.utils.LogUtils
import com.android.sdk.lib.common.BaseActivity
import com.umeng.union.UMUnionSdk
import com.umeng.union.api.UMAdConfig
import com.umeng.union.api.UMUnionApi

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import selviria.ad.AdViewFactory
import selviria.ad.base.BaseAdView

class UMInterstitialAd : BaseAdView() {
    private val tag = "UMAd"

    // Ad handed over from the cache in create()
    private var adDisplay: UMUnionApi.AdDisplay? = null

    /**
     * Taken from the container's context in loadAD(); it is null when that context is not an
     * Activity, and showDisplay() then falls back to BaseActivity.getContext().
     */
    private var activity: Activity? = null

    // Ad delivered by the SDK load callback
    private var interstitialDisplay: UMUnionApi.AdDisplay? = null

    // Set when loadAD ran before the ad was loaded, so it is shown once it arrives
    private var showWhenLoaded = false

    /**
     * The listener is attached before show() so it is already in place when the ad is displayed; a
     * null display turns both calls into no-ops.
     */
    private fun showDisplay(display: UMUnionApi.AdDisplay?) {
        display?.setAdEventListener(object : UMUnionApi.AdEventListener {
            override fun onClicked(view: View) {
                LogUtils.d(tag, "onClicked ---")
                onClick.invoke()
            }

            override fun onError(code: Int, message: String) {
                LogUtils.d(tag, "onError type and message  = $code $message")
                // errorCode and errorMessage are filled before onFailure runs so the failure
                // handler can read them.
                errorCode = code
                errorMessage = message
                onFailure.invoke()
            }

            override fun onExposed() {
                LogUtils.d(tag, "onExposed ---")
                onExposed.invoke()
            }
        })

        val useActivity: Activity? = activity ?: BaseActivity.getContext()
        LogUtils.d(tag, "当前窗体 ---$useActivity")
        display?.show(useActivity)
    }

    override fun create(posId: String, sspName: String, sspIndex: Int): AdView {
        this.sspName = sspName
        this.sspIndex = sspIndex
        this.posId = posId
        // A cached ad skips SDK init and loading; create() then calls onCachedAdUsed() instead of
        // super.create().
        this.adDisplay = cachedAd as UMUnionApi.AdDisplay?
        if (adDisplay != null) {
            onCachedAdUsed()
        } else {
            super.create(posId, sspName, sspIndex)
            // Initialization runs on the calling thread before the coroutine is launched, so the
            // load below starts after it.
            if (!UMSdkInitializer.isInitialized()) {
                UMSdkInitializer.init(AdViewFactory.getApp())
            }
            GlobalScope.launch {
                val config = UMAdConfig.Builder().setSlotId(posId).build()
                // Prefers getActivity() and falls back to BaseActivity.getContext() when it
                // returns null.
                val usedActivity = getActivity() ?: BaseActivity.getContext()
                UMUnionSdk.getApi().loadInterstitialAd(usedActivity, config, object : UMUnionApi.AdLoadListener<UMUnionApi.AdDisplay> {
                    override fun onSuccess(type: UMUnionApi.AdType?, display: UMUnionApi.AdDisplay?) {
                        if (display != null) {
                            // Set and read under the lock loadAD() takes, so exactly one of
                            // them shows the ad.
                            val show = synchronized(this@UMInterstitialAd) {
                                this@UMInterstitialAd.interstitialDisplay = display
                                showWhenLoaded
                            }
                            // Runs outside the lock for every non-null result, before any show,
                            // whether or not the ad is shown now.
                            onLoadSuccess.invoke()
                            LogUtils.d(tag, "onSuccess display---$display")
                            if (show) {
                                showDisplay(display)
                            }
                        } else {
                            // A success callback without an ad is reported as a failure, with the
                            // same code as a load failure.
                            errorCode = -404
                            errorMessage = "广告对象为null"
                            onFailure.invoke()
                        }
                    }

                    override fun onFailure(type: UMUnionApi.AdType?, errorMsg: String?) {
                        errorCode = -404
                        errorMessage = errorMsg ?: "广告加载失败"
                        onFailure.invoke()
                    }
                })
            }

        }
        return this
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        LogUtils.d(tag, "loadAD ----")
        super.loadAD(container, lazyLoad)
        // The safe cast yields null for a non-Activity context instead of throwing.
        activity = container.context as? Activity
        this.container = container
        synchronized(this) {
            // A cached ad takes priority over one from the load callback. For example,
            // loadAD(container, true) before the load finishes stores showWhenLoaded = true, and
            // the later onSuccess shows the ad. With lazyLoad false the ad is only stored until
            // another loadAD() call.
            val display = adDisplay ?: interstitialDisplay
            if (display != null) {
                showDisplay(display)
            } else {
                showWhenLoaded = lazyLoad
            }
        }
    }
}
