/*
 * Shows an untitled dialog whose progress bar fills in ten-percent steps once a second, then
 * closes itself. onCreate starts a main-thread Handler chain in which each tick advances
 * tickCount, updates the bar and either reposts itself or dismisses the dialog.
 */
package myt.music.apk.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import myt.music.apk.R;

public class AdBlockWaitDialog extends Dialog {

        public Activity activity;
        public Dialog dialog;
        ProgressBar progressBar;
        /**
         * Starts at -1 so the first tick, posted 1 ms after onCreate, raises it to 0 and shows 0
         * percent.
         */
        int tickCount = -1;
        public AdBlockWaitDialog(Activity a) {
            super(a);
            this.activity = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.adblocked_wait_dialog);
            dialog = this;
            progressBar = findViewById(R.id.progress_adBlocked);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable () {

                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {// you can perform your GUI stuff directly here
                                                @Override
                                                public void run() {
                                                    tickCount++;
                                                    if(tickCount < 10) {
                                                        progressBar.setProgress(tickCount * 10);
                                                        // Reposts the inner runnable itself, so later ticks
                                                        // skip the outer hop; ticks 0 to 9 show 0 to 90
                                                        // percent a second apart.
                                                        handler.postDelayed(this, 1000);
                                                    }
                                                    else{
                                                        // The eleventh run sees tickCount 10, so the dialog
                                                        // closes about ten seconds after the first tick.
                                                        progressBar.setProgress(100);
                                                        dialog.dismiss();
                                                    }

                                                }
                                            }
                    );
                }
            },1);
        }
}
