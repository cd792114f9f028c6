/* Stand-in for the Umeng ad SDK (com.umeng.union): the load calls and their listeners. */
package com.umeng.union.api;

import android.app.Activity;
import android.view.View;

import com.umeng.union.UMNativeAD;
import com.umeng.union.UMSplashAD;

public interface UMUnionApi {

    /** Loads answer on the calling thread. */
    void loadFeedAd(UMAdConfig config, AdLoadListener<UMNativeAD> listener);

    void loadInterstitialAd(Activity activity, UMAdConfig config, AdLoadListener<AdDisplay> listener);

    void loadSplashAd(UMAdConfig config, AdLoadListener<UMSplashAD> listener, int timeoutMillis);

    void loadNotificationAd(UMAdConfig config, AdLoadListener<AdDisplay> listener);

    interface AdLoadListener<T> {
        void onSuccess(AdType type, T ad);

        void onFailure(AdType type, String message);
    }

    /** The kind of a load; its string form is its numeric code. */
    enum AdType {
        SPLASH(1),
        INTERSTITIAL(2),
        FEED(3),
        NOTIFICATION(4);

        private final int code;

        AdType(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return String.valueOf(code);
        }
    }

    interface AdDisplay {
        void setAdEventListener(AdEventListener listener);

        void show(Activity activity);
    }

    interface AdEventListener {
        void onClicked(View view);

        void onError(int code, String message);

        void onExposed();
    }

    interface SplashAdListener extends AdEventListener {
        void onDismissed();
    }
}
