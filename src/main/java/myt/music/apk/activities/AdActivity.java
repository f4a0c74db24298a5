/*
 * Shows a brief full-screen layout and then closes itself after 950 ms, with transition animations
 * turned off so the screen vanishes at once.
 */
package myt.music.apk.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import myt.music.apk.R;

public class AdActivity extends AppCompatActivity {

    AdActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        activity = this;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing zero for both animations on each side of finish() removes the
                        // enter and exit animations for this close.
                        activity.overridePendingTransition(0, 0);
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                });
            }
        }, 950);
    }

}
