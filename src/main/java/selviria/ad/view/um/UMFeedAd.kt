/*
 * Loads a feed ad through the UM union SDK and shows it in a container supplied later. create
 * either reuses a cached ad or starts an asynchronous load. loadAD then either renders straight
 * away or stores the lazy-load flag, so the load callback can render once the ad arrives. nativeAd
 * and pendingLazyLoad are shared between the loader callback and loadAD and are guarded by the
 * instance lock. renderAd inflates a layout on the main dispatcher, binds the ad to it and sizes
 * it from the container's height.
 */
package selviria.ad.view.um

import ad.AdView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.agile.frame.utils.DensityUtils
import com.agile.frame.utils.LogUtils
import com.bumptech.glide.Glide
import com.umeng.union.UMNativeAD
import com.umeng.union.UMUnionSdk
import com.umeng.union.api.UMAdConfig
import com.umeng.union.api.UMUnionApi
import com.umeng.union.widget.UMNativeLayout
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import selviria.ad.AdViewFactory
import selviria.ad.base.BaseAdView
import selviria.ad.util.ResourceHelper

class UMFeedAd : BaseAdView() {

    private val TAG = "UMAd"
    /**
     * Written by the load callback under the instance lock and read by loadAD under that same
     * lock.
     */
    private var nativeAd: UMNativeAD? = null
    /**
     * Stored by loadAD only when no ad is ready yet. The load callback renders the ad only if this
     * flag is true.
     */
    private var pendingLazyLoad: Boolean = false
    /**
     * Taken from getCachedAd in create. When it is non-null, loadAD renders it in preference to
     * nativeAd.
     */
    private var cachedAd: UMNativeAD? = null

    override fun create(posId: String, sspName: String, sspIndex: Int): AdView {
        this.apply {
            this.sspName = sspName
            this.sspIndex = sspIndex
            this.posId = posId
        }
        // A cached ad skips super.create, SDK initialisation and the network load, and it reports
        // success at once.
        cachedAd = getCachedAd() as UMNativeAD?
        if (cachedAd != null) {
            onCachedAdUsed()
            onLoadSuccess.invoke()
            return this
        }
        super.create(posId, sspName, sspIndex)
        if (!UMSdkInitializer.isInitialized()) {
            UMSdkInitializer.init(AdViewFactory.app)
        }
        // The request runs on GlobalScope, so create returns before any ad arrives, and the
        // listener callbacks may run on another thread.
        GlobalScope.launch {
            val adConfig = UMAdConfig.Builder()
                .setSlotId(posId)
                .build()
            val adApi = UMUnionSdk.getApi()
            adApi.loadFeedAd(adConfig, object : UMUnionApi.AdLoadListener<UMNativeAD> {
                override fun onSuccess(type: UMUnionApi.AdType?, display: UMNativeAD?) {
                    display?.let {
                        // Set and read under the lock loadAD takes, so exactly one of them renders
                        // the ad.
                        val render = synchronized(this@UMFeedAd) {
                            nativeAd = it
                            pendingLazyLoad
                        }
                        onLoadSuccess.invoke()
                        LogUtils.debug(TAG, "onSuccess display---$it")
                        if (render) {
                            registerAdListener(it)
                            renderAd(it)
                        }
                    } ?: apply {
                        // The same -404 code is used for a null ad and for a failed load, so only
                        // errorMessage tells these two cases apart.
                        errorCode = -404
                        errorMessage = "广告对象为null"
                        onFailure.invoke()
                    }
                }

                override fun onFailure(type: UMUnionApi.AdType?, message: String?) {
                    errorCode = -404
                    errorMessage = message ?: "广告加载失败"
                    onFailure.invoke()
                }
            })
        }
        return this
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        LogUtils.debug(TAG, "loadAD ----")
        super.loadAD(container, lazyLoad)
        this.container = container
        // This shares the lock with onSuccess. If loadAD runs before the ad arrives with lazyLoad
        // false, neither side renders the ad.
        synchronized(this) {
            val ad = cachedAd ?: nativeAd
            if (ad != null) {
                registerAdListener(ad)
                renderAd(ad)
            } else {
                pendingLazyLoad = lazyLoad
            }
        }
    }

    /**
     * Routes the SDK's click, error and exposure events to the base view's callbacks. It is called
     * just before every render.
     */
    private fun registerAdListener(display: UMNativeAD) {
        display.setAdEventListener(object : UMUnionApi.AdEventListener {
            override fun onClicked(view: View) {
                LogUtils.debug(TAG, "onClicked ---")
                onClick.invoke()
            }

            override fun onError(code: Int, message: String) {
                LogUtils.debug(TAG, "onError type and message  = $code $message")
                errorCode = code
                errorMessage = message
                onFailure.invoke()
            }

            override fun onExposed() {
                LogUtils.debug(TAG, "onExposed ---")
                onExposed.invoke()
            }
        })
    }

    private fun renderAd(display: UMNativeAD) {
        LogUtils.debug(TAG, "setup  container?.context---${container?.context}")
        // Inflation and view changes are posted to the main dispatcher, because renderAd can be
        // reached from the loader callback's thread.
        GlobalScope.launch(Dispatchers.Main) {
            val adViewContainer = LayoutInflater.from(AdViewFactory.app)
                .inflate(ResourceHelper.getResourceLayout(AdViewFactory.app, "gm_um_feed_ad_layout"), container, false)
            adViewContainer.findViewById<TextView>(ResourceHelper.getResourceId(AdViewFactory.app, "ad_tv_title")).text = display.title
            adViewContainer.findViewById<TextView>(ResourceHelper.getResourceId(AdViewFactory.app, "ad_tv_content")).text = display.content
            val imgUrl = display.imageUrl
            val imageView: ImageView = adViewContainer.findViewById(ResourceHelper.getResourceId(AdViewFactory.app, "ad_iv_image"))
            if (!TextUtils.isEmpty(imgUrl)) {
                Glide.with(AdViewFactory.app).load(imgUrl).into(imageView)
            }
            LogUtils.debug(TAG, "setup  display对象-----${display.content} ${display.title} ${display.iconUrl} ${display.imageUrl}")
            val createViews = arrayListOf<View>()
            createViews.add(adViewContainer)
            // The root of the inflated layout must be a UMNativeLayout, or this cast throws.
            display.bindView(container?.context, adViewContainer as UMNativeLayout, createViews)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Measured height first, then the declared height; a match_parent container falls back to its parent's declared height
            val adHeight = container?.let {
                // For example, a container that has not been laid out yet and declares a height of
                // 500 gives 500. A container with no layoutParams gives 0. A match_parent
                // container inside a wrap_content parent gives WRAP_CONTENT.
                when {
                    it.height > 0 -> it.height
                    (it.layoutParams?.height ?: 0) != ViewGroup.LayoutParams.MATCH_PARENT -> it.layoutParams?.height ?: 0
                    else -> (it.parent as? ViewGroup)?.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
                }
            } ?: 0
            // A wrap_content height uses adHeight in dp, e.g. 100 at density 3 gives 300 px.
            // With no adHeight, a match_parent result or a null container, the height stays
            // wrap_content.
            if (adHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // This is qualified to reach the class's own adHeight, which the local adHeight
                // value above shadows.
                if (this@UMFeedAd.adHeight > 0) {
                    params.height = DensityUtils.dp2px(this@UMFeedAd.adHeight).roundToInt()
                }
            } else if (adHeight > 0) {
                params.height = adHeight
            }
            // Clearing the container first leaves only one ad view in it when the ad is rendered
            // again.
            container?.removeAllViews()
            params.gravity = Gravity.CENTER
            container?.addView(adViewContainer, params)
        }
    }
}
