/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a feed ad the SDK renders into its own view. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import standin.AdInventory;

public class KsFeedAd {

    private final AdInventory.Creative creative;
    private AdInteractionListener listener;
    private View feedView;

    KsFeedAd(AdInventory.Creative creative) {
        this.creative = creative;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getEcpm() {
        return creative.ecpm;
    }

    /** One view per ad: title, text and a dislike "×"; shown on its first attach. */
    public View getFeedView(Context context) {
        if (feedView != null) {
            return feedView;
        }
        // Only text is drawn here, while the real SDK renders the creative's images or video into
        // this view.
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);

        TextView dislike = new TextView(context);
        dislike.setText("×");
        dislike.setGravity(Gravity.END);
        dislike.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDislikeClicked();
            }
        });
        TextView title = new TextView(context);
        title.setText(creative.title);
        TextView text = new TextView(context);
        text.setText(creative.text);

        view.addView(dislike);
        view.addView(title);
        view.addView(text);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        AdInventory.onFirstAttach(view, () -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
        feedView = view;
        return view;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }
}
