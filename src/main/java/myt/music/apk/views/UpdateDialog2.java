/*
 * Shows an untitled update prompt whose header, clickable title and description all come from the
 * constructor. Tapping the title logs an analytics event and opens the store listing for the given
 * package. It then polls on the main thread until that package has a launch intent, starts it and
 * closes this app's task. Dismissing the dialog logs a separate analytics event.
 */
package myt.music.apk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import myt.music.apk.R;
import myt.music.apk.activities.MainActivity;

public class UpdateDialog2 extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public TextView descText;
    TextView titleText;
    String headerText;
    String packageName;
    String description;
    String title;
    /**
     * Set on the first poll that finds a launch intent, so the package is only started on the
     * following poll, 2000 ms later.
     */
    boolean launchAttempted = false;

    public UpdateDialog2(Activity a, String packId, String title, String desc, String header) {
        super(a);
        this.activity = a;
        this.packageName = packId;
        this.title= title;
        this.description = desc;
        this.headerText = header;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the title view act, since onCreate registers this listener on titleText
        // alone.
        switch (v.getId()) {
            case R.id.txt_title:
                Bundle bundle = new Bundle();
                bundle.putBoolean("market", true);
                MainActivity.instance.analytics.logEvent("güncelleme_markete_gitme", bundle);

                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the store listing in a separate task and keeps it out of the back stack
                // once the user leaves it.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try
                {
                    activity.startActivity(myAppLinkToMarket);
                }
                catch (ActivityNotFoundException e)
                {
                    // No market app installed: fall back to the store web page.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
                // Poll until the target package is installed, then launch it and close this app.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When the target is this app's own package nothing is reposted, so
                        // polling ends after the first check.
                        if(packageName.equals(MainActivity.instance.getPackageName())){
                        }
                        else {
                            PackageManager pm = MainActivity.instance.getPackageManager();
                            Intent in = pm.getLaunchIntentForPackage(packageName);
                            if(in != null ) {
                                if(launchAttempted){
                                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    MainActivity.instance.startActivity(in);
				// finishAndRemoveTask exists from API 21; above LOLLIPOP it closes MainActivity
				// and drops its task from recents, otherwise finishAffinity closes the activities
				// sharing its affinity.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
					MainActivity.instance.finishAndRemoveTask();
				}
				else{
                                    ActivityCompat.finishAffinity(MainActivity.instance);
				}
                                    return;
                                }
                                launchAttempted = true;
                                handler.postDelayed(this, 2000);
                            }
                            else{
                                // No launch intent yet, so check again in 100 ms.
                                handler.postDelayed(this, 100);
                            }
                        }
                    }
                    }, 100);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because the window's features are fixed once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);
        titleText  = findViewById(R.id.txt_title);
        titleText.setOnClickListener(this);

        titleText.setText(" " + title);
        descText = findViewById(R.id.desc_text);
        // The concatenation shows a null description as the text "null".
        descText.setText("" + description);
        ((TextView) findViewById(R.id.titleheader)).setText(headerText);

        // Logs an analytics event whenever the dialog is dismissed, whether by cancel or by code.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("kapat", true);
                MainActivity.instance.analytics.logEvent("guncelleme_kapatanlar", bundle);
            }
        });
    }
}
