/* Stand-in for the GroMore ad SDK (com.bytedance.msdk.api): AdMob native options of a request. */
package com.bytedance.msdk.api.v2.slot;

public class GMAdmobNativeAdOptions {

    GMAdmobNativeAdOptions() {
    }
}
