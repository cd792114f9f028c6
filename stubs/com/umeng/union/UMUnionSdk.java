/* Stand-in for the Umeng ad SDK (com.umeng.union): SDK entry point, serving ads from standin.AdInventory. */
package com.umeng.union;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.union.api.UMAdConfig;
import com.umeng.union.api.UMUnionApi;

import standin.AdInventory;

public final class UMUnionSdk {

    /** Code of onError when an ad cannot be shown (no Activity). */
    public static final int ERROR_SHOW = 4001;

    private static volatile Context appContext;
    private static final UMUnionApi API = new Api();

    private UMUnionSdk() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static UMUnionApi getApi() {
        return API;
    }

    /** Answers every load on the calling thread. */
    private static final class Api implements UMUnionApi {

        @Override
        public void loadFeedAd(UMAdConfig config, AdLoadListener<UMNativeAD> listener) {
            AdInventory.Creative c = find(AdType.FEED, config, listener);
            if (c != null) {
                listener.onSuccess(AdType.FEED, new UMNativeAD(c));
            }
        }

        @Override
        public void loadInterstitialAd(Activity activity, UMAdConfig config, AdLoadListener<AdDisplay> listener) {
            AdInventory.Creative c = find(AdType.INTERSTITIAL, config, listener);
            if (c != null) {
                listener.onSuccess(AdType.INTERSTITIAL, new DialogAd(c));
            }
        }

        /**
         * timeoutMillis is ignored because the answer comes at once, on the calling thread, while
         * the real SDK loads over the network and fails once this time runs out.
         */
        @Override
        public void loadSplashAd(UMAdConfig config, AdLoadListener<UMSplashAD> listener, int timeoutMillis) {
            AdInventory.Creative c = find(AdType.SPLASH, config, listener);
            if (c != null) {
                listener.onSuccess(AdType.SPLASH, new UMSplashAD(c));
            }
        }

        @Override
        public void loadNotificationAd(UMAdConfig config, AdLoadListener<AdDisplay> listener) {
            AdInventory.Creative c = find(AdType.NOTIFICATION, config, listener);
            if (c != null) {
                listener.onSuccess(AdType.NOTIFICATION, new DialogAd(c));
            }
        }

        /** The slot's creative, or null after answering onFailure. */
        private static AdInventory.Creative find(AdType type, UMAdConfig config, AdLoadListener<?> listener) {
            if (appContext == null) {
                listener.onFailure(type, "UMUnionSdk is not initialized");
                return null;
            }
            AdInventory.Creative c = AdInventory.find(config.getSlotId());
            if (c == null) {
                listener.onFailure(type, "no ad for slot " + config.getSlotId());
            }
            return c;
        }
    }

    /** An interstitial or notification ad, shown as a dialog owned by the Activity. */
    private static final class DialogAd implements UMUnionApi.AdDisplay {

        private final AdInventory.Creative creative;
        private UMUnionApi.AdEventListener listener;

        DialogAd(AdInventory.Creative creative) {
            this.creative = creative;
        }

        @Override
        public void setAdEventListener(UMUnionApi.AdEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void show(Activity activity) {
            if (activity == null) {
                if (listener != null) {
                    listener.onError(ERROR_SHOW, "no activity to show the ad in");
                }
                return;
            }
            AdInventory.post(() -> {
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(activity);
                title.setText(creative.title);
                TextView text = new TextView(activity);
                text.setText(creative.text);
                content.addView(title);
                content.addView(text);
                content.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClicked(v);
                    }
                });
                Dialog dialog = new Dialog(activity);
                dialog.setOwnerActivity(activity);
                dialog.setContentView(content);
                dialog.show();
                if (listener != null) {
                    listener.onExposed();
                }
            });
        }
    }
}
