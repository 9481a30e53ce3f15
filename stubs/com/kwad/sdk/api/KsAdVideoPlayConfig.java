// Stand-in for the Kuaishou ad SDK's video play options (com.kwad.sdk.api.KsAdVideoPlayConfig, not
// served). No Kuaishou video plays here, so the builder keeps nothing.
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    public static class Builder {
        public Builder videoSoundEnable(boolean enable) {
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
