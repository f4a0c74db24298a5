// Stand-in for android-youtube-player's (8.x/9.x) PlayerUIController: switches for the
// player's controls.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

public interface PlayerUIController {
    void showSeekBar(boolean show);

    void showVideoTitle(boolean show);

    void showYouTubeButton(boolean show);

    void showFullscreenButton(boolean show);

    void showDuration(boolean show);

    void showBufferingProgress(boolean show);
}
