/* Stand-in for the host's helper library (com.android.sdk.lib.common.util): screen unit conversion. */
package com.android.sdk.lib.common.util;

import android.content.res.Resources;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** dp to px with the display's density, rounded. */
    public static int dipTopx(float dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }
}
