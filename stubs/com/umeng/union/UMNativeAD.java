/* Stand-in for the Umeng ad SDK (com.umeng.union): a native (feed) ad the app renders itself. */
package com.umeng.union;

import android.content.Context;
import android.view.View;

import com.umeng.union.api.UMUnionApi;
import com.umeng.union.widget.UMNativeLayout;

import java.util.List;

import standin.AdInventory;

public class UMNativeAD {

    private final AdInventory.Creative creative;
    private UMUnionApi.AdEventListener listener;

    UMNativeAD(AdInventory.Creative creative) {
        this.creative = creative;
    }

    public String getTitle() {
        return creative.title;
    }

    public String getContent() {
        return creative.text;
    }

    public String getImageUrl() {
        return creative.imageUrl();
    }

    public String getIconUrl() {
        return creative.iconUrl;
    }

    public void setAdEventListener(UMUnionApi.AdEventListener listener) {
        this.listener = listener;
    }

    /** Clicks on the click views fire onClicked; the layout's first attach to a window fires onExposed. */
    public void bindView(Context context, UMNativeLayout layout, List<View> clickViews) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClicked(v);
                }
            });
        }
        AdInventory.onFirstAttach(layout, () -> {
            if (listener != null) {
                listener.onExposed();
            }
        });
    }
}
