/* Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): makes ad loaders. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import standin.AdInventory;

/**
 * The context is ignored and ads come from AdInventory, while the real SDK fetches them from its
 * servers.
 */
public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return (slot, listener) -> {
            AdInventory.Creative creative = AdInventory.find(slot.getCodeId());
            AdInventory.post(() -> {
                if (creative == null) {
                    listener.onError(TTAdConstant.ERROR_CODE_NO_AD, "no ad for " + slot.getCodeId());
                    return;
                }
                TTRewardVideoAd ad = new TTRewardVideoAd(creative, slot);
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
                listener.onRewardVideoCached();
            });
        };
    }
}
