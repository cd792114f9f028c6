/* Stand-in for the GroMore ad SDK (com.bytedance.msdk.api): Baidu network options of a request. */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBaiduOption {

    private GMAdSlotBaiduOption() {
    }

    public static class Builder {
        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
