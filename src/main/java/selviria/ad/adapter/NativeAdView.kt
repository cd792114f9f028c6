/*
 * Loads one mediated native feed ad for a position ID, renders it as an express view, and reports
 * load, failure, exposure, click and render events through callbacks inherited from BaseAdView.
 * create either reuses a cached GMNativeAd or starts a load through GMUnifiedNativeAd. loadAD then
 * shows a loaded ad at once, or sets pendingShow so that the load callback shows it. Showing
 * inflates a layout found by resource name, attaches dislike and express listeners and calls
 * render, whose success callback places the rendered view in that layout. Reflection points a
 * view's mContext at the hosting Activity.
 */
package selviria.ad.adapter

import ad.AdView
import ad.support.ADMA
import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import com.android.sdk.lib.common.util.ScreenUtils
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.GMDislikeCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative
import com.qq.e.ads.nativ.NativeExpressADView
import selviria.ad.AdViewFactory
import selviria.ad.base.BaseAdView
import selviria.ad.mediation.Options
import selviria.ad.track.AdTracker
import selviria.ad.util.ResourceHelper
import selviria.ad.util.TtLogger
import selviria.ad.util.detach

/**
 * One instance serves one ad: nativeAd, pendingShow and isShown are shared by create, loadAD and
 * the SDK callbacks.
 */
class NativeAdView : BaseAdView() {

    private val tag = NativeAdView::class.java.simpleName

    /**
     * Set from the cache or from the first entry of a load result; createExpressView shows nothing
     * while it is null.
     */
    private var nativeAd: GMNativeAd? = null
    /**
     * Kept so destroy can release it; it stays null when create took the cached path.
     */
    private var unifiedNativeAd: GMUnifiedNativeAd? = null
    /**
     * Set by loadAD to its autoShow argument when a load starts; the load callback reads it to
     * decide whether to add the view right after loading.
     */
    private var pendingShow = false

    override fun create(posId: String, sspName: String, sspIndex: Int): AdView {
        Log.e(tag, "穿山甲M信息流广告ID：${posId}")
        this.sspName = sspName
        setSspIndex(sspIndex)
        setPosId(posId)
        // A cached ad ends create early: success fires at once, and no loader or slot is built, so
        // super.create is not called on this path.
        val cached = getCachedAd() as GMNativeAd?
        if (cached != null) {
            nativeAd = cached
            onLoadSuccess.invoke()
            onCachedAdUsed()
            return this
        }
        super.create(posId, sspName, sspIndex)

        // Falls back to the application object when no Activity is available.
        unifiedNativeAd = GMUnifiedNativeAd(getActivity() ?: AdViewFactory.app, posId)

        val gdtOption = Options.gdtOption()
        val baiduOption = Options.baiduOption()
        // Requests a single ad sized from adWidth and adHeight truncated to whole numbers; only
        // ads[0] is used later.
        val nativeAdSlot = GMAdSlotNative.Builder().setGMAdSlotBaiduOption(baiduOption)
            .setGMAdSlotGDTOption(gdtOption)
            .setAdmobNativeAdOptions(GMAdOptionUtil.getAdmobNativeAdOptions())
            .setAdStyleType(1)
            .setMuted(false).setImageAdSize(adWidth.toInt(), adHeight.toInt()).setAdCount(1)
            .setBidNotify(true).build()

        unifiedNativeAd?.loadAd(nativeAdSlot, object : GMNativeAdLoadCallback {
            override fun onAdLoaded(ads: List<GMNativeAd>) {
                // An empty result returns without clearing isLoading, so neither onLoadSuccess nor
                // onFailure is called for it.
                if (ads.isEmpty()) {
                    Log.e(tag, "on FeedAdLoaded: ad is null!")
                    return
                }
                Log.e(tag, "on FeedAdLoaded: ad size:${ads.size}")
                isLoading = false
                nativeAd = ads[0]
                onLoadSuccess.invoke()
                if (pendingShow) {
                    // This path adds the view without clearing the container first, unlike the
                    // immediate path in loadAD.
                    container?.let { c -> createExpressView(c)?.let { c.addView(it) } }
                    animateFadeIn(container)
                }
            }

            override fun onAdLoadedFail(adError: AdError) {
                Log.e(tag, "on onAdLoadedFail: AdError:${adError.message}")
                isLoading = false
                // The SDK's code and message are copied before onFailure so that the callback can
                // read them.
                errorCode = adError.code
                errorMessage = adError.message
                onFailure.invoke()
            }
        })
        return this
    }

    /**
     * Clears the container before destroying the ad and the loader; both calls are skipped when
     * they are null.
     */
    override fun destroy() {
        container?.removeAllViews()
        nativeAd?.destroy()
        unifiedNativeAd?.destroy()
    }

    /**
     * 加载广告。
     * @param container 广告被添加到的视图容器。
     * @param autoShow 广告加载完成后是否立即展示。
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun loadAD(container: ViewGroup, autoShow: Boolean) {
        super.loadAD(container, autoShow)
        clearState()
        // With an ad already present, the container is emptied and refilled at once, and autoShow
        // is not consulted.
        if (nativeAd != null) {
            container.removeAllViews()
            createExpressView(container)?.let { container.addView(it) }
            animateFadeIn(container)
        } else {
            loadNewAd(container)
            pendingShow = autoShow
        }
    }

    /**
     * Looks for a cached GMNativeAd that matches the position, the network name and the index.
     */
    override fun isCached(posId: String, sspName: String, sspIndex: Int) =
        findCachedAd(posId, sspName, sspIndex, GMNativeAd::class.java)

    /**
     * 是模板（Express）广告的时候，用于创建具体的广告View(视图)。
     * @param parent 广告数据绑定到的视图容器。
     */
    private fun createExpressView(parent: ViewGroup): View? {
        // Returns null, so nothing is added, when no ad is loaded or the ad is not an express ad.
        val ad = nativeAd ?: return null
        return if (ad.isExpressAd) inflateExpressView(ad, parent) else null
    }

    /**
     * 使用穿山甲提供的View(视图)来创建广告。
     * @param ad 广告对象。
     */
    private fun inflateExpressView(ad: GMNativeAd, parent: ViewGroup): View {
        val layoutInflater = LayoutInflater.from(parent.context)
        @SuppressLint("DiscouragedApi")
        val layoutId = ResourceHelper.getResourceLayout(parent.context, "ad_tt_m_native_express")
        @SuppressLint("ResourceType")
        val layout = layoutInflater.inflate(layoutId, null, false)
        val contentView: FrameLayout =
            layout.findViewById(ResourceHelper.getResourceId(parent.context, "iv_listitem_express"))
        // 创建 Dislike 弹窗：优化体验项
        if (ad.hasDislike()) {
            // Prefers the container's own context when it is an Activity. Without any Activity,
            // the layout is returned with no dislike callback and no express listener, and render
            // is never called.
            val activity = (parent.context as? Activity) ?: getActivity()
            activity ?: return layout

            ad.setDislikeCallback(activity, object : GMDislikeCallback {
                override fun onShow() {
                }

                override fun onSelected(posType: Int, value: String?) {
                    Log.e(tag, "dislike 点击了")
                    // Choosing a dislike reason only unbinds the container from AdTracker; the
                    // view stays in place here.
                    AdTracker.unbindContainer(parent)
                }

                override fun onCancel() {
                    Log.e(tag, "dislike 点击了取消")
                }

                override fun onRefuse() {}
            })
        }
        ad.setNativeAdListener(object : GMNativeExpressAdListener {
            override fun onAdClick() {
                onClick.invoke()
                Log.e(tag, "onAdClick")
                // A click also unbinds the container from AdTracker, after onClick has run.
                AdTracker.unbindContainer(parent)
            }

            override fun onAdShow() {
                ecpm = ADMA.readEcpm(ad, 102)
                bindExpressAd(ad)
                // onExposed fires only on the first onAdShow for this instance. ecpm and the
                // binding above still run on every show.
                if (!isShown) {
                    isShown = true
                    onExposed.invoke()
                }
                Log.e(tag, "onAdShow")
                // The network ID picks adStatus; IDs other than 1, 3 and 7 leave adStatus
                // unchanged.
                val type = getAdType(ad)
                if (type == 1) {
                    adStatus = 7
                } else if (type == 3) {
                    adStatus = 6
                } else if (type == 7) {
                    adStatus = 12
                }
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                Log.e(tag, "onRenderFail   code=$code,msg=$msg")
                // Nothing is added to contentView on this path; the failure is passed to
                // onRenderError.
                onRenderError()
            }

            override fun onRenderSuccess(width: Float, height: Float) {
                // If expressView is null, the size is still computed, but nothing is added and
                // onExpressRendered is not called.
                val view = ad.expressView
                kotlin.runCatching {
                    val context = (parent.context as? Activity)
                    if (context == null) {
                        TtLogger.getLogger("TTMediationTPInfoAd")
                            .warn("container.getContext() is not Activity")
                        return@runCatching
                    }
                    // Sets View's private mContext on the rendered view to the container's
                    // Activity. Any exception, such as a missing field, is caught and logged, and
                    // layout continues.
                    val field = View::class.java.getDeclaredField("mContext")
                    field.isAccessible = true
                    field[view] = context
                }.exceptionOrNull()?.let { TtLogger.getLogger("TTMediationTPInfoAd").error(it) }

                var expectedWidthPx = ViewGroup.LayoutParams.MATCH_PARENT
                var expectedHeightPx = ViewGroup.LayoutParams.WRAP_CONTENT
                // The renderer reports a width of MATCH_PARENT or a height of WRAP_CONTENT when it
                // has no fixed size, and then those layout params stay. Otherwise the width
                // comes from adWidth and the height keeps the rendered aspect ratio: 300dp at
                // density 2 gives 600px, and a 640x360 render gives 600*360/640 = 337px.
                if (width.toInt() != ViewGroup.LayoutParams.MATCH_PARENT &&
                    height.toInt() != ViewGroup.LayoutParams.WRAP_CONTENT
                ) {
                    expectedWidthPx = ScreenUtils.dipTopx(adWidth)
                    expectedHeightPx =
                        (expectedWidthPx * height / width).toInt() // 使用渲染成功的高宽自适应
                }

                if (view != null) {
                    // The view is detached first because Android's addView throws when a child
                    // already has a parent.
                    view.detach()
                    val layoutParams = FrameLayout.LayoutParams(expectedWidthPx, expectedHeightPx)
                    layoutParams.gravity = Gravity.CENTER
                    // Clearing contentView keeps only the latest view when render succeeds more
                    // than once.
                    contentView.removeAllViews()
                    contentView.addView(view, layoutParams)
                    onExpressRendered()
                }
            }
        })
        ad.render()
        return layout
    }


    /**
     * 有个淡入效果。
     */
    private fun animateFadeIn(intoView: View?) {
        // Fades from half to full opacity over 300 ms; a null view skips the animation.
        val animationSet = AnimationSet(true)
        val alpha = AlphaAnimation(0.5f, 1.0f).apply { duration = 300 }
        animationSet.addAnimation(alpha)
        intoView?.startAnimation(animationSet)
    }

    /**
     * Set on the first onAdShow and read only there.
     */
    private var isShown: Boolean = false

    /** The network the mediated ad comes from (1 CSJ, 3 GDT, 7 Kuaishou). */
    private fun getAdType(ad: GMNativeAd): Int = ad.adNetworkPlatformId

    @SuppressLint("SoonBlockedPrivateApi")
    private fun bindNativeExpressView(expressADView: NativeExpressADView): Boolean {
        kotlin.runCatching {
            val context = (container?.context as? Activity)
            if (context == null) {
                TtLogger.getLogger("TTMediationTPInfoAd").warn("container.getContext() is not Activity")
                return false
            }
            val field = View::class.java.getDeclaredField("mContext")
            field.isAccessible = true
            field[expressADView] = context
        }.exceptionOrNull()?.let {
            TtLogger.getLogger("TTMediationTPInfoAd").error(it); return false
        }
        return true
    }

    @SuppressLint("SoonBlockedPrivateApi")
    private fun bindExpressAd(ad: GMNativeAd) {
        // Reads the ad's private field a and, for network 3 only, the field a of that value. When
        // the result is a NativeExpressADView, its context is rebound. Exceptions here are dropped
        // without logging, and the Boolean result is ignored.
        kotlin.runCatching {
            val field = ad::class.java.getDeclaredField("a")
            field.isAccessible = true
            val fieldValue = field[ad]
            val type = getAdType(ad)
            if (type == 3) {
                (fieldValue?.javaClass?.getDeclaredField("a")?.apply { isAccessible = true }
                    ?.get(fieldValue) as? NativeExpressADView)?.let {
                    bindNativeExpressView(it)
                }
            }
        }
    }
}
