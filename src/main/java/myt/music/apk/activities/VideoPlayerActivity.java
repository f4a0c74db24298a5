/*
 * Plays a local video file whose path arrives in the videoUrl extra, and keeps it in step with ads
 * reported by MainActivity. A main-thread handler polls syncPlayback every 500 ms, which pauses
 * playback while an ad shows and resumes it afterwards. A player error triggers one retry with a
 * looping source. onDestroy stops the poll before it releases the player.
 */
package myt.music.apk.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;

import myt.music.apk.R;

public class VideoPlayerActivity extends AppCompatActivity implements VideoListener {
	private PlayerView playerView;
    private SimpleExoPlayer player;
    private ImageView backButton;
    private String videoUrl =  "";
    public Handler handler;
    /**
     * syncPlayback sets this when it pauses for an ad. The poll resumes playback only while this
     * is true, so a pause made through the controls is left alone.
     */
    public boolean autoPaused = false;
    /**
     * Limits error recovery to one retry for the life of this screen.
     */
    private boolean retriedAfterError = false;

    /**
     * There are three cases. An ad showing pauses playback and sets autoPaused. No ad with
     * autoPaused set resumes playback and clears it. No ad without autoPaused does nothing.
     * Clearing the handler queue here does not end polling, because the polling runnable reposts
     * itself right after this call.
     */
    public void syncPlayback() {
        if ( player != null ) {
          if ( !MainActivity.instance.isAdShowing && autoPaused  ) {
              player.setPlayWhenReady(true);
              autoPaused = false;
              handler.removeCallbacksAndMessages(null);
            } else if ( MainActivity.instance.isAdShowing) {
              player.setPlayWhenReady(false);
              autoPaused = true;
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("MainActivity" , "onVideoSizeChanged [ width: " + width + " height: " + height + "]");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_video_player);

        //Geri butonunu aktif yap
        backButton = findViewById(R.id.back_from_video);
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) {  finish(); }
        });

        //Paket icerigini al video urlsini aliyoruz.
        Bundle extras = getIntent().getExtras();
        // finish() does not stop this method, so without extras the setup below still runs with
        // the empty default path.
        if (extras == null) {  finish(); } else {  videoUrl = extras.getString("videoUrl"); }

        // The handler is bound to the main looper so syncPlayback reaches the player on the thread
        // that built it. The first check runs 500 ms after creation.
        handler = new Handler(getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                syncPlayback();
                handler.postDelayed(this, 500);
            }
        };
        handler.postDelayed(myRunnable, 500);

        // 1. Create a TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);

        // 2. Create the player
        player = new SimpleExoPlayer.Builder(this).setBandwidthMeter(bandwidthMeter).setTrackSelector(trackSelector).build();

        playerView = new PlayerView(this);
        playerView = findViewById(R.id.player_view);

        Log.v("MainActivity" , "height : " + playerView.getResources().getConfiguration().screenHeightDp + " weight: " + playerView.getResources().getConfiguration().screenWidthDp);

        playerView.setUseController(true);
        playerView.requestFocus();
        playerView.setPlayer(player);

        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer2example"), bandwidthMeter);
        // This is the MediaSource representing the media to be played.
        // Prepare the player with the source.
        DefaultExtractorsFactory mExtractorsFactory = new DefaultExtractorsFactory();
        // videoUrl is treated as a file system path, not a web address: Uri.fromFile wraps it as a
        // file URI.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, mExtractorsFactory).createMediaSource(Uri.fromFile(new File(videoUrl)));

        final LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        // The first attempt plays the file once; only the retry in onPlayerError uses the looping
        // source built above.
        player.prepare(videoSource);

        player.addListener(new Player.EventListener() {
            @Override public void onLoadingChanged(boolean isLoading) {}
            @Override public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {}
            @Override public void onRepeatModeChanged(int repeatMode) {}
            @Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) { Log.v("MainActivity", "Listener-onPlayerStateChanged..." + playbackState + "|||isDrawingCacheEnabled():" + playerView.isDrawingCacheEnabled());}
            @Override public void onPlayerError(ExoPlaybackException error) {
                Log.v("MainActivity", "Listener-onPlayerError...");
                // Stops first so the failed source is dropped. After the single retry, any later
                // error leaves the player stopped.
                player.stop();
                // One more try only: a file that is missing or unplayable fails the same way every time.
                if (!retriedAfterError) {
                    retriedAfterError = true;
                    player.prepare(loopingSource);
                    player.setPlayWhenReady(true);
                }
            }
            @Override public void onPositionDiscontinuity(int reason) {}
            @Override public void onSeekProcessed() {  }
            @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
            @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { Log.v("MainActivity", "Listener-onTracksChanged... "); }
        });
        // Playback begins by itself as soon as the player is ready.
        player.setPlayWhenReady(true);
        // Registers this activity so onVideoSizeChanged logs each size the video reports.
        player.addVideoListener(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.v("MainActivity" , "onDestroy()...");
        // Stops the poll before release(). The player field is never set to null, so the null
        // check in syncPlayback would not catch a released player.
        handler.removeCallbacksAndMessages(null);

        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("MainActivity" , "onPause()...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("MainActivity" , "onResume()...");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("MainActivity" , "onStart()...");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("MainActivity" , "onStop()...");
    }
}
