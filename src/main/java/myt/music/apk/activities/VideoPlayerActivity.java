package myt.music.apk.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ac;
import com.google.android.exoplayer2.ad;
import com.google.android.exoplayer2.b.d;
import com.google.android.exoplayer2.c.c;
import com.google.android.exoplayer2.c.g;
import com.google.android.exoplayer2.d.z;
import com.google.android.exoplayer2.e.h;
import com.google.android.exoplayer2.extractor.c_2;
import com.google.android.exoplayer2.i;
import com.google.android.exoplayer2.m;
import com.google.android.exoplayer2.source.u;
import com.google.android.exoplayer2.t;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.j;

import java.io.File;

import myt.music.apk.R;

public class VideoPlayerActivity extends AppCompatActivity implements h {
	private PlayerView playerView;
    private ac player;
    private ImageView backButton;
    private String videoUrl =  "";
    public Handler handler;
    public boolean autoPaused = false;

    public void syncPlayback() {
        if ( player != null ) {
          if ( !MainActivity.instance.isAdShowing && autoPaused  ) {
              player.a(true);
              autoPaused = false;
              handler.removeCallbacksAndMessages(null);
            } else if ( MainActivity.instance.isAdShowing) {
              player.a(false);
              autoPaused = true;
            }
        }
    }

    @Override public void a(Surface arg0) {}
    @Override public void a(d counters) {}
    @Override public void b(d counters) {}
    @Override public void a(String decoderName, long initializedTimestampMs,  long initializationDurationMs) {}
    @Override public void a(m format) {}
    @Override public void a(int totalBufferedDurationMs, long currentPlaybackPositionMs) {}

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("MainActivity" , "onVideoSizeChanged [ width: " + width + " height: " + height + "]");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_video_player);

        //Geri butonunu aktif yap
        backButton = (ImageView)findViewById(R.id.back_from_video);
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) {  finish(); }
        });

        //Paket icerigini al video urlsini aliyoruz.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {  finish(); } else {  videoUrl = extras.getString("videoUrl"); }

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
        com.google.android.exoplayer2.upstream.h bandwidthMeter = new com.google.android.exoplayer2.upstream.h();
        com.google.android.exoplayer2.c.a.a_2 videoTrackSelectionFactory = new com.google.android.exoplayer2.c.a.a_2(bandwidthMeter);
        c trackSelector = new c(videoTrackSelectionFactory);

        // 2. Create the player
        player = i.a( this , trackSelector);

        playerView = new SimpleExoPlayerView(this);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);

        Log.v("MainActivity" , "height : " + playerView.getResources().getConfiguration().screenHeightDp + " weight: " + playerView.getResources().getConfiguration().screenWidthDp);

        playerView.setUseController(true);
        playerView.requestFocus();
        playerView.setPlayer(player);

        // Produces DataSource instances through which media data is loaded.
        j dataSourceFactory = new j(this, z.a(this, "exoplayer2example"), bandwidthMeter);
        // This is the MediaSource representing the media to be played.
        // Prepare the player with the source.
        c_2 mExtractorsFactory = new c_2();
        com.google.android.exoplayer2.source.h videoSource = new com.google.android.exoplayer2.source.h(Uri.fromFile(new File(videoUrl)) , dataSourceFactory, mExtractorsFactory, null, null);

        final com.google.android.exoplayer2.source.j loopingSource = new com.google.android.exoplayer2.source.j(videoSource);
        player.a(videoSource);

        player.a(new com.google.android.exoplayer2.h.a() {
            @Override public void a(boolean isLoading) {}
            @Override public void a(ad timeline, @Nullable Object manifest, int reason) {}
            @Override public void a_(int repeatMode) {}
            @Override public void b(boolean shuffleModeEnabled) {}
            @Override
            public void a(boolean playWhenReady, int playbackState) { Log.v("MainActivity", "Listener-onPlayerStateChanged..." + playbackState + "|||isDrawingCacheEnabled():" + playerView.isDrawingCacheEnabled());}
            @Override public void a(ExoPlaybackException error) { Log.v("MainActivity", "Listener-onPlayerError..."); player.j(); player.a(loopingSource);player.a(true); }
            @Override public void b(int reason) {}
            @Override public void a() {  }
            @Override public void a(t playbackParameters) {}
            @Override public void a(u trackGroups, g trackSelections) { Log.v("MainActivity", "Listener-onTracksChanged... "); }
        });
        player.a(true);
        player.a(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.v("MainActivity" , "onDestroy()...");
        handler.removeCallbacksAndMessages(null);

        player.i();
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
