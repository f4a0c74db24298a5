// Stand-in for android-youtube-player's (8.x/9.x) PlayerConstants: the player states.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public final class PlayerConstants {
    private PlayerConstants() {
    }

    public enum PlayerState {
        UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
    }
}
