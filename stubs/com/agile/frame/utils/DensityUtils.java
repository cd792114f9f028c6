/* Stand-in for the host's helper library (com.agile.frame.utils): density conversion. */
package com.agile.frame.utils;

import android.content.res.Resources;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
