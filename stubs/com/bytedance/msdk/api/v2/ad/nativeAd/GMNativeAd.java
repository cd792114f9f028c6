/* Stand-in for the GroMore ad SDK (com.bytedance.msdk.api): one loaded native ad; render() makes its express view. */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import standin.AdInventory;

public class GMNativeAd {

    private static final int RENDER_FAIL_DESTROYED = 40001;

    private final Context context;
    private final AdInventory.Creative creative;
    private final GMAdSlotNative slot;
    private GMDislikeCallback dislikeCallback;
    private GMNativeExpressAdListener listener;
    private View expressView;
    private boolean destroyed;

    GMNativeAd(Context context, AdInventory.Creative creative, GMAdSlotNative slot) {
        this.context = context;
        this.creative = creative;
        this.slot = slot;
    }

    /** Ad style type 1 asks for express (SDK-rendered) ads. */
    public boolean isExpressAd() {
        return slot.getAdStyleType() == 1;
    }

    /** The express view carries a dislike control. */
    public boolean hasDislike() {
        return isExpressAd();
    }

    /**
     * In this stub the activity is ignored, and a tap on the × calls onSelected directly, without
     * onShow. The GroMore SDK uses the activity to show its dislike dialog first.
     */
    public void setDislikeCallback(Activity activity, GMDislikeCallback callback) {
        dislikeCallback = callback;
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void render() {
        if (destroyed) {
            if (listener != null) {
                listener.onRenderFail(new View(context), "ad is destroyed", RENDER_FAIL_DESTROYED);
            }
            return;
        }
        View view = buildView();
        expressView = view;
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick();
            }
        });
        AdInventory.onFirstAttach(view, () -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
        if (listener != null) {
            int w = slot.getImageWidth();
            int h = slot.getImageHeight();
            // -1 and -2 mean no fixed width and no fixed height
            listener.onRenderSuccess(w > 0 ? w : -1f, h > 0 ? h : -2f);
        }
    }

    public View getExpressView() {
        return expressView;
    }

    public void destroy() {
        destroyed = true;
    }

    public int getEcpm() {
        return creative.ecpm;
    }

    public int getAdNetworkPlatformId() {
        return creative.network;
    }

    private View buildView() {
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(creative.title);
        texts.addView(title);
        TextView text = new TextView(context);
        text.setText(creative.text);
        texts.addView(text);

        TextView dislike = new TextView(context);
        dislike.setText("\u00d7");
        dislike.setOnClickListener(v -> {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "not interested");
            }
        });

        FrameLayout root = new FrameLayout(context);
        root.addView(texts);
        root.addView(dislike, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        return root;
    }
}
