/* Stand-in for the Umeng ad SDK (com.umeng.union): a splash ad shown over an Activity's content. */
package com.umeng.union;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.union.api.UMUnionApi;

import standin.AdInventory;

public class UMSplashAD {

    private final AdInventory.Creative creative;
    private UMUnionApi.SplashAdListener listener;

    UMSplashAD(AdInventory.Creative creative) {
        this.creative = creative;
    }

    public void setAdEventListener(UMUnionApi.SplashAdListener listener) {
        this.listener = listener;
    }

    /** Covers the Activity's content with the title until the creative's seconds have passed. */
    public void show(Activity activity) {
        if (activity == null) {
            if (listener != null) {
                listener.onError(UMUnionSdk.ERROR_SHOW, "no activity to show the splash ad in");
            }
            return;
        }
        AdInventory.post(() -> {
            ViewGroup content = activity.findViewById(android.R.id.content);
            TextView view = new TextView(activity);
            view.setText(creative.title);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.WHITE);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClicked(v);
                }
            });
            content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (listener != null) {
                listener.onExposed();
            }
            AdInventory.postDelayed(() -> {
                content.removeView(view);
                if (listener != null) {
                    listener.onDismissed();
                }
            }, creative.videoSeconds * 1000L);
        });
    }
}
