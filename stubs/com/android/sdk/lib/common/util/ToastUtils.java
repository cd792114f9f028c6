/* Stand-in for the host's helper library (com.android.sdk.lib.common.util): toasts on the current Activity. */
package com.android.sdk.lib.common.util;

import android.app.Activity;
import android.widget.Toast;

import com.android.sdk.lib.common.BaseActivity;

public final class ToastUtils {

    private ToastUtils() {
    }

    /** Shows a short toast; without a current Activity there is nothing to show it on. */
    public static void toast(String text) {
        Activity activity = BaseActivity.getContext();
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
        }
    }
}
