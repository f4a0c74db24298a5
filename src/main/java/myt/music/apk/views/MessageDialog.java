/*
 * Configurable message dialog. The constructor stores texts, a type and a message id, and onCreate
 * inflates msg_dialog, hides each view whose text is "-" and loads the image with Picasso. onClick
 * routes taps: close saves the preference and dismisses; a title or image tap opens the store page
 * (type 2) or a share intent (type 3) and then dismisses; the don't-show-again button logs an
 * analytics event and goes through onDontShowAgainClick, which writes preferences and dismisses
 * after 500 ms. Preferences go to the private file named after the app_name string, also written
 * by RatingDialog.
 */
package myt.music.apk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import myt.music.apk.R;
import myt.music.apk.activities.MainActivity;

/**
 * MessageDialog.class is custom dialog for showing a message.
 */
public class MessageDialog extends Dialog implements android.view.View.OnClickListener {

    // Initialize variables.
    public Activity activity;
    public TextView closeButton;
    public RadioButton dontShowAgainBox;
    public TextView messageText;
    /**
     * Written under msgIdFirstDownload by savePreference only when the don't-show-again box is
     * checked; defaults to 0.
     */
    public int msgId = 0;
    TextView titleText;
    LinearLayout clickMsgLayout;
    ImageView imageView;
    String packageName;
    String title;
    String message;
    String imageUrl;
    String dontShowAgainText;
    String closeText;
    String headerText;
    /**
     * Set from the radio button in onDontShowAgainClick and read by savePreference, so a close tap
     * before any box tap stores no id.
     */
    boolean dontShowAgainChecked = false;
    /**
     * Picks the title and image tap action: 2 opens the store page, 3 sends a share intent, 4
     * hides the link icon in onCreate; any other value just dismisses on tap.
     */
    int type;

    /**
     * Constructor. Text values equal to "-" hide the matching view.
     *
     * @param activity          is Activity
     * @param packageName       package opened on the market
     * @param message           main text
     * @param msgId             id of the message
     * @param title             clickable title text
     * @param type              2 opens the market, 3 shares the app, 4 hides the link icon
     * @param dontShowAgainText text of the don't show again button
     * @param closeText         text of the close button
     * @param headerText        header text
     * @param imageUrl          url of the image
     */
    public MessageDialog(Activity activity, String packageName, String message, int msgId, String title, int type, String dontShowAgainText, String closeText, String headerText, String imageUrl) {
        // onCreate calls equals("-") on every text argument, so none of them may be null.
        super(activity);
        this.activity = activity;
        this.packageName = packageName;
        this.message = message;
        this.msgId = msgId;
        this.title = title;
        this.type = type;
        this.dontShowAgainText = dontShowAgainText;
        this.closeText = closeText;
        this.headerText = headerText;
        this.imageUrl = imageUrl;
    }

    /**
     * savePreference used for saving don't show again preference.
     */
    private void savePreference() {

        // The same private preferences file that onDontShowAgainClick and RatingDialog write to.
        SharedPreferences sp = activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only a checked box records msgId; otherwise apply() commits an empty edit and any stored
        // id stays as it was.
        if (dontShowAgainChecked) {
            editor.putInt("msgIdFirstDownload", msgId);
        }
        editor.apply();
    }

    /**
     * onDontShowAgainClick saves checked status of don't show again button
     * and dismisses the dialog after a short delay.
     */
    public void onDontShowAgainClick(final View view) {
        // view must be a RadioButton; onClick passes dontShowAgainBox, which onCreate finds by the
        // same id.
        dontShowAgainChecked = ((RadioButton) view).isChecked();
        savePreference();

        // Handler() binds to the calling thread's Looper, so this must be called on a looper
        // thread such as the UI thread where clicks arrive; the dialog stays up 500 ms after the
        // tap.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler already runs on the thread it was created on; runOnUiThread then
                // runs the block at once if that is the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The flag is read again when the delay ends, so a second tap within the
                        // 500 ms decides whether dontShowAgainFirstDownload is set.
                        if (dontShowAgainChecked) {
                            SharedPreferences sp = activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("dontShowAgainFirstDownload", true);
                            editor.apply();
                        }
                        dismiss();
                    }
                });
            }
        }, 500);
    }

    /**
     * onClick method of class.
     *
     * @param v is View
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Saves msgId if the box was checked earlier, then dismisses with no delay.
            case R.id.close:
                savePreference();
                dismiss();
                break;
            // Image and title taps share one handler; the id is checked again below only to choose
            // the analytics event name.
            case R.id.image_url:
            case R.id.MsgTitle:
                if (type == 2) {
                    Toast.makeText(activity.getApplicationContext(), "Bize 5 yıldız verirseniz memnuniyet duyarız.", Toast.LENGTH_LONG).show();
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store activity off the back stack once it is left;
                    // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    Bundle bn = new Bundle();
                    bn.putBoolean("puanver", true);

                    if (v.getId() == R.id.MsgTitle) {
                        // MainActivity.instance and its analytics must be set here, or a
                        // NullPointerException follows.
                        MainActivity.instance.analytics.logEvent("ilk_indirme_puan_ver_tıklama", bn);
                    } else {
                        MainActivity.instance.analytics.logEvent("ilk_indirme_puan_ver_tıklama_img", bn);
                    }
                    // Marks the first-download prompt as done, the same key RatingDialog sets
                    // after its rate button.
                    SharedPreferences sp = activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("dontShowAgainFirstDownload", true);
                    editor.apply();
                } else if (type == 3) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The share text embeds packageName in an http store link; the system chooses
                    // the receiving app for text/plain.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Bu uygulamaya göz at! http://play.google.com/store/apps/details?id=" + packageName);
                    sendIntent.setType("text/plain");
                    activity.startActivity(sendIntent);
                }
                // Runs for every type, including those that take no action above.
                dismiss();
                break;
            case R.id.dontShowAgain:
                Bundle bn = new Bundle();
                // The event is logged before onDontShowAgainClick, whatever the box's new checked
                // state is.
                bn.putBoolean("puanverdim", true);
                MainActivity.instance.analytics.logEvent("ilk_indirme_puan_verdim", bn);
                onDontShowAgainClick(dontShowAgainBox);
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
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_dialog);

        // Initialize buttons and others.
        closeButton = findViewById(R.id.close);
        titleText = findViewById(R.id.MsgTitle);
        dontShowAgainBox = findViewById(R.id.dontShowAgain);
        clickMsgLayout = findViewById(R.id.clickMsg);
        imageView = findViewById(R.id.image_url);
        imageView.setClickable(true);
        imageView.setOnClickListener(this);
        // A "-" url hides the image; any other value is loaded with Picasso, where fit() scales it
        // to the view's measured size and centerCrop() crops the overflow.
        if (imageUrl.equals("-")) {
            imageView.setVisibility(View.GONE);
        } else {
            Picasso.get().load(imageUrl).fit().centerCrop().into(imageView);
        }

        if (type == 4) {
            findViewById(R.id.linkicon).setVisibility(View.GONE);
        }

        // Set on click listeners.
        clickMsgLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        messageText = findViewById(R.id.txtMain);
        if (dontShowAgainText.equals("-")) {
            dontShowAgainBox.setVisibility(View.GONE);
        } else {
            dontShowAgainBox.setText(dontShowAgainText);
        }
        if (closeText.equals("-")) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setText(closeText);
        }
        if (message.equals("-")) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(message);
        }

        // The header has no hide rule: with "-" the layout's own header text stays.
        if (!headerText.equals("-")) {
            ((TextView) findViewById(R.id.titleheader)).setText(headerText);
        }

        // Hiding the title also hides urllayout, which leaves the image as the only tap target for
        // types 2 and 3.
        if (title.equals("-")) {
            titleText.setVisibility(View.GONE);
            findViewById(R.id.urllayout).setVisibility(View.GONE);

        } else {
            titleText.setText(title);
        }

        // The button row disappears only when both of its texts are "-".
        if (dontShowAgainText.equals("-") && closeText.equals("-")) {
            findViewById(R.id.buttonlayout).setVisibility(View.GONE);
        }

        titleText.setOnClickListener(this);
        dontShowAgainBox.setOnClickListener(this);
        titleText.setClickable(true);
        clickMsgLayout.setOnClickListener(this);
    }
}
