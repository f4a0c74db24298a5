package myt.music.apk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import myt.music.apk.R;
import myt.music.apk.activities.MainActivity;

/**
 * RatingDialog.class is custom dialog for rating.
 */
public class RatingDialog extends Dialog implements android.view.View.OnClickListener {

    // Initialize variables.
    public Activity activity;
    public LinearLayout rateButton;
    public LinearLayout exitButton;
    public ImageButton backButton;

    /**
     * Constructor
     *
     * @param a is Activity
     */
    public RatingDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rate:
                Bundle bn = new Bundle();
                bn.putBoolean("clicked", true);
                // MainActivity.instance and its analytics must be set before this runs.
                MainActivity.instance.analytics.logEvent("puan_ver_çıkış_dialog", bn);
                Toast.makeText(activity.getApplicationContext(), "Bize 5 yıldız verirseniz memnuniyet duyarız.", Toast.LENGTH_LONG).show();
                // Uses this app's own package name, unlike MessageDialog, which takes one as an
                // argument.
                Uri uri = Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName())));
                }
                // Written right after the store launch, using the same file and key as
                // MessageDialog.
                SharedPreferences sp = activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("dontShowAgainFirstDownload", true);
                editor.apply();
                break;
            case R.id.exit:
                // finish() ends the host Activity; the dismiss() after the switch still closes
                // this dialog.
                activity.finish();
                break;
            case R.id.backBt:
                // This dismiss and the one after the switch both run; a second dismiss on a dialog
                // that is no longer showing does nothing.
                dismiss();
                break;

            default:
                break;
        }
        dismiss();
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
        setContentView(R.layout.custom_dialog);

        // Initialize buttons.
        exitButton = findViewById(R.id.exit);
        rateButton = findViewById(R.id.rate);
        backButton = findViewById(R.id.backBt);

        // Set on click listeners.
        backButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
    }
}
