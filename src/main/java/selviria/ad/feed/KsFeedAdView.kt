/*
 * Loads one feed ad from the ad SDK and shows it in a host container, using a preloaded cache
 * entry when one exists. create first tries the cache, and only on a miss builds a scene sized
 * from adWidth and adHeight and requests a single ad. loadAD attaches the container and draws at
 * once if a cached or loaded ad exists; otherwise it sets renderOnLoad so the load callback draws
 * it later. bindInteractionListener passes the SDK's click, show and dislike events on to the base
 * callbacks and AdTracker.
 */
package selviria.ad.feed

import ad.AdView
import ad.support.ADMA
import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.sdk.lib.common.BaseActivity
import com.android.sdk.lib.common.util.ScreenUtils
import com.kwad.sdk.api.KsFeedAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import selviria.ad.AdViewFactory
import selviria.ad.base.BaseAdView
import selviria.ad.cache.AdCache
import selviria.ad.repository.AdConfigManager
import selviria.ad.track.AdTracker

class KsFeedAdView : BaseAdView() {
    /**
     * Ad from a fresh load; loadAD uses it only when cachedAd is null.
     */
    private var feedAd: KsFeedAd? = null
    /**
     * Set by loadAD when it runs before the load has finished, so onFeedAdLoad draws the ad into
     * the stored container.
     */
    private var renderOnLoad = false
    private var cachedAd: KsFeedAd? = null
    /**
     * Keeps the ecpm read, onExposed and trackShow to the first onAdShow for this instance, even
     * if the SDK reports the show again.
     */
    private var adShown = false

    override fun create(posId: String, sspName: String, sspIndex: Int): AdView {
        setSspName(sspName)
        setSspIndex(sspIndex)
        setPosId(posId)

        // On a cache hit super.create and the request are skipped, and create returns with the
        // cached ad already marked ready.
        if (tryUseCache()) {
            AdConfigManager.reportApplyCache(sspName, sspIndex, requestId, posId)
            return this
        }

        super.create(posId, sspName, sspIndex)
        // posId must be numeric, or toLong throws NumberFormatException before any request is
        // sent.
        val scene = KsScene.Builder(posId.toLong()).build()
        scene.adNum = 1
        // adWidth and adHeight are in dp and are changed to pixels for the scene.
        scene.width = ScreenUtils.dipTopx(adWidth)
        scene.height = ScreenUtils.dipTopx(adHeight)
        // If getLoadManager returns null, no request is made and neither callback ever fires.
        KsSdkHolder.getLoadManager()?.loadConfigFeedAd(scene, object : KsLoadManager.FeedAdListener {
            override fun onError(code: Int, msg: String) {
                errorCode = code
                errorMessage = msg
                onFailure.invoke()
                container?.removeAllViews()
            }

            override fun onFeedAdLoad(list: MutableList<KsFeedAd>?) {
                // A null or empty list is ignored: no success or failure callback runs, and
                // isLoading stays as it was.
                if (!list.isNullOrEmpty()) {
                    isLoading = false
                    feedAd = list[0]
                    bindInteractionListener(feedAd)
                    onLoadSuccess.invoke()
                    if (renderOnLoad) {
                        container?.apply {
                            removeAllViews()
                            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            params.gravity = Gravity.CENTER
                            // Falls back to AdViewFactory.app when the container has no context.
                            addView(feedAd?.getFeedView(context ?: AdViewFactory.app), params)
                        }
                        AdConfigManager.reportRenderSuccess(sspName, sspIndex, posId, requestId, script?.contentObj?.getReportData())
                    }
                }
            }

        })
        return this
    }

    override fun destroy() {
        super.destroy()

    }


    override fun loadAD(container: ViewGroup, renderOnLoad: Boolean) {
        super.loadAD(container, renderOnLoad)
        AdTracker.bindContainer(requestId, container)
        // The feed view needs an Activity context, so swap it into a container that lacks one
        if (container.context !is Activity) {
            val context = BaseActivity.context
            if (context != null) {
                val field = View::class.java.getDeclaredField("mContext")
                field.isAccessible = true
                field.set(container, context)
            }
        }
        // The cached path binds the listener here, because create's cache path did not.
        if (cachedAd != null) {
            this@KsFeedAdView.container = container
            container.removeAllViews()
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            bindInteractionListener(cachedAd)
            container.addView(cachedAd?.getFeedView(container.context ?: AdViewFactory.app), params)
        } else {
            // Reads feedAd into a local once, so the null check and the draw see the same load
            // result.
            val ad = this.feedAd
            this.container = container
            if (ad != null) {
                container.removeAllViews()
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.CENTER
                container.addView(feedAd?.getFeedView(container.context ?: AdViewFactory.app), params)
                AdConfigManager.reportRenderSuccess(sspName, sspIndex, posId, requestId, script?.contentObj?.getReportData())
            } else {
                // No ad yet, so drawing waits for onFeedAdLoad, which reads this flag.
                this.renderOnLoad = renderOnLoad
            }
        }
    }

    fun bindInteractionListener(ksFeedAd: KsFeedAd?) {
        ksFeedAd?.setAdInteractionListener(object : KsFeedAd.AdInteractionListener {
            override fun onAdClicked() {
                onClick.invoke()
                // Unbinds the container from AdTracker after a click, just as a dislike does.
                AdTracker.unbindContainer(container)
            }

            override fun onAdShow() {
                if (!adShown) {
                    ecpm = ADMA.readEcpm(ksFeedAd, 400)
                    onExposed.invoke()
                    adShown = true
                    AdConfigManager.getScript(sspName, sspIndex)?.contentObj?.let {
                        Log.d("AdFrameLayoutProxy", "action = AdManager start")
                        AdTracker.trackShow(createTrackInfo(it), container, 12)
                    }
                }
            }

            override fun onDislikeClicked() {
                // A dislike clears the shown ad from the container.
                container?.removeAllViews()
                AdTracker.unbindContainer(container)
            }

            override fun onDownloadTipsDialogShow() {
            }

            override fun onDownloadTipsDialogDismiss() {
            }

        })
    }

    /**
     * Returns true only under preload when the cache holds a KsFeedAd for posId. In that case it
     * stores the ad and sets the ready state that create relies on.
     */
    fun tryUseCache(): Boolean {
        if (AdConfigManager.checkIsPreload(sspName, sspIndex)) {
            val cache = AdCache.take(posId)
            // Under preload, a miss reports it, calls onLoadFailed and returns false, so create still
            // runs the normal load.
            if (cache != null && cache is KsFeedAd) {
                this.cachedAd = cache
                this.adStatus = 2
                this.isReady = true
                this.isLoading = false
                return true
            } else {
                AdConfigManager.reportNoS(sspName, sspIndex, requestId, script?.contentObj?.getReportData())
                onLoadFailed()
            }
        }
        return false
    }

    /**
     * Same check as tryUseCache, but it calls AdCache.get rather than take and changes no field on
     * this view.
     */
    override fun isCached(posId: String, sspName: String, sspIndex: Int): Boolean {
        if (AdConfigManager.checkIsPreload(sspName, sspIndex)) {
            val cache = AdCache.get(posId)
            if (cache != null && cache is KsFeedAd) {
                return true
            }
        }
        return false
    }
}
