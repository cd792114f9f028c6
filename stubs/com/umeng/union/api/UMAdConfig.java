/* Stand-in for the Umeng ad SDK (com.umeng.union): the slot a load asks for. */
package com.umeng.union.api;

public class UMAdConfig {

    private final String slotId;

    private UMAdConfig(String slotId) {
        this.slotId = slotId;
    }

    /** Read by the stand-in SDK when it loads. */
    public String getSlotId() {
        return slotId;
    }

    public static class Builder {
        private String slotId;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public UMAdConfig build() {
            return new UMAdConfig(slotId);
        }
    }
}
