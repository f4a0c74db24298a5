// Stand-in for android-youtube-player's (8.x/9.x) YouTubePlayerListener: the player events the
// stand-in player reports.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

public interface YouTubePlayerListener {
    void onReady();

    void onStateChange(PlayerConstants.PlayerState state);

    void onVideoDuration(float duration);

    void onVideoId(String videoId);
}
