/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): entry point, serving ads from the stand-in inventory. */
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import standin.AdInventory;

public class KsAdSDK {

    /** Error code for a scene with no position id or no ad count. */
    public static final int ERROR_INVALID_REQUEST = 40001;

    private static final String INVALID = "invalid request: posId and adNum must be positive";

    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager() {
        @Override
        public void loadNativeAd(KsScene scene, NativeAdListener listener) {
            AdInventory.post(() -> {
                if (isValid(scene)) {
                    listener.onNativeAdLoad(fill(scene, KsNativeAd::new));
                } else {
                    listener.onError(ERROR_INVALID_REQUEST, INVALID);
                }
            });
        }

        @Override
        public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
            AdInventory.post(() -> {
                if (isValid(scene)) {
                    listener.onFeedAdLoad(fill(scene, KsFeedAd::new));
                } else {
                    listener.onError(ERROR_INVALID_REQUEST, INVALID);
                }
            });
        }
    };

    private KsAdSDK() {
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    private static boolean isValid(KsScene scene) {
        return scene.posId > 0 && scene.getAdNum() >= 1;
    }

    /** adNum ads over the slot's creative; none when the slot is empty (no fill). */
    private static <T> List<T> fill(KsScene scene, Function<AdInventory.Creative, T> make) {
        List<T> ads = new ArrayList<>();
        AdInventory.Creative creative = AdInventory.find(String.valueOf(scene.posId));
        for (int i = 0; creative != null && i < scene.getAdNum(); i++) {
            ads.add(make.apply(creative));
        }
        return ads;
    }
}
