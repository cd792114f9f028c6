/*
 * Loads one native feed ad through KsLoadManager, or takes a preloaded one from AdCache, and
 * renders it into a host ViewGroup. create() starts the load and loadAD() binds the ad, but either
 * can finish first, so needRender records whether the load callback must bind and fade in once the
 * ad arrives. bindAdView picks a default inflated layout for an empty container, or else the
 * host's own views. renderAdContent then fills views found by resource name, registers clickable
 * views with the ad and branches on material type for video or images. adShown limits the exposure
 * callback to one per instance, and videoTracker follows video playback until destroy().
 */
package selviria.ad.feed

import ad.AdView

import android.content.DialogInterface
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.kwad.sdk.api.KsAdVideoPlayConfig
import com.kwad.sdk.api.KsAppDownloadListener
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene

import selviria.ad.AdViewFactory
import selviria.ad.base.BaseAdView
import selviria.ad.cache.AdCache
import selviria.ad.repository.AdConfigManager
import selviria.ad.util.ResourceHelper.getDrawableId
import selviria.ad.util.ResourceHelper.getResourceId
import selviria.ad.util.ResourceHelper.getResourceLayout
import selviria.ad.util.VideoPlayTracker

class FeedNativeAdView : BaseAdView() {

    /**
     * Null until a load succeeds or preloadCachedAd takes an ad from the cache; renderAdContent
     * reads this field as well as its parameter, and every caller passes this same ad.
     */
    private var nativeAd: KsNativeAd? = null

    /**
     * Set by loadAD only when it has to start a load itself; onNativeAdLoad reads it to decide
     * whether to bind into getContainer() and fade in.
     */
    private var needRender = false
    val videoTracker = VideoPlayTracker()
    /**
     * Guards getOnExposed so repeated onAdShow calls, for example after rebinding, report exposure
     * only once for this instance.
     */
    private var adShown = false

    /**
     * With a usable cached ad this returns at once, reporting cache use and making no request;
     * otherwise it calls super.create and requests exactly one ad sized from
     * getAdWidth/getAdHeight, with results arriving later through the listener.
     */
    override fun create(posId: String, sspName: String, sspIndex: Int): AdView {
        setSspName(sspName)
        setSspIndex(sspIndex)
        setPosId(posId)
        if (preloadCachedAd()) {
            onCachedAdUsed()
            AdConfigManager.reportApplyCache(sspName, sspIndex, getRequestId(), posId)
            return this
        }
        super.create(posId, sspName, sspIndex)
        // posId must be a decimal number, since toLong() throws NumberFormatException on anything
        // else.
        val scene = KsScene.Builder(posId.toLong()).build().apply {
            adNum = 1
            width = getAdWidth().toInt()
            height = getAdHeight().toInt()
        }
        KsSdkHolder.getLoadManager()?.loadNativeAd(scene,
            object : KsLoadManager.NativeAdListener {
                override fun onError(errorCode: Int, msg: String) {
                    setLoading(false)
                    setErrorCode(errorCode)
                    setErrorMessage(msg)
                    getOnFailure().invoke()
                }

                // Only the first ad in the list is kept; a null or empty list is reported as a
                // failure with error code -404 and a fixed message.
                override fun onNativeAdLoad(adList: List<KsNativeAd>?) {
                    if (!adList.isNullOrEmpty()) {
                        setLoading(false)
                        val ad = adList[0]
                        nativeAd = ad
                        getOnLoadSuccess().invoke()
                        // True only when loadAD ran before the ad arrived and asked to render, so
                        // the ad is bound now into the container from getContainer().
                        if (needRender) {
                            getContainer()?.let { bindAdView(ad, it) }
                            playFadeIn(getContainer())
                        }
                    }else{
                        setLoading(false)
                        setErrorCode(-404)
                        setErrorMessage("广告数据为空")
                        getOnFailure().invoke()
                    }
                }
            })
        return this
    }

    /**
     * Only stops the video tracker; nativeAd and any bound views stay as they are.
     */
    override fun destroy() {
        videoTracker.stopTracking()
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun loadAD(container: ViewGroup, render: Boolean) {
        super.loadAD(container, render)
        nativeAd?.apply {
            bindAdView(this, container)
        } ?: let {
            loadNewAd(container)
            needRender = render
        }
    }

    /**
     * Fades from half to full opacity over 300 ms; a null container makes this a no-op.
     */
    private fun playFadeIn(container: View?) {
        val animationSet = AnimationSet(true)
        AlphaAnimation(0.5f, 1f).apply {
            duration = 300
            animationSet.addAnimation(this)
        }
        container?.startAnimation(animationSet)
    }


    /**
     * Maps the ad's download lifecycle onto the button text, for example progress 42 shows
     * "42/100"; a failed download leaves the text unchanged, and nothing is set when nativeAd is
     * null.
     */
    fun bindDownloadButton(downloadBtn: TextView) {
        nativeAd?.setDownloadListener(object : KsAppDownloadListener {
            override fun onIdle() {
                downloadBtn.text = nativeAd?.actionDescription
            }

            override fun onDownloadFinished() {
                downloadBtn.text = "立即安装"
            }

            override fun onDownloadFailed() {

            }

            override fun onInstalled() {
                downloadBtn.text = "立即打开"
            }

            override fun onDownloadStarted() {
                downloadBtn.text = "开始下载"
            }

            override fun onProgressUpdate(progress: Int) {
                downloadBtn.text = String.format("%s/100", progress)
            }
        })

    }


    /**
     * An empty container gets the default layout; otherwise the container's
     * "ad_self_render_click_views" tag is read as a list of view ids, non-Int entries and ids with
     * no matching view are skipped, and the matches are tagged so collectClickViews later
     * registers them.
     */
    private fun bindAdView(nativeAd: KsNativeAd, container: ViewGroup) {
        if (container.childCount == 0) {
            renderDefaultLayout(nativeAd, container)
        } else {
            (container.getTag(
                getResourceId(
                    container.context, "ad_self_render_click_views"
                )
            ) as? List<*>)?.forEach { id ->
                if (id is Int) {
                    container.findViewById<View>(id)?.let { v ->
                        v.setTag(
                            getResourceId(container.context, "ad_self_render_click"), true
                        )
                    }
                }
            }
            renderAdContent(nativeAd, container)
        }
    }

    /**
     * Depth-first walk that adds every descendant whose "ad_self_render_click" tag equals true; a
     * ViewGroup is both checked and recursed into, so a tagged group and its tagged children are
     * all added, and the container itself is never checked.
     */
    fun collectClickViews(container: ViewGroup, clickViews: MutableList<View>) {
        for (i in 0 until container.childCount) {
            val view = container.getChildAt(i)
            if (view is ViewGroup) {
                if (view.getTag(
                        getResourceId(
                            container.context, "ad_self_render_click"
                        )
                    ) == true
                ) {
                    clickViews.add(view)
                }
                collectClickViews(view, clickViews)
            } else {
                if (view.getTag(
                        getResourceId(
                            container.context, "ad_self_render_click"
                        )
                    ) == true
                ) {
                    clickViews.add(view)
                }
            }
        }
    }


    /**
     * True only when preloading is enabled for this SSP slot and the cache entry for posId is a
     * KsNativeAd; uses get rather than the take call used by preloadCachedAd.
     */
    override fun isCached(posId: String, sspName: String, sspIndex: Int): Boolean {
        return AdConfigManager.checkIsPreload(sspName, sspIndex) &&
                AdCache.get(posId) is KsNativeAd
    }

    /**
     * With preloading disabled this returns false without reporting; with preloading enabled but
     * no KsNativeAd in the cache, it reports and calls onLoadFailed yet still returns false, so
     * create goes on to a network load.
     */
    fun preloadCachedAd(): Boolean {
        if (AdConfigManager.checkIsPreload(getSspName(), getSspIndex())) {
            val cached = AdCache.take(getPosId())
            if (cached is KsNativeAd) {
                nativeAd = cached
                setAdStatus(2)
                setReady(true)
                setLoading(false)
                return true
            } else {
                AdConfigManager.reportNoS(
                    getSspName(), getSspIndex(), getRequestId(), getScript()?.contentObj?.reportData
                )
                onLoadFailed()
            }
        }
        return false
    }

    /**
     * Clears the container and inflates the default layout without attaching it, so its content is
     * filled before the single addView at the end.
     */
    fun renderDefaultLayout(nativeAd: KsNativeAd, container: ViewGroup) {
        container.removeAllViews()
        val adContent = LayoutInflater.from(container.context).inflate(
            getResourceLayout(
                container.context, "ad_default_self_render"
            ), container, false
        )
        val parent = adContent.findViewById<ViewGroup>(
            getResourceId(
                container.context, "ad_self_render_parent"
            )
        )
        val ok = adContent.findViewById<TextView>(
            getResourceId(
                container.context, "ad_self_ok"
            )
        )
        val no = adContent.findViewById<TextView>(
            getResourceId(
                container.context, "ad_self_no"
            )
        )
        // Tagging ok lets collectClickViews register it as an ad click area, while no only clears
        // the container and reports dismissal.
        ok.setTag(
            getResourceId(
                container.context, "ad_self_render_click"
            ), true
        )
        no.setOnClickListener { container.removeAllViews(); getOnDismiss().invoke() }

        (container.getTag(
            getResourceId(
                container.context, "ad_self_render_click_views"
            )
        ) as? List<*>)?.forEach { id ->
            if (id is Int) {
                container.findViewById<View>(id)?.let { v ->
                    v.setTag(getResourceId(container.context, "ad_self_render_click"), true)
                }
            }
        }


        // Renders into the inner parent view of the inflated layout, not the host container,
        // before the layout is added.
        renderAdContent(nativeAd, parent)
        container.addView(adContent)
    }


    /**
     * Requires container to have a parent, since the unchecked cast below throws otherwise; fixed
     * child views are looked up by resource name, and any that are missing are skipped, so a host
     * layout may omit any of them.
     */
    fun renderAdContent(
        nativeAd: KsNativeAd, container: ViewGroup
    ) {
        // A parent tagged with 1 is replaced in its own parent by the container
        if ((container.parent as View).getTag(
                getResourceId(
                    container.context, "ad_self_render_parent"
                )
            ) == 1
        ) {

            // The container takes the wrapper's id and layout params and its index in the
            // grandparent, e.g. children [A, wrapper, B] become [A, container, B], so the wrapper
            // leaves the hierarchy.
            val parentView = container.parent as? ViewGroup
            if (parentView != null) {
                val parentLayoutParams = parentView.layoutParams
                container.id = parentView.id

                parentView.removeView(container)

                val groupView = parentView.parent as? ViewGroup
                if (groupView != null) {
                    val index = groupView.indexOfChild(parentView)
                    groupView.removeView(parentView)
                    groupView.addView(container, index, parentLayoutParams)
                }
            }
        }
        val materialType = nativeAd.materialType

        // Views passed to registerViewForInteraction; each fixed view that exists is made visible
        // and added here.
        val registerViews = mutableListOf<View>()

        val icon = container.findViewById<ImageView>(
            getResourceId(
                container.context, "ad_self_render_icon"
            )
        )
        icon?.visibility = View.VISIBLE
        if (icon != null) {
            registerViews.add(icon)
        }

        val title = container.findViewById<TextView>(
            getResourceId(
                container.context, "ad_self_render_title"
            )
        )
        title?.visibility = View.VISIBLE
        if (title != null) {
            registerViews.add(title)
        }

        val desc = container.findViewById<TextView>(
            getResourceId(
                container.context, "ad_self_render_desc"
            )
        )
        desc?.visibility = View.VISIBLE
        if (desc != null) {
            registerViews.add(desc)
        }

        val videoContainer = container.findViewById<FrameLayout>(
            getResourceId(
                container.context, "ad_self_render_media"
            )
        )

        videoContainer?.visibility = View.VISIBLE
        if (videoContainer != null) {
            registerViews.add(videoContainer)
        }
        // Shown but never registered, so taps on the counter are not ad clicks.
        val videoCount = container.findViewById<TextView>(
            getResourceId(container.context, "ad_self_render_media_count")
        )
        videoCount?.visibility = View.VISIBLE

        val actionButton = container.findViewById<TextView>(
            getResourceId(
                container.context, "ad_self_render_button"
            )
        )
        actionButton?.visibility = View.VISIBLE
        if (actionButton != null) {
            registerViews.add(actionButton)
        }

        val closeBtn = container.findViewById<TextView>(
            getResourceId(
                container.context, "ad_self_render_close"
            )
        )
        closeBtn?.visibility = View.VISIBLE

        // A close button tagged as clickable becomes part of the ad click area; otherwise it
        // dismisses and empties the container.
        if (closeBtn?.getTag(
                getResourceId(
                    container.context, "ad_self_render_click"
                )
            ) == true
        ) {
            registerViews.add(closeBtn)
        } else {
            closeBtn?.setOnClickListener {
                getOnDismiss().invoke()
                container.removeAllViews()
            }
        }

        val interactionType = nativeAd.interactionType
        actionButton?.text = nativeAd.actionDescription
        desc?.text = nativeAd.adDescription
        // Reads the icon URL from the field, not the parameter; a null or empty URL makes the icon
        // INVISIBLE, so it keeps its layout space.
        if (TextUtils.isEmpty(this.nativeAd?.appIconUrl)) {
            icon?.visibility = View.INVISIBLE
        } else if (icon != null) {
            icon.visibility = View.VISIBLE
            // Loads with AdViewFactory.app, whereas the material images below use
            // container.context.
            Glide.with(AdViewFactory.app).load(this.nativeAd?.appIconUrl).into(icon)
        }
        // The logo is optional; when present it gets the drawable resolved by name and a white
        // background.
        container.findViewById<ImageView>(
            getResourceId(
                container.context, "ad_self_render_logo"
            )
        )?.apply {
            setImageResource(
                getDrawableId(
                    container.context, "ksad_ad_label_gray2"
                )
            )
            setBackgroundColor(Color.WHITE)
        }

        // For interaction type 2 the title is hidden and the action button follows download
        // progress; any other type shows appName as the title.
        if (interactionType == 2) {
            title?.visibility = View.INVISIBLE
            actionButton?.apply {
                bindDownloadButton(this)
            }
        } else {
            title?.visibility = View.VISIBLE
            title?.text = nativeAd.appName
        }

        // Emptied on every render so a rebind does not stack a second video view.
        videoContainer?.removeAllViews()
        val image1 = container.findViewById<ImageView>(
            getResourceId(
                container.context, "ad_self_render_image1"
            )
        )
        if (image1 != null) registerViews.add(image1)
        // Host-tagged views are appended after the fixed ones; a view that is both fixed and
        // tagged appears twice in the list.
        collectClickViews(container, registerViews)
        // Clicks reach getOnClick only when the SDK passes a non-null ad.
        this.nativeAd?.registerViewForInteraction(container, registerViews, object :
            KsNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View, adInfo: KsNativeAd?) {
                adInfo?.apply {
                    getOnClick().invoke()
                }
            }

            override fun onAdShow(adInfo: KsNativeAd?) {
                if (adInfo != null) {
                    if (!adShown) {
                        adShown = true
                        getOnExposed().invoke()
                    }
                }
            }

            override fun onDownloadTipsDialogShow() {

            }

            override fun onDownloadTipsDialogDismiss() {

            }

            override fun handleDownloadDialog(listener: DialogInterface.OnClickListener?): Boolean {
                return false
            }
        })


        // Type 1 inserts a video view, type 2 shows one image and type 3 up to three images; any
        // other value leaves the media views as made visible above.
        when (materialType) {
            1 -> {
                // Built with sound disabled.
                val videoView = this.nativeAd?.getVideoView(
                    container.context, KsAdVideoPlayConfig.Builder().videoSoundEnable(false).build()
                )
                // A view that still has a parent makes addView throw IllegalStateException, so its
                // old parent is emptied first.
                val parent = videoView?.parent as? ViewGroup
                parent?.removeAllViews()
                if (videoContainer != null && videoView != null) videoContainer.addView(videoView)
                videoTracker.setCountView(videoCount)
                // The ad's videoDuration is multiplied by 1000, e.g. 15 becomes 15000.
                videoTracker.setDuration(nativeAd.videoDuration * 1000)
                nativeAd.setVideoPlayListener(object : KsNativeAd.VideoPlayListener {
                    // While playing, the counter is shown and the close button hidden; an error or
                    // completion restores the close button, and completion also stops tracking.
                    override fun onVideoPlayStart() {
                        videoTracker.onPlayStart()
                        videoCount?.visibility = View.VISIBLE
                        closeBtn?.visibility = View.GONE
                    }

                    override fun onVideoPlayError(what: Int, extra: Int) {
                        videoCount?.visibility = View.GONE
                        closeBtn?.visibility = View.VISIBLE
                    }

                    override fun onVideoPlayComplete() {
                        videoTracker.stopTracking()
                        videoCount?.visibility = View.GONE
                        closeBtn?.visibility = View.VISIBLE
                    }
                })
            }

            // image1 is hidden first and shown again only if the first image exists and is valid;
            // video and counter are hidden for this type.
            2 -> {
                image1?.visibility = View.GONE
                if (!nativeAd.imageList.isNullOrEmpty()) {
                    this.nativeAd?.imageList?.get(0)?.apply {
                        if (isValid) {
                            image1?.visibility = View.VISIBLE
                            image1?.apply { Glide.with(container.context).load(imageUrl).into(this) }
                        }
                    }
                }
                videoContainer?.visibility = View.GONE
                videoCount?.visibility = View.GONE
            }

            // Only indexes 0 to 2 map to image views and invalid images are skipped, e.g. four
            // images with the second invalid load image1 and image3, leave image2 as it was and
            // ignore the fourth.
            3 -> {
                this.nativeAd?.imageList?.forEachIndexed { index, ksImage ->
                    if (ksImage?.isValid == true) {
                        when (index) {
                            0 -> {
                                val imageView = container.findViewById<ImageView>(
                                    getResourceId(
                                        container.context, "ad_self_render_image1"
                                    )
                                )
                                if (imageView != null) {
                                    imageView.visibility = View.VISIBLE
                                    Glide.with(container.context).load(ksImage.imageUrl)
                                        .into(imageView)
                                }
                            }

                            1 -> {
                                val imageView = container.findViewById<ImageView>(
                                    getResourceId(
                                        container.context, "ad_self_render_image2"
                                    )
                                )
                                if (imageView != null) {
                                    imageView.visibility = View.VISIBLE
                                    Glide.with(container.context).load(ksImage.imageUrl)
                                        .into(imageView)
                                }
                            }

                            2 -> {
                                val imageView = container.findViewById<ImageView>(
                                    getResourceId(
                                        container.context, "ad_self_render_image3"
                                    )
                                )
                                if (imageView != null) {
                                    imageView.visibility = View.VISIBLE
                                    Glide.with(container.context).load(ksImage.imageUrl)
                                        .into(imageView)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
