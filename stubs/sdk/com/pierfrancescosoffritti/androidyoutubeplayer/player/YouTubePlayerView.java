// Stand-in for android-youtube-player's (8.x/9.x) YouTubePlayerView: a plain FrameLayout that
// renders and plays nothing. initialize() hands over a player and then reports it ready; a
// loaded video reports its id, then BUFFERING, then PLAYING; pause() reports PAUSED. Every report
// is posted on the main thread.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleObserver;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts every event on one main-thread Handler; onReady is posted from inside onInitSuccess, so
 * listeners added there get it. A newer loadVideo silences the posts of an older one, and pause()
 * while BUFFERING cancels the PLAYING report.
 */
public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PlayerUIController playerUIController = new PlayerUIController() {
        // Nothing is drawn, so there are no controls to show or hide.
        @Override
        public void showSeekBar(boolean show) {
        }

        @Override
        public void showVideoTitle(boolean show) {
        }

        @Override
        public void showYouTubeButton(boolean show) {
        }

        @Override
        public void showFullscreenButton(boolean show) {
        }

        @Override
        public void showDuration(boolean show) {
        }

        @Override
        public void showBufferingProgress(boolean show) {
        }
    };

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * handleNetworkEvents and playerOptions are ignored here, while the library uses them to
     * resume after reconnecting and to set up the IFrame player.
     */
    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents,
                           IFramePlayerOptions playerOptions) {
        final Player player = new Player();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initListener.onInitSuccess(player);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (YouTubePlayerListener listener : player.listeners()) {
                            listener.onReady();
                        }
                    }
                });
            }
        });
    }

    public PlayerUIController getPlayerUIController() {
        return playerUIController;
    }

    private final class Player implements YouTubePlayer {
        private final List<YouTubePlayerListener> listeners = new ArrayList<>();
        private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;
        private int loads;

        List<YouTubePlayerListener> listeners() {
            return new ArrayList<>(listeners);
        }

        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            return !listeners.contains(listener) && listeners.add(listener);
        }

        /**
         * startSeconds is ignored here, while the library starts the video at that second.
         */
        @Override
        public void loadVideo(final String videoId, float startSeconds) {
            final int load = ++loads;
            state = PlayerConstants.PlayerState.BUFFERING;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (load != loads) {
                        return;
                    }
                    for (YouTubePlayerListener listener : listeners()) {
                        listener.onVideoId(videoId);
                    }
                    report(PlayerConstants.PlayerState.BUFFERING);
                }
            });
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (load == loads && state == PlayerConstants.PlayerState.BUFFERING) {
                        state = PlayerConstants.PlayerState.PLAYING;
                        report(state);
                    }
                }
            });
        }

        @Override
        public void pause() {
            if (state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.BUFFERING) {
                state = PlayerConstants.PlayerState.PAUSED;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(PlayerConstants.PlayerState.PAUSED);
                    }
                });
            }
        }

        @Override
        public void seekTo(float time) {
            // Nothing is played, so there is no position to move.
        }

        @Override
        public void setVolume(int volumePercent) {
            // Nothing is played, so there is no sound to change.
        }

        private void report(PlayerConstants.PlayerState reported) {
            for (YouTubePlayerListener listener : listeners()) {
                listener.onStateChange(reported);
            }
        }
    }
}
