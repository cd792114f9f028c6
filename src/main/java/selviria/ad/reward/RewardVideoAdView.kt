/*
 * Loads a rewarded video ad through the TTAdNative SDK and shows it on an Activity, either as soon
 * as it loads, when loadAD runs, or when the host's registered video trigger passes a container.
 * create first tries a preloaded ad from AdCache, which lands in rewardVideoAd; otherwise it sends
 * an async request whose result lands in cachedRewardVideoAd. loadAD, the load callback and
 * playInContainer all go through showRewardAd and clear the field they showed from. pendingShow
 * links the two possible orders: if loadAD runs before the ad arrives, the load callback shows it.
 * setRewardInteraction attaches listeners that forward show, close, error and reward events to the
 * base callbacks and AdTracker.
 */
package selviria.ad.reward

import ad.AdView
import ad.support.ADMA
import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.android.sdk.lib.common.BaseActivity
import com.android.sdk.lib.common.util.ToastUtils
import com.android.sdk.loader.AdCaller
import com.android.sdk.loader.ProxyMethodCall
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import selviria.ad.AdViewFactory
import selviria.ad.base.BaseAdView
import selviria.ad.cache.AdCache
import selviria.ad.repository.AdConfigManager
import selviria.ad.track.AdTracker
import selviria.ad.user.UserInfo

class RewardVideoAdView : BaseAdView() {
    private val TAG = RewardVideoAdView::class.java.simpleName
    /**
     * Holds only a preloaded ad taken from AdCache in tryUseCache, and is cleared once a show is
     * requested.
     */
    private var rewardVideoAd: TTRewardVideoAd? = null
    private var adNative: TTAdNative? = null
    /**
     * Limits the "downloading" toast to once per download run; onIdle resets it.
     */
    private var downloading: Boolean = false
    /**
     * Set in loadAD when no ad has arrived yet, and read in onRewardVideoAdLoad to decide whether
     * to show immediately.
     */
    private var pendingShow = false
    private var activity: Activity? = null
    /**
     * Holds the ad from the network callback until loadAD, the pending-show path or the video
     * trigger shows it.
     */
    private var cachedRewardVideoAd: TTRewardVideoAd? = null

    override fun create(posId: String, sspName: String, sspIndex: Int): AdView {
        this.sspName = sspName
        this.sspIndex = sspIndex
        this.posId = posId
        // On a cache hit this returns before super.create runs and before any network request is
        // made.
        if (tryUseCache()) {// 使用了缓存的reward视频
            AdConfigManager.reportApplyCache(sspName, sspIndex, requestId, posId)
            return this
        }
        super.create(posId, sspName, sspIndex)
        // adNative is only assigned here; without an ad manager no request is made.
        if (TTAdManagerHolder.get() != null) {
            adNative = TTAdManagerHolder.get()!!.createAdNative(AdViewFactory.app)
        }

        //创建广告请求参数AdSlot
        val adSlot = AdSlot.Builder()
            .setCodeId(posId)
            .setSupportDeepLink(true) // 大图1080*1920
            .setImageAcceptedSize(1080, 1920) // 模板渲染期望尺寸
            .setExpressViewAcceptedSize(500f, 500f)
            .setUserID(UserInfo.getUserId().toString()) //用户id,必传参数
            .setOrientation(TTAdConstant.VERTICAL) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
            .build()
        // With adNative null the safe call skips the request, so neither onFailure nor
        // onLoadSuccess is invoked.
        adNative?.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener { //请求广告，调用激励视频广告异步请求接口
            override fun onError(code: Int, msg: String?) {
                // Code and message are stored before onFailure runs, so the callback can read
                // them.
                this@RewardVideoAdView.errorCode = code
                this@RewardVideoAdView.errorMessage = msg
                onFailure.invoke()
            }

            //rewardVideoAd valid.广告视频素材加载到，但广告物料展示的资源有可能没有缓存到本地
            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                cachedRewardVideoAd = ad
                onLoadSuccess.invoke()
                // Listeners are attached before the pending show so that onAdShow and the reward
                // events reach this view.
                setRewardInteraction(cachedRewardVideoAd)
                if (pendingShow) {
                    // If showRewardAd returns false because no context exists, the ad stays in
                    // cachedRewardVideoAd for a later loadAD or trigger call.
                    if (showRewardAd(cachedRewardVideoAd)) {
                        this@RewardVideoAdView.cachedRewardVideoAd = null
                    }
                }
            }

            //rewardVideoAd cached.广告视频素材加载到且视频素材缓存到本地
            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                Log.i(TAG, "onVideoCached")
            }

            override fun onRewardVideoCached() {
                Log.i(TAG, "onVideoCached")
            }
        })
        return this@RewardVideoAdView
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun loadAD(container: ViewGroup, autoShow: Boolean) {
        super.loadAD(container, autoShow)
        this.activity = container.context as? Activity
        // The first argument must be this very view and the second a ViewGroup; calls meant for
        // other ad views are ignored.
        AdCaller.registerForVideo(this, object : ProxyMethodCall {
            override fun call(objs: Array<out Any>?) {
                val owner = objs?.get(0)
                val videoContainer = objs?.get(1) as? ViewGroup
                if (owner !== this@RewardVideoAdView || videoContainer == null) return
                AdTracker.bindContainer(requestId, videoContainer)
                playInContainer(videoContainer)
            }
        })
        // There are three cases: a preloaded ad is shown now, an already-arrived network ad is
        // shown now, or nothing has arrived yet and the autoShow choice is recorded.
        if (rewardVideoAd == null) {
            if (cachedRewardVideoAd != null) {
                if (showRewardAd(cachedRewardVideoAd)) {
                    cachedRewardVideoAd = null
                }
            } else {
                // When autoShow is false, an ad that arrives later is kept but not shown.
                pendingShow = autoShow
            }
        } else {
            // tryUseCache never attaches listeners, so the preloaded ad gets them here, before it
            // is shown.
            setRewardInteraction(rewardVideoAd)
            if (showRewardAd(rewardVideoAd)) {
                rewardVideoAd = null
            }
        }
    }

    private fun showRewardAd(ad: TTRewardVideoAd?): Boolean {
        // The Activity from the container is preferred, with BaseActivity.context as the fallback;
        // true means only that a show was requested, while onAdShow reports the real display.
        val ctx = activity ?: BaseActivity.context
        if (ctx == null) {
            return false
        }
        ad?.showRewardVideoAd(ctx, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test")
        return true
    }

    /**
     * Plays the loaded video for the container the host's trigger passes, on that container's
     * Activity.
     */
    private fun playInContainer(container: ViewGroup) {
        this.container = container
        // Keeps the earlier Activity when the new container's context is not an Activity.
        activity = container.context as? Activity ?: activity
        // A preloaded ad wins over a network-loaded one; with neither, only container and activity
        // are updated.
        val ad = rewardVideoAd ?: cachedRewardVideoAd ?: return
        setRewardInteraction(ad)
        if (showRewardAd(ad)) {
            rewardVideoAd = null
            cachedRewardVideoAd = null
        }
    }

    private fun tryUseCache(): Boolean {
        // This only runs when the slot is configured for preload. Unlike isCached, it uses
        // AdCache.take.
        if (AdConfigManager.checkIsPreload(sspName, sspIndex)) {
            val cachedAd = AdCache.take(posId)
            if (cachedAd is TTRewardVideoAd) {
                rewardVideoAd = cachedAd
                // Ready state is set directly because no SDK load callback will fire for a cached
                // ad.
                adStatus = 2
                isReady = true
                isLoading = false
                return true
            } else {
                // Preload is configured but the cache has no TTRewardVideoAd: the miss is
                // reported, onLoadFailed runs, and false is returned, so create goes on to a
                // network request.
                AdConfigManager.reportNoS(sspName, sspIndex, requestId, script?.contentObj?.reportData)
                onLoadFailed()
            }
        }
        return false
    }

    override fun isCached(posId: String, sspName: String, sspIndex: Int): Boolean {
        if (AdConfigManager.checkIsPreload(sspName, sspIndex)) {
            // Checks with AdCache.get instead of take, so create can still take the entry later.
            if (AdCache.get(posId) is TTRewardVideoAd) {
                return true
            }
        }
        return false
    }

    private fun setRewardInteraction(rewardVideoAd: TTRewardVideoAd?) {
        rewardVideoAd?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                // eCPM is read from the SDK ad at show time, before the show is tracked with the
                // script's content.
                ecpm = ADMA.readEcpm(rewardVideoAd, 302)
                val script = AdConfigManager.getScript(sspName, sspIndex)
                script?.contentObj?.run {
                    AdTracker.trackShow(createTrackInfo(this), container, 4)
                }
                onExposed.invoke()
            }

            override fun onAdVideoBarClick() {
                onVideoBarClickCallback.invoke()
                // On both bar click and close the container is unbound from AdTracker, pairing
                // with bindContainer in the video trigger.
                AdTracker.unbindContainer(container)
            }

            override fun onAdClose() {
                onDismiss.invoke()
                AdTracker.unbindContainer(container)
            }

            override fun onVideoError() {
                // Playback errors use a fixed code and message and then take the same onFailure
                // path as load errors.
                errorCode = 404
                errorMessage = "TTAdRewardVideoAd onVideoError"
                onFailure.invoke()
            }

            //视频播放完成回调
            override fun onVideoComplete() {
                onVideoCompleteCallback.invoke()
            }

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {
                // An unverified reward is only logged, so onRewardVerifyCallback fires only for a
                // verified one.
                if (!rewardVerify) {
                    Log.i(TAG, "onRewardVerify not verified: $errorCode $errorMsg")
                    return
                }
                onRewardVerifyCallback.invoke()
            }

            override fun onSkippedVideo() {
            }
        })
        rewardVideoAd?.setDownloadListener(object : TTAppDownloadListener {
            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                if (!downloading) {
                    downloading = true
                    ToastUtils.toast("下载中，点击下载区域暂停")
                }
            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                ToastUtils.toast("下载暂停，点击下载区域继续")
            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                ToastUtils.toast("下载失败，点击下载区域重新下载")
            }

            override fun onInstalled(fileName: String?, appName: String?) {
                ToastUtils.toast("安装完成，点击下载区域打开")
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
            }

            // Clearing the flag lets the next download show the "downloading" toast again.
            override fun onIdle() {
                downloading = false
            }
        })
    }
}
