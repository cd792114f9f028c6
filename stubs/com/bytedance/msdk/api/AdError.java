/* Stand-in for the GroMore ad SDK (com.bytedance.msdk.api): an error a GroMore call reports. */
package com.bytedance.msdk.api;

public class AdError {

    /** Reported when the slot has no ad to fill. */
    public static final int ERROR_CODE_NO_AD = 20005;

    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
