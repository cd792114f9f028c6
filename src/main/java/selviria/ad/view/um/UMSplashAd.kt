/*
 * Wraps a splash ad from UMUnionSdk as a BaseAdView. create() initializes the SDK if needed and
 * starts loading on GlobalScope, and loadAD() shows the ad if it has already arrived. The load
 * callback and loadAD() coordinate through splashAd and showWhenLoaded under the instance lock, so
 * whichever runs second shows the ad. A lazyLoad of false leaves a late ad stored but unshown.
 * showAd() forwards SDK click, dismiss, error and exposure events to the inherited callbacks.
 */
package selviria.ad.view.um

import ad.AdView

import android.view.View
import android.view.ViewGroup

import com.umeng.union.UMSplashAD
import com.umeng.union.UMUnionSdk
import com.umeng.union.api.UMAdConfig
import com.umeng.union.api.UMUnionApi

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import selviria.ad.AdViewFactory
import selviria.ad.base.BaseAdView

class UMSplashAd : BaseAdView() {

    private val tag = "UMAd"
    private var splashAd: UMSplashAD? = null

    // Set when loadAD ran before the ad was loaded, so it is shown once it arrives
    private var showWhenLoaded = false
    /**
     * Installs the listener before show(), then shows the ad on the activity property.
     */
    private fun showAd(display: UMSplashAD) {
        display.setAdEventListener(object : UMUnionApi.SplashAdListener {
            override fun onClicked(view: View?) {
                onClick.invoke()
            }

            override fun onDismissed() {
                onDismiss.invoke()
            }

            override fun onError(code: Int, message: String?) {
                errorCode = code
                errorMessage = message ?: "广告show失败"
                onFailure.invoke()
            }

            override fun onExposed() {
                onExposed.invoke()
            }
        })
        display.show(activity)
    }

    /**
     * Unlike the interstitial ad, no cached ad is checked: each call initializes if needed and
     * starts a new load.
     */
    override fun create(posId: String, sspName: String, sspIndex: Int): AdView {
        super.create(posId, sspName, sspIndex)
        if (!UMSdkInitializer.isInitialized()) {
            UMSdkInitializer.init(AdViewFactory.getApp())
        }
        // The config is built on the calling thread and captured by the coroutine.
        val config = UMAdConfig.Builder().setSlotId(posId).build()
        GlobalScope.launch {
            UMUnionSdk.getApi().loadSplashAd(config, object : UMUnionApi.AdLoadListener<UMSplashAD> {
                override fun onSuccess(type: UMUnionApi.AdType?, display: UMSplashAD?) {
                    if (display != null) {
                        // Set and read under the lock loadAD() takes, so exactly one of them
                        // shows the ad.
                        val show = synchronized(this@UMSplashAd) {
                            this@UMSplashAd.splashAd = display
                            showWhenLoaded
                        }
                        // Fires for each non-null result, before any show.
                        onLoadSuccess.invoke()
                        if (show) {
                            showAd(display)
                        }
                    } else {
                        errorCode = -404
                        errorMessage = "广告对象为null"
                        onFailure.invoke()
                    }
                }

                // A missing SDK message is replaced by a fixed fallback text.
                override fun onFailure(type: UMUnionApi.AdType?, errorMsg: String?) {
                    errorCode = -404
                    errorMessage = errorMsg ?: "广告加载失败"
                    onFailure.invoke()
                }
            }, 5000)
        }
        return this
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        this.container = container

        synchronized(this) {
            // An ad that has already loaded is shown right away, whatever lazyLoad is; otherwise
            // lazyLoad decides whether the load callback shows it.
            splashAd?.let {
                showAd(it)
            } ?: run {
                showWhenLoaded = lazyLoad
            }
        }
    }
}
