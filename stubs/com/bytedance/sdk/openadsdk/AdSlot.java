/* Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): what an ad request asks for. */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private final String codeId;
    private final String userId;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        userId = b.userId;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getUserID() {
        return userId;
    }

    public static class Builder {
        private String codeId;
        private String userId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        // The stand-in's reward video is a plain full-screen view with no deep links, sized
        // images or orientation, so these settings are accepted and have no effect.
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
