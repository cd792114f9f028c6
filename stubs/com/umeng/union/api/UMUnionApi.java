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

    /** The kind of a load. */
    enum AdType {
        SPLASH,
        INTERSTITIAL,
        FEED,
        NOTIFICATION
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
