/*
 * Shows a dialog before a track plays, with an optional image, a title link and a close button
 * relabelled "play now". Tapping the title or image logs the tap, sets
 * MainActivity.fallbackEnabled to false, opens a URI, a store page or a share sheet according to
 * actionType, and dismisses without playing. The close button saves the preference, dismisses, and
 * on the UI thread stops the current playback, resets the previously playing row, marks the given
 * track as current, and then downloads or streams it depending on MainActivity.isAllowed. It
 * shares static state with MainActivity and DownloadViewHolder: currentPlayingHolder,
 * currentPlayerLayout, currentPosition and fallbackEnabled.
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
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import myt.music.apk.R;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.models.MediaItem;

/**
 * Reuses the msg_dialog layout, but its close button is turned into the control that starts
 * playback of the given track.
 */
public class PlayerDownloadDialog extends Dialog implements
        View.OnClickListener {
    public TextView closeButton;
    public RadioButton dontShowCheckBox;
    public Activity activity;
    public TextView mainText;
    /**
     * A URI string when actionType is 1, and a package name for the store and share actions.
     */
    String appId;
    String message;
    String title;
    int actionType;
    public int messageId = 0;

    /**
     * The row whose item is played when close is pressed; its icons and loading bar are updated
     * directly.
     */
    DownloadViewHolder track;
    String headerText;
    String imageUrl;

    /**
     * Starts false and changes only when the radio is tapped; it is saved only on the close path.
     */
    boolean dontShowAgain = false;

    TextView titleView;
    TextView headerView;
    LinearLayout clickLayout;
    ImageView imageView;

    public PlayerDownloadDialog(Activity a, String appId, String message, int messageId, String title, int actionType, DownloadViewHolder track, String headerText, String imageUrl) {
        super(a);
        this.activity = a;
        this.appId = appId;
        this.message = message;
        this.messageId = messageId;
        this.title = title;
        this.actionType = actionType;
        this.track = track;
        this.headerText = headerText;
        this.imageUrl = imageUrl;
    }

    /**
     * Writes "dontShowAgainPlayer" and sets MainActivity.fallbackEnabled to its inverse, so opting
     * out leaves fallback off. "msgIdPlayer" is written only when the flag is true.
     */
    private void savePlayerPreference() {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean("dontShowAgainPlayer", dontShowAgain);
        MainActivity.fallbackEnabled = !dontShowAgain;
        if (dontShowAgain == true)
            editor.putInt("msgIdPlayer", messageId);
        editor.apply();
    }

    /**
     * Only records the radio state; nothing is saved until close is pressed.
     */
    public void onDontShowChanged(View view) {
        dontShowAgain = ((RadioButton) view).isChecked();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The image and the title share one action and differ only in the event name logged.
            case R.id.image_url:
            case R.id.MsgTitle:
                Bundle bundle;
                if (v.getId() == R.id.MsgTitle) {
                    bundle = new Bundle();
                    bundle.putBoolean("tıkladı", true);
                    MainActivity.instance.analytics.logEvent("player_download_dialog_link_tıklama", bundle);

                }
                else
                {
                    bundle = new Bundle();
                    bundle.putBoolean("tıkladı", true);
                    MainActivity.instance.analytics.logEvent("player_download_dialog_link_tıklama_img", bundle);
                }
                // The link path turns fallback off for this session without writing any
                // preference.
                MainActivity.fallbackEnabled = false;
                if (actionType == 1) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appId));
                    activity.startActivity(intent);
                } else if (actionType == 2) {
                    Uri uri = Uri.parse("market://details?id=" + appId);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
                    }
                } else {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "Bu uygulamaya göz at! http://play.google.com/store/apps/details?id=" + appId);
                    intent.setType("text/plain");
                    activity.startActivity(intent);
                }
                dismiss();
                break;
            // Saves the preference and dismisses first, then does all player work on the UI
            // thread.
            case R.id.close:
                savePlayerPreference();
                dismiss();
                MainActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The old playback is hidden and stopped before the new track is set up.
                        MainActivity.instance.playerView.setVisibility(View.GONE);
                        MainActivity.instance.exoPlayer.stop();
                        track.mp3Play.setVisibility(View.INVISIBLE);
                        track.playLoadingBar.setVisibility(View.VISIBLE);
                        // With playWhenReady set to true, ExoPlayer starts playing as soon as the
                        // next media is prepared.
                        MainActivity.instance.exoPlayer.setPlayWhenReady(true);
                        track.item.playing = true;
                        // Clears the previous row's playing state and icons. This must happen
                        // before currentPosition is overwritten below, because the previous item
                        // is found through that index.
                        if (MainActivity.currentPlayerLayout != null
                                && MainActivity.currentPlayingHolder != null) {
                            ((MediaItem) MainActivity.instance.videoAdapter.items
                                    .get(DownloadViewHolder.currentPosition)).playing = false;
                            MainActivity.instance.refreshAdapter();
                            ((View) MainActivity.currentPlayerLayout
                                    .findViewById(R.id.play_loading_bar))
                                    .setVisibility(View.INVISIBLE);
                            ((View) MainActivity.currentPlayerLayout
                                    .findViewById(R.id.mp3_stop))
                                    .setVisibility(View.INVISIBLE);
                            ((View) MainActivity.currentPlayerLayout
                                    .findViewById(R.id.mp3_play))
                                    .setVisibility(View.VISIBLE);
                            ((View) MainActivity.currentPlayerLayout
                                    .findViewById(R.id.listen_percent))
                                    .setVisibility(View.GONE);
                        }
                        // From here on, the given track becomes the current holder, position and
                        // layout that the next switch will reset.
                        MainActivity.currentPlayingHolder = track;
                        // index is narrowed to int and used as the position, so it must fit in
                        // an int.
                        DownloadViewHolder.currentPosition = (int) track.item.index;
                        MainActivity.currentPlayerLayout = track.listenLayout;

                        // When allowed, playback goes through startDownload(item, 1, false);
                        // otherwise the loading bar is swapped for the stop icon and the item is
                        // streamed by its videoId.
                        if (MainActivity.isAllowed) {
                            track.startDownload(track.item, 1, false);
                        } else {
                            track.playLoadingBar.setVisibility(View.INVISIBLE);
                            track.mp3Stop.setVisibility(View.VISIBLE);
                            MainActivity.instance
                                    .playStream(track.item, track.item.videoId);
                        }
                    }
                });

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

        // The close control is relabelled, and clicking it plays the track.
        closeButton.setText(R.string.play_now);

        titleView = findViewById(R.id.MsgTitle);
        dontShowCheckBox = findViewById(R.id.dontShowAgain);

        clickLayout = findViewById(R.id.clickMsg);
        clickLayout.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        mainText = findViewById(R.id.txtMain);
        // Concatenating with "" turns a null message into the text "null" instead of failing.
        mainText.setText("" + message);

        headerView = findViewById(R.id.titleheader);
        headerView.setText(headerText);

        imageView = findViewById(R.id.image_url);
        imageView.setClickable(true);
        imageView.setOnClickListener(this);

        // imageUrl must be non-null. "-" hides the image, and any other value is loaded by
        // Picasso.
        if (imageUrl.equals("-"))
            imageView.setVisibility(View.GONE);
        else {
            // fit() waits until the view has been measured, then resizes the image to the view's
            // bounds, and centerCrop fills those bounds by cropping the overflow.
            Picasso.get()
                    .load(imageUrl)
                    .fit()
                    .centerCrop()
                    .into(imageView);

        }

        // The title and the image go through the same onClick case, while the radio only records
        // its state there.
        titleView.setOnClickListener(this);
        dontShowCheckBox.setOnClickListener(this);
        titleView.setText(title);
        titleView.setClickable(true);
        clickLayout.setOnClickListener(this);


    }
}
