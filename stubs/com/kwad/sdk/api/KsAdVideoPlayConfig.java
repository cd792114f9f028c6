/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): how an ad video plays. */
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {

    final boolean soundEnabled;

    private KsAdVideoPlayConfig(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public static class Builder {
        private boolean soundEnabled;

        public Builder videoSoundEnable(boolean enable) {
            soundEnabled = enable;
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig(soundEnabled);
        }
    }
}
