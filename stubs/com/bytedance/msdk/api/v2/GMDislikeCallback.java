/* Stand-in for the GroMore ad SDK (com.bytedance.msdk.api): told what the user does with an ad's dislike control. */
package com.bytedance.msdk.api.v2;

public interface GMDislikeCallback {

    void onShow();

    void onSelected(int position, String value);

    void onCancel();

    void onRefuse();
}
