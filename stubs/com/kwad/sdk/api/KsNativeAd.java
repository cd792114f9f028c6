/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a self-rendered ad the app lays out itself. */
package com.kwad.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import standin.AdInventory;

public class KsNativeAd {

    private final AdInventory.Creative creative;
    private KsAppDownloadListener downloadListener;
    private VideoPlayListener videoPlayListener;
    private View videoView;

    KsNativeAd(AdInventory.Creative creative) {
        this.creative = creative;
    }

    public String getActionDescription() {
        return creative.actionText;
    }

    public String getAdDescription() {
        return creative.text;
    }

    public String getAppName() {
        return creative.title;
    }

    public String getAppIconUrl() {
        return creative.iconUrl;
    }

    public int getMaterialType() {
        return creative.materialType;
    }

    public int getInteractionType() {
        return creative.interactionType;
    }

    /** In seconds. */
    public int getVideoDuration() {
        return creative.videoSeconds;
    }

    public List<KsImage> getImageList() {
        List<KsImage> images = new ArrayList<>();
        for (String url : creative.images) {
            images.add(new KsImage(url));
        }
        return images;
    }

    public void setDownloadListener(KsAppDownloadListener listener) {
        downloadListener = listener;
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        videoPlayListener = listener;
    }

    /** One player per ad; it starts on its first attach and completes videoSeconds later. */
    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        if (videoView == null) {
            videoView = new FrameLayout(context);
            // Posted, so a play listener set right after adding the view still hears the start.
            AdInventory.onFirstAttach(videoView, () -> AdInventory.post(this::startVideo));
        }
        return videoView;
    }

    private void startVideo() {
        if (videoPlayListener != null) {
            videoPlayListener.onVideoPlayStart();
        }
        AdInventory.postDelayed(() -> {
            if (videoPlayListener != null) {
                videoPlayListener.onVideoPlayComplete();
            }
        }, creative.videoSeconds * 1000L);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                listener.onAdClicked(v, this);
                if (creative.interactionType == 2) {
                    walkDownload();
                }
            });
        }
        AdInventory.onFirstAttach(container, () -> listener.onAdShow(this));
    }

    /**
     * No file is fetched: progress jumps straight to 100 and onInstalled is never called, while
     * the real SDK downloads the app before reporting.
     */
    private void walkDownload() {
        if (downloadListener == null) {
            return;
        }
        downloadListener.onDownloadStarted();
        downloadListener.onProgressUpdate(100);
        downloadListener.onDownloadFinished();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
    }

    public interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayError(int what, int extra);

        void onVideoPlayComplete();
    }
}
