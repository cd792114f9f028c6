/* Stand-in for the GroMore ad SDK (com.bytedance.msdk.api): what a native ad request asks for. */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {

    private final int adStyleType;
    private final int imageWidth;
    private final int imageHeight;
    private final int adCount;

    private GMAdSlotNative(Builder b) {
        adStyleType = b.adStyleType;
        imageWidth = b.imageWidth;
        imageHeight = b.imageHeight;
        adCount = b.adCount;
    }

    public int getAdStyleType() {
        return adStyleType;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private int adStyleType;
        private int imageWidth;
        private int imageHeight;
        private int adCount = 1;

        // The stand-in has no GDT, Baidu or AdMob network, no video sound and no bidding,
        // so those settings are accepted and have no effect.
        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption option) {
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption option) {
            return this;
        }

        public Builder setAdmobNativeAdOptions(GMAdmobNativeAdOptions options) {
            return this;
        }

        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            return this;
        }

        public Builder setAdStyleType(int adStyleType) {
            this.adStyleType = adStyleType;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public GMAdSlotNative build() {
            return new GMAdSlotNative(this);
        }
    }
}
