/* Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): constants. */
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

    int VERTICAL = 1;

    /** Reported when the slot has no ad to fill. */
    int ERROR_CODE_NO_AD = 20001;

    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
