/*
 * Dialog pointing to another app. onCreate fills the header, title and description from the
 * constructor strings and makes the title the only tap target. A title tap stops MainActivity's
 * playback, tries to launch the package named by MainActivity.instance.mp3PlayerPackage with an
 * isPro extra taken from isAdsRemoved, and logs the outcome. Any exception on that path switches
 * to the store page for the packageName given to the constructor.
 */
package myt.music.apk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import myt.music.apk.R;
import myt.music.apk.activities.MainActivity;

/**
 * UpdateDialog.class is custom dialog for showing new version.
 */
public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {

    // Initialize variables.
    public Activity activity;
    public TextView descText;
    TextView titleText;
    String packageName;
    String title;
    String description;
    String header;

    /**
     * Constructor
     *
     * @param a           is Activity
     * @param packageName package opened on the market
     * @param title       clickable title text
     * @param description description text
     * @param header      header text
     */
    public UpdateDialog(Activity a, String packageName, String title, String description, String header) {
        super(a);
        this.activity = a;
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.header = header;
    }

    /**
     * onClick method of class.
     *
     * @param v is View
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_title:

                try {
                    // Playback stops before the launch attempt, so it stays stopped even when the
                    // catch branch runs.
                    MainActivity.instance.stopPlayback();
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity; setFlags then throws a NullPointerException, which the catch below
                    // turns into the store fallback.
                    Intent i = MainActivity.instance.getPackageManager().getLaunchIntentForPackage(MainActivity.instance.mp3PlayerPackage);
                    // NEW_TASK starts the other app in its own task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (MainActivity.instance.isAdsRemoved) {
                        i.putExtra("isPro", true);
                        MainActivity.instance.runOnUiThread(() -> {
                        });

                    } else {
                        i.putExtra("isPro", false);
                    }
                    MainActivity.instance.startActivity(i);

                    // Logged only after startActivity returns; both branches use the same event
                    // name with opposite flags.
                    Bundle bn = new Bundle();
                    bn.putBoolean("müzik_çalara_gitti", true);
                    bn.putBoolean("markete_gitti", false);
                    MainActivity.instance.analytics.logEvent("müzik_çalara_gidenler_sol_menü", bn);
                } catch (Exception e) {
                    Bundle bn = new Bundle();
                    bn.putBoolean("markete_gitti", true);
                    bn.putBoolean("müzik_çalara_gitti", false);
                    MainActivity.instance.analytics.logEvent("müzik_çalara_gidenler_sol_menü", bn);
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e2) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }

                }
                // Neither path dismisses the dialog here.
                break;
            default:
                break;
        }

    }

    /**
     * onCreate method of class.
     *
     * @param savedInstanceState is bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);

        // Initialize buttons.
        titleText = findViewById(R.id.txt_title);
        descText = findViewById(R.id.desc_text);

        // Set on click listeners.
        titleText.setOnClickListener(this);

        //set text.
        titleText.setText(" " + title);
        descText.setText("" + description);
        ((TextView) findViewById(R.id.titleheader)).setText(header);
    }
}
