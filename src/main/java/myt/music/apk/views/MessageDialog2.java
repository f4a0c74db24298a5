/*
 * Shows a configurable message dialog in which any text argument equal to "-" hides its view.
 * Tapping the title logs a click, then opens a URI, a store page or a share sheet according to
 * actionType, and dismisses. The close button logs a non-click, saves the dismiss preference and
 * dismisses. The radio saves its state and dismisses after 500 ms. isShare picks which of two
 * analytics event names both logging paths use, and the preferences go to the file named after
 * app_name.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import myt.music.apk.R;
import myt.music.apk.activities.MainActivity;

/**
 * Configured entirely through its constructor arguments; onCreate applies them to the shared
 * msg_dialog layout.
 */
public class MessageDialog2 extends Dialog implements
        View.OnClickListener {
    public TextView closeButton;
    public RadioButton dontShowCheckBox;
    public Activity activity;
    public TextView mainText;
    /**
     * A URI string when actionType is 1, and a package name for the store and share actions.
     */
    String packageId;
    String mainMessage;
    String titleText;
    /**
     * 1 opens packageId as a URI, 2 opens its store page, and any other value shares a store link
     * for it.
     */
    int actionType;
    String checkboxText;
    String closeText;
    String headerText;

    /**
     * Starts as true to match the radio, which onCreate shows as checked, so closing without
     * touching it saves true along with messageId.
     */
    boolean dontShowAgain = true, isShare=false;
    public int messageId = 0;

    TextView titleView;
    LinearLayout clickLayout;

    public MessageDialog2(Activity a, String packageId, String mainMessage, int messageId, String titleText, int actionType, String checkboxText, String closeText, String headerText, boolean isShare) {
        super(a);
        this.activity = a;
        this.packageId = packageId;
        this.mainMessage = mainMessage;
        this.messageId = messageId;
        this.titleText = titleText;
        this.actionType = actionType;
        this.checkboxText = checkboxText;
        this.closeText = closeText;
        this.headerText = headerText;
        this.isShare = isShare;
    }

    /**
     * Stores "dontShowAgain" every time but writes "msgId" only when the flag is true, so saving
     * false leaves the previous id in place. apply() writes asynchronously.
     */
    private void saveDismissPreference() {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean("dontShowAgain", dontShowAgain);
        if (dontShowAgain == true)
            editor.putInt("msgId", messageId);
        editor.apply();
    }

    /**
     * Called from a click on the UI thread, where new Handler() binds to the main Looper. The
     * dismiss therefore runs there after 500 ms, and runOnUiThread executes it at once.
     */
    public void onDontShowChanged(View view) {
        dontShowAgain = ((RadioButton) view).isChecked();
        saveDismissPreference();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dismiss();
                    }
                });
            }

        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing counts as "not clicked" in the same event that a title tap logs as clicked.
            case R.id.close:
                Bundle bundle;
                if (isShare) {
                    bundle = new Bundle();
                    bundle.putBoolean("tıkladı", false);
                    MainActivity.instance.analytics.logEvent("paylaş_indirme_50_linke_tıklama", bundle);
                }
                else {
                    bundle = new Bundle();
                    bundle.putBoolean("tıkladı", false);
                    MainActivity.instance.analytics.logEvent("giriş_mesaj_linke_tıklama", bundle);
                }
                // Saving comes before dismiss, so the current radio state is written even when the
                // user only closes the dialog.
                saveDismissPreference();
                dismiss();
                break;
            case R.id.dontShowAgain:
                onDontShowChanged(dontShowCheckBox);
                break;


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.msg_dialog);
        closeButton = findViewById(R.id.close);
        titleView = findViewById(R.id.MsgTitle);
        dontShowCheckBox = findViewById(R.id.dontShowAgain);
        // Starts checked and not clickable; setOnClickListener at the end of onCreate makes it
        // clickable again.
        dontShowCheckBox.setChecked(true);
        dontShowCheckBox.setClickable(false);

        clickLayout = findViewById(R.id.clickMsg);
        findViewById(R.id.image_url).setVisibility(View.GONE);
        clickLayout.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        mainText = findViewById(R.id.txtMain);
        // "-" acts as a sentinel for each text: the view is hidden instead of showing the literal
        // text. All four texts must be non-null, because equals is called on them.
        if (checkboxText.equals("-"))
            dontShowCheckBox.setVisibility(View.GONE);
        else
            dontShowCheckBox.setText(checkboxText);
        if (closeText.equals("-"))
            closeButton.setVisibility(View.GONE);
        else
            closeButton.setText(closeText);
        if (mainMessage.equals("-"))
            mainText.setVisibility(View.GONE);
        else
            mainText.setText(mainMessage);

        // The header is only replaced; with "-" the layout's own header text stays visible.
        if (!headerText.equals("-"))
            ((TextView) findViewById(R.id.titleheader)).setText(headerText);


        // Hiding the title also hides urllayout, which removes the only control that starts an
        // action.
        if (titleText.equals("-")) {
            titleView.setVisibility(View.GONE);
            findViewById(R.id.urllayout).setVisibility(View.GONE);
        } else
            titleView.setText(titleText);

        // The button row disappears only when both the radio and the close button are hidden;
        // otherwise it is forced visible.
        if (checkboxText.equals("-") && closeText.equals("-"))
            findViewById(R.id.buttonlayout).setVisibility(View.GONE);
        else
            findViewById(R.id.buttonlayout).setVisibility(View.VISIBLE);

        // The title acts as the link. It logs a click, performs the action chosen by actionType,
        // then dismisses without saving any preference.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                Bundle bundle;
                if (isShare) {
                    bundle = new Bundle();
                    bundle.putBoolean("tıkladı", true);
                    MainActivity.instance.analytics.logEvent("paylaş_indirme_50_linke_tıklama", bundle);
                }
                else {
                    bundle = new Bundle();
                    bundle.putBoolean("tıkladı", true);
                    MainActivity.instance.analytics.logEvent("giriş_mesaj_linke_tıklama", bundle);
                }
                if (actionType == 1) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(packageId));
                    activity.startActivity(intent);
                } else if (actionType == 2) {
                    Uri uri = Uri.parse("market://details?id=" + packageId);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + packageId)));
                    }
                } else {
                    // An extra event is logged only when the app shares its own package outside
                    // share mode.
                    if (packageId.equals(MainActivity.instance.getPackageName()) && !isShare) {
                        Bundle bundleX = new Bundle();
                        bundleX.putBoolean("paylaş", true);
                        MainActivity.instance.analytics.logEvent("giriş_mesajı_type3_paylaş", bundleX);
                    }
                    // ACTION_SEND with text/plain lets the user pick any app that accepts shared
                    // text.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "Bu uygulamaya göz at! http://play.google.com/store/apps/details?id=" + packageId);
                    intent.setType("text/plain");
                    activity.startActivity(intent);
                }
                dismiss();
            }
        });
        // View.setOnClickListener sets clickable to true, which overrides the setClickable(false)
        // above, so taps on the radio reach onClick.
        dontShowCheckBox.setOnClickListener(this);
        titleView.setClickable(true);
        clickLayout.setOnClickListener(this);


    }
}
