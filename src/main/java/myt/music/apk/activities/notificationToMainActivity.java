/*
 * Inflates its layout and calls finish() straight away, so the activity closes during the same
 * creation pass that opens it.
 */
package myt.music.apk.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import myt.music.apk.R;

public class notificationToMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_to_main);
        finish();
    }
}
