/* Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): one loaded reward video, played full screen. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.AdInventory;

public class TTRewardVideoAd {

    private static final int REWARD_NO_USER = 60001;

    private final AdInventory.Creative creative;
    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    TTRewardVideoAd(AdInventory.Creative creative, AdSlot slot) {
        this.creative = creative;
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public int getEcpm() {
        return creative.ecpm;
    }

    /**
     * No video plays here: the title is shown over black and completion, reward and close fire
     * after videoSeconds, while the real SDK plays the creative's video. The scene and sceneName
     * arguments are ignored.
     */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout screen = new FrameLayout(activity);
        screen.setBackgroundColor(Color.BLACK);
        screen.setClickable(true); // the video covers the app below it
        TextView title = new TextView(activity);
        title.setText(creative.title);
        title.setTextColor(Color.WHITE);
        screen.addView(title, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView bar = new TextView(activity);
        bar.setText(creative.actionText);
        bar.setTextColor(Color.WHITE);
        bar.setOnClickListener(v -> onBarClick());
        screen.addView(bar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        content.addView(screen, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdShow();
        }
        AdInventory.postDelayed(() -> {
            if (listener != null) {
                listener.onVideoComplete();
                // The reward is checked against the user the request named.
                String userId = slot.getUserID();
                if (userId != null && !userId.isEmpty()) {
                    listener.onRewardVerify(true, 1, "", 0, "");
                } else {
                    listener.onRewardVerify(false, 0, "", REWARD_NO_USER, "no user id in the request");
                }
            }
            content.removeView(screen);
            if (listener != null) {
                listener.onAdClose();
            }
        }, creative.videoSeconds * 1000L);
    }

    private void onBarClick() {
        if (listener != null) {
            listener.onAdVideoBarClick();
        }
        if (creative.interactionType == 2 && downloadListener != null) {
            // The stand-in has no file to fetch, so the byte counts are 0.
            String fileName = creative.title + ".apk";
            downloadListener.onDownloadActive(0L, 0L, fileName, creative.title);
            downloadListener.onDownloadFinished(0L, fileName, creative.title);
            downloadListener.onInstalled(fileName, creative.title);
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoError();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
