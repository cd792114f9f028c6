/* Stand-in for the host's helper library (com.android.sdk.lib.common): an Activity base that records the current Activity. */
package com.android.sdk.lib.common;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

    /** The Activity in front, or null when none is. */
    public static Activity context;

    public static Activity getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
