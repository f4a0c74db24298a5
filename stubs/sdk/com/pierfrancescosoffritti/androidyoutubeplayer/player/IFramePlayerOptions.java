// Stand-in for android-youtube-player's (8.x/9.x) IFramePlayerOptions: the IFrame player
// variables, which change nothing for the stand-in player (it renders nothing).
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public final class IFramePlayerOptions {
    private IFramePlayerOptions() {
    }

    public static final class Builder {
        public Builder controls(int controls) {
            return this;
        }

        public Builder modestBranding(int modestBranding) {
            return this;
        }

        public Builder ivLoadPolicy(int ivLoadPolicy) {
            return this;
        }

        public Builder rel(int rel) {
            return this;
        }

        public Builder showInfo(int showInfo) {
            return this;
        }

        public IFramePlayerOptions build() {
            return new IFramePlayerOptions();
        }
    }
}
