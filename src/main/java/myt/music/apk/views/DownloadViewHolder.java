/*
 * Drives one row of the media list: it binds a MediaItem to its views and turns taps into MP3 or
 * MP4 downloads, in-app playback, a muted video preview and store or link redirects. A download or
 * play tap calls startDownload, which posts to the settings server and stores the reply in the
 * static Hashler. It then hands a known URL to MainActivity, enqueues a system download, or calls
 * fetchAndPlay, which polls a conversion server through a chain of up to three fetch attempts. The
 * steps share state through the MediaItem flags (downloading, converting, playing, finished) and
 * static MainActivity fields, and most of them end with refreshAdapter.
 */
package myt.music.apk.views;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.Random;

import myt.music.apk.R;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.activities.VideoPlayerActivity;
import myt.music.apk.constants.Constants;
import myt.music.apk.helpers.RequestBuilder;
import myt.music.apk.models.Hashler;
import myt.music.apk.models.LanguageResponse;
import myt.music.apk.models.MediaItem;
import myt.music.apk.models.videoItemClasses.Url;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Registers itself as the click listener for its tappable child views, so a single onClick
 * dispatches on the view id. Most work is delegated to MainActivity.instance, which every method
 * here expects to be set.
 */
public class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static String TAG = "DownloadVH";
    /**
     * Static and shared by all holders: the list index of the row that last started MP3 playback.
     * The play handlers use it to clear the previous row's flags before claiming playback for
     * their own row.
     */
    public static int currentPosition;
    private Context context;
    /**
     * Static settings object shared by every holder. startDownload replaces it whenever a settings
     * reply parses, and fetchAndPlay reads its site and hash fields. It stays null until the first
     * reply has been parsed.
     */
    public static Hashler hashler;
    public final ImageView songImage;
    public final TextView songName;
    public final TextView duration;
    public final LinearLayout mp3Layout;
    public final LinearLayout mp4Layout;
    public TextView mp3Play;
    public YouTubePlayerView videoPlayer;
    public ImageView playIconLeftCorner;
    public ProgressBar downLoadingBar;
    public ProgressBar mp4LoadingBar;
    public ProgressBar playLoadingBar;
    public LinearLayout mp3Container;
    public ImageView tickMp3;
    public ImageView tickMp4;
    public TextView mp3Percent;
    public TextView mp4Percent;
    public TextView listenPercent;
    public TextView mp3Stop;
    public RelativeLayout listenLayout;
    public LinearLayout downCard;
    public LinearLayout tvForward;
    public LinearLayout lnForward;
    public RelativeLayout downloadedPlayMp3;
    public RelativeLayout downloadedPlayMp4;
    public ImageView cancelMp3;
    public ImageView cancelMp4;
    public RelativeLayout videoLoadingProgress;
    public LinearLayout showRelatedLayout;
    /**
     * Assigned in bind. The async callbacks compare it with the item they captured, so a holder
     * that has since been rebound to another row does not get its views overwritten.
     */
    public MediaItem item;
    public SwipeRevealLayout swipeLayout;
    /**
     * Tooltip anchored to the progress card, with a Turkish message saying the download has
     * started and can be followed there.
     */
    public Tooltip tooltip;
    /**
     * Alias of this, so the anonymous callbacks can pass the holder to MainActivity and read its
     * current item.
     */
    private final DownloadViewHolder self;

    /**
     * Returns the shared static value, which is null until startDownload has parsed a settings
     * reply. fetchAndPlay dereferences it without a check.
     */
    public static Hashler getHashler() {
        return hashler;
    }


    /**
     * Builds a dialog with a single OK button. The permission is requested only from that button,
     * so dismissing the dialog any other way leaves the row unchanged, and the user has to tap the
     * download button again.
     */
    private void showPermissionDialog(String title, String message, String permission, int code, DownloadViewHolder holder, boolean isMp3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, code, holder, isMp3);
                    }
                });

        builder.create().show();
    }

    /**
     * Called from the OkHttp worker thread in startDownload. The new value replaces the settings
     * for all holders at once.
     */
    public static void setHashler(Hashler hashler) {
        DownloadViewHolder.hashler = hashler;
    }

    // Check for WRITE_EXTERNAL_STORAGE permission
    private boolean hasStoragePermission() {
        // Guards both download buttons. The MP3 play button does not check it.
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Stays null until the first preview tap has initialized the view's player and the player has
     * reported ready. Later taps reuse this instance instead of initializing again.
     */
    YouTubePlayer youTubePlayer;
    /**
     * Set in onReady to the listener that drives the preview state handling.
     */
    YouTubePlayerListener youTubePlayerListener;

    /**
     * Looks up every child view once and wires the listeners. The swipe and click handlers read
     * item, so bind has to run before any user interaction reaches this holder.
     */
    public DownloadViewHolder(Context context, @NonNull View itemView, Activity mAcivity) {
        super(itemView);

        this.context = context;
        this.songImage = itemView.findViewById(R.id.songImage);
        this.songImage.setOnClickListener(this);
        this.songName = itemView.findViewById(R.id.songName);
        // Loads the font from assets every time a holder is created. This needs
        // MainActivity.instance already, even though a null check on it appears further down.
        songName.setTypeface(Typeface.createFromAsset(MainActivity.instance.getAssets(), "fonts/calibri.ttf"));
        this.duration = itemView.findViewById(R.id.duration);
        this.mp3Layout = itemView.findViewById(R.id.mp3);
        this.mp4Layout = itemView.findViewById(R.id.mp4);
        this.mp3Play = itemView.findViewById(R.id.mp3_play);
        this.videoPlayer = itemView.findViewById(R.id.video_player);
        this.playIconLeftCorner = itemView.findViewById(R.id.play_icon_left_corner);
        this.downLoadingBar = itemView.findViewById(R.id.down_loading_bar);
        this.mp4LoadingBar = itemView.findViewById(R.id.mp4_loading_bar);
        this.playLoadingBar = itemView.findViewById(R.id.play_loading_bar);
        // Uses the same R.id.mp3 as mp3Layout, so both fields point at one view and the listener
        // set on it later is simply set again.
        this.mp3Container = itemView.findViewById(R.id.mp3);
        this.tickMp3 = itemView.findViewById(R.id.tickmp3);
        this.tickMp4 = itemView.findViewById(R.id.tickmp4);
        this.mp3Percent = itemView.findViewById(R.id.mp3_percent);
        this.mp4Percent = itemView.findViewById(R.id.mp4_percent);
        this.listenPercent = itemView.findViewById(R.id.listen_percent);
        this.mp3Stop = itemView.findViewById(R.id.mp3_stop);
        this.listenLayout = itemView.findViewById(R.id.listen_RLT);
        this.downCard = itemView.findViewById(R.id.downCard);
        this.tvForward = itemView.findViewById(R.id.tv_Forward);
        this.lnForward = itemView.findViewById(R.id.ln_forward);
        this.downloadedPlayMp3 = itemView.findViewById(R.id.downloadedPlayMp3);
        this.downloadedPlayMp4 = itemView.findViewById(R.id.downloadedPlayMp4);
        downloadedPlayMp4.setOnClickListener(this);
        downloadedPlayMp3.setOnClickListener(this);
        this.cancelMp3 = itemView.findViewById(R.id.cancel_mp3);
        this.cancelMp4 = itemView.findViewById(R.id.cancel_mp4);
        cancelMp3.setOnClickListener(this);
        cancelMp4.setOnClickListener(this);
        this.videoLoadingProgress = itemView.findViewById(R.id.video_loading_progress);
        this.showRelatedLayout = itemView.findViewById(R.id.showRelatedLayout);
        this.tooltip = new Tooltip(downCard, "İndirme başladı. İlerlemeyi buradan takip edebilirsiniz.");
        this.swipeLayout = itemView.findViewById(R.id.swipeRevealLayout);
        // Swiping by drag is locked for every row here. The listener below only mirrors the open
        // or closed state into the item.
        swipeLayout.setLockDrag(true);
        swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onSlide(SwipeRevealLayout swipeRevealLayout, float v) {
            }

            @Override
            public void onClosed(SwipeRevealLayout swipeRevealLayout) {
                // Keeps the model in step with the view, so a rebind can tell whether this row's
                // swipe was left open.
                item.swipeOpen = false;
            }

            @Override
            public void onOpened(SwipeRevealLayout swipeRevealLayout) {
                item.swipeOpen = true;
                // Asks MainActivity to refresh the visible holders, passing this row's index. The
                // index is stored as a non-int type on the item and is truncated by the cast.
                MainActivity.instance.refreshVisibleHolders((int) item.index);
            }
        });

        // setClipToOutline exists only from API 21, so older devices keep their default clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemView.findViewById(R.id.card_view1).setClipToOutline(false);
            itemView.findViewById(R.id.card_view2).setClipToOutline(false);
            itemView.findViewById(R.id.card_view3).setClipToOutline(false);
            itemView.findViewById(R.id.card_view5).setClipToOutline(false);
        }

        if (MainActivity.instance != null) {
            // Registers the embedded player view as a lifecycle observer of the activity, so the
            // video player follows the activity's lifecycle events.
            MainActivity.instance.getLifecycle().addObserver(videoPlayer);

        }
        tvForward.setOnClickListener(this);
        this.mp3Stop.setOnClickListener(this);
        itemView.setOnClickListener(this);
        mp3Layout.setOnClickListener(this);
        mp4Layout.setOnClickListener(this);
        mp3Container.setOnClickListener(this);
        mp3Play.setOnClickListener(this);
        showRelatedLayout.setOnClickListener(this);

        // When isAllowed is false, the second card and the corner play icon are removed from the
        // layout for this row.
        if (!MainActivity.isAllowed) {
            itemView.findViewById(R.id.card_view2).setVisibility(View.GONE);
            playIconLeftCorner.setVisibility(View.GONE);
        }
        // The corner play icon keeps its current visibility only on Marshmallow or later with
        // isRiskyAllowed false, which is the same condition the songImage tap requires before it
        // shows a preview. In every other case the icon is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !MainActivity.isRiskyAllowed) {

        } else {
            playIconLeftCorner.setVisibility(View.GONE);
        }
        self = this;
        // Reads the view type while the holder is still being constructed. A positive type keeps
        // the holder out of recycling, and any other value allows reuse.
        if (getItemViewType() > 0) {
            setIsRecyclable(false);
        } else {
            setIsRecyclable(true);
        }

    }

    /**
     * Records the requesting holder and format on MainActivity.instance before asking, so the
     * activity side can tell which row and which format the permission is for. The request code is
     * passed through unchanged. A failure to request shows a long toast that points the user to
     * settings.
     */
    public void requestPermission(String permission, int code, DownloadViewHolder holder, boolean isMp3) {

        try {
            MainActivity.instance.currentHolder = holder;
            MainActivity.instance.isMp3Mode = isMp3;
            ActivityCompat.requestPermissions(MainActivity.instance,
                    new String[]{permission},
                    code);
        } catch (Exception e) {
            Toast.makeText(context, MainActivity.instance.getString(R.string.permissionsettings), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Fills the row from the item. Views are changed only for the cases handled here, and nothing
     * already set is reset.
     */
    public void bind(MediaItem item) {
        if (!MainActivity.isAllowed) {
            // Repeats the drag lock from the constructor for rows bound while isAllowed is false.
            swipeLayout.setLockDrag(true);
        }
        this.item = item;
        // Decodes HTML entities twice, so doubly escaped titles come out plain. For example, "Rock
        // &amp;amp; Roll" becomes "Rock &amp; Roll" after the inner pass and "Rock & Roll" after
        // the outer one.
        songName.setText(Html.fromHtml(Html.fromHtml(item.title).toString()));
        // A non-null type marks a promoted row. Its duration and download card are hidden, and a
        // forward button shows the item's buttonText instead. A tap on that button is handled
        // under tv_Forward in onClick.
        if (item.type != null) {
            itemView.findViewById(R.id.song_pic_vid).setVisibility(View.VISIBLE);
            duration.setVisibility(View.GONE);
            downCard.setVisibility(View.GONE);
            lnForward.setVisibility(View.VISIBLE);
            TextView tvForwardText = tvForward.findViewById(R.id.tv_ForwardText);
            tvForwardText.setText(item.buttonText);
            // Repeats the outer null check and locks swiping. The type "1" branch adds nothing
            // here; that type is told apart only when the forward button is tapped.
            if (item.type != null) {
                swipeLayout.setLockDrag(true);
                if (item.type.equals("1")) {

                }
            }

        } else {
            // Ordinary rows show the preformatted duration string. The same string's length later
            // picks the error message in fetchAndPlay.
            duration.setText(item.displayDuration);
        }
        // The real thumbnail is loaded only when isRiskyAllowed is false. Otherwise the image is a
        // tinted logo with 30 px padding on each side, fitted to the centre.
        if (!MainActivity.isRiskyAllowed) {
            Picasso.get().load(item.thumbnail).into(songImage);
        } else {
            songImage.setImageResource(R.drawable.logosmall);
            songImage.setPadding(30, 30, 30, 30);
            songImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            songImage.setBackgroundColor(0xffe5e1e0);
            songImage.setColorFilter(0xbb979596);
        }
    }

    /**
     * Entry point for downloads and playback. A mode of 0 comes from the MP3 and MP4 download
     * buttons, and a mode of 1 comes from the play buttons; isMp4 picks the format. The method
     * posts the package name and two pass keys to the settings server, then branches on the reply.
     */
    public void startDownload(MediaItem item, int mode, boolean isMp4) {

        // The URL and keys are read from MainActivity.instance on each call, so a retry scheduled
        // after syncLanguage sends whatever values the activity holds at that moment.
        String downloadUrl = MainActivity.instance.downloadUrl;
        String videoId = item.videoId;
        String videoTitle = item.title;

        JsonObject request = new JsonObject();
        request.addProperty("PackageSHA2048key", MainActivity.instance.getApplicationContext().getPackageName());
        request.addProperty("Primerdifpass1", MainActivity.instance.firstPassKey);
        // Concatenating with an empty string turns the key into its string form, whatever its
        // field type is.
        request.addProperty("Secpass2key", "" + MainActivity.instance.secondPassKey);

        Request okHttpRequest = RequestBuilder.buildRequestWithAgent(
                downloadUrl,
                RequestBody.create(Constants.JSON_MEDIA_TYPE, request.toString()),
                Constants.METHOD.POST);

        // OkHttp calls both callbacks on a worker thread. Views and snackbars are therefore
        // touched only inside runOnUiThread blocks, while the item flags are changed directly.
        MainActivity.instance.httpClient.newCall(okHttpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A timeout shows a message chosen by what the tap was for: video download, MP3
                // download or MP3 playback. Any other failure shows one general message that asks
                // the user to retry in five minutes. Both branches clear the flags so the row can
                // be tapped again.
                if (e.getCause() != null && e.getCause() instanceof SocketTimeoutException) {
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isMp4) {
                                MainActivity.instance.showSnackbar("Video indirme işlemi başlatılamadı. İnternet bağlantınız zayıf. Daha sonra tekrar deneyebilirsiniz.");
                            } else if (item.isMp3Download) {
                                MainActivity.instance.showSnackbar("MP3 indirme işlemi başlatılamadı. İnternet bağlantınız zayıf. Daha sonra tekrar deneyebilirsiniz.");
                            } else if (item.playing) {
                                MainActivity.instance.showSnackbar("MP3 çalma işlemi başlatılamadı. İnternet bağlantınız zayıf. Daha sonra tekrar deneyebilirsiniz.");
                            }
                            item.downloading = false;
                            if (item.playing) {
                                item.playing = false;
                            }
                            item.converting = false;
                            MainActivity.instance.refreshAdapter();
                        }
                    });

                } else {
                    if (item.playing) {
                        item.playing = false;
                    }
                    item.downloading = false;
                    item.converting = false;
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            MainActivity.instance.showSnackbar("Bir hata oluştu. İnternet bağlantınız zayıf ya da indirme sunucularında geçici bir problem bulunmaktadır. 5 dakika sonra tekrar deneyiniz.");
                            MainActivity.instance.refreshAdapter();
                        }
                    });

                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Outcomes: a reply that cannot be read sets both flags, a reply that fails to
                // parse sets only showError, and a reply that is too short sets only valid to
                // false. A reply that parses, or any reply while isAllowed is false, leaves valid
                // true and showError false.
                boolean valid = true;
                boolean showError = false;
                try {
                    if (MainActivity.isAllowed) {
                        final String resp = response.body().string();
                        Gson gson = new Gson();
                        // Replies shorter than 20 characters are treated as invalid settings
                        // rather than parsed. For example, an empty body or "{}" (2 characters)
                        // leads to the syncLanguage branch below.
                        if (resp.length() < 20) {
                            valid = false;
                        } else {
                            try {
                                setHashler(gson.fromJson(resp, Hashler.class));
                            } catch (Exception e) {
                                showError = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    valid = false;
                    showError = true;
                }
                // Not-allowed downloads never read the reply; closing it frees the connection.
                response.close();
                // showError is checked first, so a reply that was both unreadable and invalid is
                // retried here and does not reload the settings. The same arguments are sent again
                // after 3000 ms on the main looper, and this repeats for as long as the replies
                // keep failing.
                if (showError) {
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.instance.showSnackbar(MainActivity.instance.getString(R.string.errorunkown));
                        }
                    });
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownload(item, mode, isMp4);
                        }
                    }, 3000);

                } else if (valid) {
                    // A reply that did not parse is only retried (above); the download needs parsed settings.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // With isAllowed set, an MP4 request always goes through fetchAndPlay,
                            // even when an MP4 URL is already known. An MP3 request with a URL
                            // left from an earlier fetch skips conversion and downloads at once;
                            // mode 0 tells startMp3Download that this is a download rather than
                            // playback. Without a known URL the request goes to fetchAndPlay.
                            if (MainActivity.isAllowed) {
                                if (isMp4 && item.mp4Url != null && !item.mp4Url.equals("")) {
                                    // canRetry is false when a fresh fetch is made for MP4 and
                                    // true for the direct MP3 download. MainActivity reads it;
                                    // nothing in this class does.
                                    item.canRetry = false;
                                    fetchAndPlay(item, false, mode, isMp4, false, false);
                                } else if (item.mp3Url != null && !item.mp3Url.equals("")) {
                                    item.canRetry = true;
                                    MainActivity.instance.startMp3Download(item, self, mode == 0);
                                } else {
                                    fetchAndPlay(item, false, mode, isMp4, false, false);
                                }
                            } else {
                                // Rows where isAllowed is false skip conversion entirely. The row
                                // is marked done at once, and the system DownloadManager fetches
                                // the file and shows a notification when it completes.
                                try {
                                    MainActivity.instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            item.downloading = false;
                                            // A single space is enough to make the non-empty
                                            // checks in onClick treat the MP3 as present, so the
                                            // row's downloaded-play button becomes usable.
                                            item.mp3Path = " ";
                                            tickMp3.setVisibility(View.VISIBLE);
                                            downLoadingBar.setVisibility(View.INVISIBLE);
                                            mp3Percent.setVisibility(View.GONE);
                                        }
                                    });
                                    // For these rows videoId has to hold an http or https URL.
                                    // DownloadManager.Request rejects other schemes with an
                                    // exception, which lands in the catch below and resets the
                                    // row. The file is named after the title, with ".mp3" added,
                                    // in the public Music directory.
                                    Uri songUri = Uri.parse(videoId);
                                    DownloadManager.Request request = new DownloadManager.Request(songUri);
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, videoTitle + ".mp3");
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    DownloadManager manager = (DownloadManager) MainActivity.instance.getSystemService(Context.DOWNLOAD_SERVICE);
                                    manager.enqueue(request);
                                } catch (Exception e) {
                                    item.downloading = false;
                                    if (item.playing) {
                                        item.playing = false;
                                    }
                                    item.converting = false;
                                    MainActivity.instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainActivity.instance.refreshAdapter();
                                        }
                                    });
                                    e.toString();

                                }

                            }
                        }

                    }).start();
                } else {
                    // Reload the server settings; syncLanguage retries the download afterwards
                    syncLanguage(item, mode, isMp4);
                }


            }
        });
    }

    /**
     * Asks a conversion server for stream URLs and falls back along a fixed chain. The first call
     * uses the main site with the main hash, the second the spare site with the main hash, and the
     * third the spare site with the backup hash. A failure on the third attempt ends with a
     * snackbar. backup is false only on the first call and suppresses the "converting for the
     * first time" snackbar on all later calls.
     */
    public void fetchAndPlay(final MediaItem item, boolean backup, int mode, boolean isMp4, boolean isYedek, boolean isSpare) {
        // The settings can switch MP4 off with the value "0". In that case the row is reset and a
        // message is shown, and no request is made.
        if (isMp4 && hashler.mp4_acik.equals("0")) {
            item.downloading = false;
            item.converting = false;
            MainActivity.instance.runOnUiThread(new Runnable() {
                public void run() {
                    MainActivity.instance.showSnackbar(MainActivity.instance.getString(R.string.mp4_not_available));
                    MainActivity.instance.refreshAdapter();
                }
            });

        } else {
            long durationSeconds = MainActivity.parseDurationMillis(this.item.duration) / 1000;
            JsonObject request = new JsonObject();

            // The JSON body carries the video id, but the server also receives it, with the hash,
            // in the query string built below.
            request.addProperty("searchKey", item.videoId);
            String url;
            Request okHttpRequest;

            String type_string = "";

            String arabulpass = "";
            String fetchSiteUrl = "";
            // isYedek picks the backup hash and isSpare picks the spare site. The two are chosen
            // separately, which is what lets the chain try the spare site with the main hash
            // before switching hashes.
            if (isYedek) {
                arabulpass = getHashler().hash_yedek;
            } else {
                arabulpass = getHashler().hash;
            }

            if (isMp4) {
                if (isSpare) {
                    fetchSiteUrl = getHashler().site_mp4_yedek;
                } else {
                    fetchSiteUrl = getHashler().site_mp4;
                    // The "&type=mp4" parameter is added only for the main MP4 site. The spare MP4
                    // site gets the same query without it.
                    type_string = "&type=mp4";
                }
            } else {
                if (isSpare) {
                    fetchSiteUrl = getHashler().site_yedek;
                } else {
                    fetchSiteUrl = getHashler().site;
                }
            }


            // The final shape is the site value, then "fetch?v=", the video id, "&" and the hash,
            // plus the type parameter when it applies. The site value therefore has to end with a
            // slash, and the hash has to be ready-made query text.
            url = (fetchSiteUrl + "fetch?v=" + item.videoId + "&" + arabulpass + type_string);
            okHttpRequest = RequestBuilder.buildRequestWithAgent(
                    url,
                    RequestBody.create(Constants.JSON_MEDIA_TYPE, request.toString()),
                    Constants.METHOD.GET);

            MainActivity.instance.httpClient.newCall(okHttpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    // Both flags set means this was the third and last attempt: the row is reset,
                    // a "servers busy" snackbar appears and an error event is logged. A failure on
                    // the main site moves on to the spare site with the main hash, and a failure
                    // on the spare site moves on to the backup hash.
                    if (isYedek && isSpare) {
                        item.downloading = false;
                        if (item.playing) {
                            item.playing = false;
                        }
                        item.converting = false;
                        MainActivity.instance.runOnUiThread(new Runnable() {
                            public void run() {
                                MainActivity.instance.showSnackbar("İndirme sunucularımızda geçici bir yoğunluk var. Lütfen daha sonra tekrar deneyiniz.");
                                MainActivity.instance.refreshAdapter();
                            }
                        });
                        Bundle info = new Bundle();
                        info.putBoolean("hata", true);
                        if (isMp4) {
                            MainActivity.instance.analytics.logEvent("mp4_recordmp3_hata", info);
                        } else if (mode == 0) {
                            MainActivity.instance.analytics.logEvent("mp3_recordmp3_hata", info);
                        } else {
                            MainActivity.instance.analytics.logEvent("mp3_çal_recordmp3_hata", info);
                        }
                    } else if (!isSpare) {
                        fetchAndPlay(item, true, mode, isMp4, false, true);
                        Bundle info = new Bundle();
                        info.putBoolean("hata", true);
                        if (isMp4) {
                            MainActivity.instance.analytics.logEvent("mp4_ytdwnldr_hata", info);
                        } else if (mode == 0) {
                            MainActivity.instance.analytics.logEvent("mp3_ytdwnldr_hata", info);
                        } else {
                            MainActivity.instance.analytics.logEvent("mp3_çal_ytdwnldr_hata", info);
                        }
                    } else {
                        fetchAndPlay(item, true, mode, isMp4, true, true);
                        Bundle info = new Bundle();
                        info.putBoolean("hata", true);
                        if (isMp4) {
                            MainActivity.instance.analytics.logEvent("mp4_recordmp3_hata", info);
                        } else if (mode == 0) {
                            MainActivity.instance.analytics.logEvent("mp3_recordmp3_hata", info);
                        } else {
                            MainActivity.instance.analytics.logEvent("mp3_çal_recordmp3_hata", info);
                        }
                    }

                }

                @Override
                public void onResponse(Call call, Response response) {
                    boolean valid = true;
                    Url url = new Url();
                    try {

                        String resp = response.body().string();

                        Gson gson = new Gson();
                        // Gson returns null for an empty body. Throwing here sends that case into
                        // the same fallback chain as a malformed reply.
                        url = gson.fromJson(resp, Url.class);
                        if (url == null) {
                            throw new Exception();
                        }


                    } catch (Exception e) {
                        valid = false;

                        if (isYedek && isSpare) {
                            item.downloading = false;
                            if (item.playing) {
                                item.playing = false;
                            }
                            item.converting = false;
                            MainActivity.instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    MainActivity.instance.showSnackbar("İndirme sunucularımızda geçici bir yoğunluk var. Lütfen daha sonra tekrar deneyiniz.");
                                    MainActivity.instance.refreshAdapter();
                                }
                            });
                            Bundle info = new Bundle();
                            info.putBoolean("hata", true);
                            if (isMp4) {
                                MainActivity.instance.analytics.logEvent("mp4_recordmp3_hata", info);
                            } else if (mode == 0) {
                                MainActivity.instance.analytics.logEvent("mp3_recordmp3_hata", info);
                            } else {
                                MainActivity.instance.analytics.logEvent("mp3_çal_recordmp3_hata", info);
                            }
                        } else if (!isSpare) {
                            fetchAndPlay(item, true, mode, isMp4, false, true);
                            Bundle info = new Bundle();
                            info.putBoolean("hata", true);
                            if (isMp4) {
                                MainActivity.instance.analytics.logEvent("mp4_ytdwnldr_hata", info);
                            } else if (mode == 0) {
                                MainActivity.instance.analytics.logEvent("mp3_ytdwnldr_hata", info);
                            } else {
                                MainActivity.instance.analytics.logEvent("mp3_çal_ytdwnldr_hata", info);
                            }
                        } else {
                            fetchAndPlay(item, true, mode, isMp4, true, true);
                            Bundle info = new Bundle();
                            info.putBoolean("hata", true);
                            if (isMp4) {
                                MainActivity.instance.analytics.logEvent("mp4_recordmp3_hata", info);
                            } else if (mode == 0) {
                                MainActivity.instance.analytics.logEvent("mp3_recordmp3_hata", info);
                            } else {
                                MainActivity.instance.analytics.logEvent("mp3_çal_recordmp3_hata", info);
                            }
                        }

                    }
                    if (valid) {
                        // A reply whose status is "error" also walks the chain. On the last
                        // attempt, the message depends on the length of displayDuration: "4:35" (4
                        // characters) or "59:59" (5) gives the temporary-error text, while
                        // "1:00:00" (7) gives the onehourmore string.
                        if (url.status.equals("error")) {
                            if (isYedek && isSpare) {
                                item.downloading = false;
                                if (item.playing) {
                                    item.playing = false;
                                }
                                item.converting = false;
                                MainActivity.instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (item.displayDuration.length() < 6) {
                                            MainActivity.instance.showSnackbar("İndirme sunucularında geçici bir hata bulunmaktadır. Daha sonra tekrar deneyiniz.");
                                        } else {
                                            MainActivity.instance.showSnackbar(MainActivity.instance.getString(R.string.onehourmore));
                                        }

                                        MainActivity.instance.refreshAdapter();
                                    }
                                });

                                Bundle info = new Bundle();
                                info.putBoolean("hata", true);
                                if (isMp4) {
                                    MainActivity.instance.analytics.logEvent("mp4_recordmp3_hata", info);
                                } else if (mode == 0) {
                                    MainActivity.instance.analytics.logEvent("mp3_recordmp3_hata", info);
                                } else {
                                    MainActivity.instance.analytics.logEvent("mp3_çal_recordmp3_hata", info);
                                }
                            } else if (!isSpare) {
                                fetchAndPlay(item, true, mode, isMp4, false, true);
                                Bundle info = new Bundle();
                                info.putBoolean("hata", true);
                                if (isMp4) {
                                    MainActivity.instance.analytics.logEvent("mp4_ytdwnldr_hata", info);
                                } else if (mode == 0) {
                                    MainActivity.instance.analytics.logEvent("mp3_ytdwnldr_hata", info);
                                } else {
                                    MainActivity.instance.analytics.logEvent("mp3_çal_ytdwnldr_hata", info);
                                }
                            } else {
                                fetchAndPlay(item, true, mode, isMp4, true, true);
                                Bundle info = new Bundle();
                                info.putBoolean("hata", true);
                                if (isMp4) {
                                    MainActivity.instance.analytics.logEvent("mp4_recordmp3_hata", info);
                                } else if (mode == 0) {
                                    MainActivity.instance.analytics.logEvent("mp3_recordmp3_hata", info);
                                } else {
                                    MainActivity.instance.analytics.logEvent("mp3_çal_recordmp3_hata", info);
                                }
                            }

                        } else {
                            // Copied into a final local so the worker thread and the ticker below
                            // can capture it.
                            final Url url1 = url;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // ready means the server already has both files. The URLs are
                                    // stored and the work is handed to MainActivity, so no polling
                                    // happens.
                                    if (url1.ready) {
                                        item.converting = false;
                                        // finished is set for MP4 requests, MP3 downloads (mode 0)
                                        // and playback requests that are still marked as playing.
                                        // An MP3 play request whose playing flag has been cleared
                                        // is left unfinished.
                                        if (item.playing || isMp4 || mode == 0) {
                                            item.finished = true;
                                        }
                                        item.mp4Url = "https:" + url1.video_url;
                                        item.mp3Url = "https:" + url1.url;
                                        item.canRetry = false;

                                        Bundle info = new Bundle();
                                        info.putBoolean("basarili", true);

                                        // MP4 goes to handleDownloadRequest, which is told whether
                                        // the spare site answered. mode 1 starts a play-only MP3
                                        // download, and mode 0 starts a kept download. Success
                                        // events are logged on both sites for MP3, but only on the
                                        // main site for MP4.
                                        if (isMp4) {
                                            if (!isSpare)
                                                MainActivity.instance.analytics.logEvent("mp4_ytdwnldr_basarili", info);
                                            MainActivity.instance.handleDownloadRequest(isSpare, item, self);
                                        } else if (mode == 1) {
                                            if (isSpare) {
                                                MainActivity.instance.analytics.logEvent("mp3_çal_recordmp3_basarili", info);

                                            } else {
                                                MainActivity.instance.analytics.logEvent("mp3_çal_ytdwnldr_basarili", info);

                                            }
                                            MainActivity.instance.startMp3Download(item, self, false);
                                        } else if (mode == 0) {
                                            if (isSpare) {
                                                MainActivity.instance.analytics.logEvent("mp3_recordmp3_basarili", info);
                                            } else {
                                                MainActivity.instance.analytics.logEvent("mp3_ytdwnldr_basarili", info);
                                            }
                                            MainActivity.instance.startMp3Download(item, self, true);
                                        }
                                    } else {
                                        // Not ready yet: the row shows fake progress while this
                                        // worker thread waits one server-given timeout and then
                                        // asks again.
                                        item.converting = true;
                                        if (!backup) {
                                            if (item.playing) {
                                                MainActivity.instance.showSnackbar("Bu müzik ilk defa dönüştürülüyor. Çalma işlemi dönüştürüldükten sonra başlayacaktır.");
                                            } else {
                                                MainActivity.instance.showSnackbar("Bu müzik ilk defa dönüştürülüyor. İndirme işlemi dönüştürüldükten sonra başlayacaktır.");
                                            }
                                        }
                                        try {
                                            Random r = new Random();
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            // The progress ticker runs on the main looper and
                                            // fires its first tick at once (delay 0). It stops on
                                            // its own once maxTick ticks have run or converting
                                            // has been cleared.
                                            handler.postDelayed(new Runnable() {
                                                                    int tick = 0;
                                                                    int timeout_in_seconds = 30;
                                                                    // Longer tracks get fewer ticks. A 240-second track
                                                                    // gives 30 / (240 + 200) * 100 = 6.8, truncated to 6
                                                                    // ticks.
                                                                    int maxTick = (int) ((float) timeout_in_seconds / (MainActivity.parseDurationMillis(item.duration) / 1000L + 200L) * 100f);

                                                                    @Override
                                                                    public void run() {


                                                                        tick++;
                                                                        // The percentage is stored on the item, so it keeps
                                                                        // climbing across successive polls and the new
                                                                        // ticker each poll starts. It is capped at 99 and
                                                                        // never reaches 100 here.
                                                                        item.conversionPercent++;
                                                                        if (item.conversionPercent > 99) {

                                                                            item.conversionPercent = 99;
                                                                        }

                                                                        if (item.converting) {
                                                                            // The "almost done" snackbar appears once, on the
                                                                            // first tick that reaches 99. The flag is cleared
                                                                            // again after each poll's sleep below, which lets
                                                                            // the snackbar return after the next poll.
                                                                            if (item.conversionNoticeShown || item.conversionPercent != 99) {
                                                                            } else {
                                                                                MainActivity.instance.showSnackbar(MainActivity.instance.getString(R.string.completeconverting));
                                                                                item.conversionNoticeShown = true;
                                                                            }
                                                                            MainActivity.instance.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (isMp4) {

                                                                                        // If the holder has been rebound to another item,
                                                                                        // the update is skipped so another row's views keep
                                                                                        // their own progress.
                                                                                        if (!item.equals(self.item))
                                                                                            return;

                                                                                        self.mp4Layout.setVisibility(View.INVISIBLE);
                                                                                        self.mp4LoadingBar.setVisibility(View.VISIBLE);
                                                                                        self.mp4Percent.setVisibility(View.VISIBLE);
                                                                                        self.mp4Percent.setText("%" + item.conversionPercent);

                                                                                    } else {
                                                                                        if (mode == 1) {
                                                                                            // For playback, progress is shown only while the
                                                                                            // item is still marked as playing, so a stop or a
                                                                                            // switch to another row hides it.
                                                                                            if (!item.playing)
                                                                                                return;
                                                                                            if (!item.equals(self.item))
                                                                                                return;
                                                                                            self.mp3Play.setVisibility(View.INVISIBLE);
                                                                                            self.playLoadingBar.setVisibility(View.VISIBLE);
                                                                                            self.listenPercent.setVisibility(View.VISIBLE);
                                                                                            self.listenPercent.setText("%" + item.conversionPercent);

                                                                                        } else {
                                                                                            if (!item.equals(self.item))
                                                                                                return;
                                                                                            self.mp3Layout.setVisibility(View.INVISIBLE);
                                                                                            self.downLoadingBar.setVisibility(View.VISIBLE);
                                                                                            self.mp3Percent.setVisibility(View.VISIBLE);
                                                                                            self.mp3Percent.setText("%" + item.conversionPercent);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            });


                                                                            // The ticks are spread over one poll window. A
                                                                            // timeout of 30 with 6 ticks gives 30000 / 6 = 5000
                                                                            // ms between ticks.
                                                                            if (tick < maxTick) {
                                                                                // schedule the next progress tick
                                                                                handler.postDelayed(this, url1.timeout * 1000 / maxTick);
                                                                            }


                                                                        } else {
                                                                            // converting was cleared, by a ready reply or by a
                                                                            // reset elsewhere. The ticker clears the other three
                                                                            // flags as well, refreshes the list and does not
                                                                            // reschedule.
                                                                            item.playing = false;
                                                                            item.downloading = false;
                                                                            item.finished = false;
                                                                            item.converting = false;
                                                                            MainActivity.instance.refreshAdapter();
                                                                        }


                                                                    }
                                                                }
                                                    , 0);
                                            // Only this worker thread sleeps; the main thread
                                            // keeps running the ticker. After the wait, the poll
                                            // is repeated with backup set to true and the same
                                            // site and hash flags, so it stays on the server that
                                            // reported the conversion.
                                            Thread.sleep(1000 * url1.timeout);
                                            item.conversionNoticeShown = false;
                                            MainActivity.instance.refreshAdapter();
                                            if (item.converting) {
                                                fetchAndPlay(item, true, mode, isMp4, isYedek, isSpare);
                                            }
                                        } catch (Exception e) {
                                            // An interrupted wait or any other exception here
                                            // walks the same fallback chain as a failed request.
                                            if (isYedek && isSpare) {
                                                item.downloading = false;
                                                if (item.playing) {
                                                    item.playing = false;
                                                }
                                                item.converting = false;
                                                MainActivity.instance.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        MainActivity.instance.showSnackbar("İndirme sunucularımızda geçici bir yoğunluk var. Lütfen daha sonra tekrar deneyiniz.");
                                                        MainActivity.instance.refreshAdapter();
                                                    }
                                                });
                                                Bundle info = new Bundle();
                                                info.putBoolean("hata", true);
                                                if (isMp4) {
                                                    MainActivity.instance.analytics.logEvent("mp4_recordmp3_hata", info);
                                                } else if (mode == 0) {
                                                    MainActivity.instance.analytics.logEvent("mp3_recordmp3_hata", info);
                                                } else {
                                                    MainActivity.instance.analytics.logEvent("mp3_çal_recordmp3_hata", info);
                                                }
                                            } else if (!isSpare) {
                                                fetchAndPlay(item, true, mode, isMp4, false, true);
                                                Bundle info = new Bundle();
                                                info.putBoolean("hata", true);
                                                if (isMp4) {
                                                    MainActivity.instance.analytics.logEvent("mp4_ytdwnldr_hata", info);
                                                } else if (mode == 0) {
                                                    MainActivity.instance.analytics.logEvent("mp3_ytdwnldr_hata", info);
                                                } else {
                                                    MainActivity.instance.analytics.logEvent("mp3_çal_ytdwnldr_hata", info);
                                                }
                                            } else {
                                                fetchAndPlay(item, true, mode, isMp4, true, true);
                                                Bundle info = new Bundle();
                                                info.putBoolean("hata", true);
                                                if (isMp4) {
                                                    MainActivity.instance.analytics.logEvent("mp4_recordmp3_hata", info);
                                                } else if (mode == 0) {
                                                    MainActivity.instance.analytics.logEvent("mp3_recordmp3_hata", info);
                                                } else {
                                                    MainActivity.instance.analytics.logEvent("mp3_çal_recordmp3_hata", info);
                                                }
                                            }

                                        }

                                    }
                                }
                            }).start();
                        }
                    }

                }
            });
        }

    }

    /**
     * Reloads the server settings, sending the device locale's name as written in English; a
     * Turkish locale is sent as "Turkish (Turkey)". On success it retries startDownload. On any
     * failure it frees the row.
     */
    public void syncLanguage(final MediaItem item, final int mode, final boolean isMp4) {
        Locale userLocale = Resources.getSystem().getConfiguration().locale;
        JsonObject request = new JsonObject();
        request.addProperty("display_name", userLocale.getDisplayName(new Locale("en")));
        // Note that I'm using en locale.

        Request okHttpRequest = RequestBuilder.buildRequest(
                "azgirislang.php",
                RequestBody.create(Constants.JSON_MEDIA_TYPE, request.toString()),
                Constants.METHOD.POST);

        MainActivity.instance.httpClient.newCall(okHttpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Without the settings the download cannot go on: the row is freed for another tap.
                if (item.playing) {
                    item.playing = false;
                }
                item.downloading = false;
                item.converting = false;
                MainActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.showSnackbar(MainActivity.instance.getString(R.string.errorunkown));
                        MainActivity.instance.refreshAdapter();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A null parse result counts as unreadable, like an exception.
                boolean valid = true;
                LanguageResponse st = new LanguageResponse();
                try {

                    String resp = response.body().string();
                    Gson gson = new Gson();
                    st = gson.fromJson(resp, LanguageResponse.class);
                    valid = st != null;


                } catch (Exception e) {
                    valid = false;
                }
                if (valid) {
                    // Three values are persisted in the app's private preferences, and the keys
                    // are written to the static fields of Constants. loadPreferences then lets
                    // MainActivity pick up the new values. apply writes asynchronously, so the
                    // in-memory editor values are the ones loadPreferences can rely on.
                    SharedPreferences.Editor editor = MainActivity.instance.getSharedPreferences(MainActivity.instance.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                    editor.putString("servertime", st.zamankontrol);
                    Constants.firstPassKey = st.birpassbk1;
                    editor.putString("downUrl", st.downUrl);
                    editor.putString("searchUrl", st.searchUrl);
                    Constants.searchToken = st.arabulpasskoy;
                    Constants.secondPassKey = st.fbiprepass2;
                    editor.apply();
                    MainActivity.instance.loadPreferences();
                    // The errorunkown snackbar is shown on this path too, before the retry.
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.instance.showSnackbar(MainActivity.instance.getString(R.string.errorunkown));
                        }
                    });
                    // The download is retried after 3000 ms with the original arguments. Each
                    // retry that again gets a reply shorter than 20 characters reloads the
                    // settings and retries once more.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownload(item, mode, isMp4);
                        }
                    }, 3000);
                } else {
                    // Sends an unreadable reply through the same reset and snackbar as a network
                    // failure.
                    onFailure(call, new IOException("Unreadable settings"));
                }

            }
        });
    }

    /**
     * Dispatches taps by view id. Every branch reads item, so the holder has to be bound before it
     * can be clicked.
     */
    @Override
    public void onClick(View v) {
        Bundle info;
        switch (v.getId()) {
            case R.id.mp3:
                info = new Bundle();
                info.putBoolean("tıklandı", true);
                MainActivity.instance.analytics.logEvent("mp3_indir_tıklama", info);
                // While a conversion is running, both download buttons only show a wait message.
                // This stops a second request for the same item.
                if (!item.converting) {
                    if (hasStoragePermission()) {
                        // One download at a time per item: an MP3 tap during any running download,
                        // including an MP4 one, only shows the mp4wait message.
                        if (!item.downloading) {
                            item.isMp3Download = true;
                            item.isMp4Download = false;
                            mp3Layout.setVisibility(View.INVISIBLE);
                            downLoadingBar.setVisibility(View.VISIBLE);
                            item.downloading = true;
                            startDownload(item, 0, false);
                        } else {
                            MainActivity.instance.showSnackbar(MainActivity.instance.getString(R.string.mp4wait));
                        }
                    } else {
                        String permission_title = MainActivity.instance.getString(R.string.permission);
                        String permission_detail = MainActivity.instance.getString(R.string.permissiondetail);
                        // Both download buttons ask with request code 1. The isMp3 flag stored by
                        // requestPermission is what tells the two apart.
                        showPermissionDialog(permission_title, permission_detail, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, self, true);
                    }
                } else {
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity.instance.showSnackbar("İndirmek için dönüştürme işleminin bitmesini bekleyiniz.");
                        }
                    });
                }

                break;
            case R.id.mp4:
                info = new Bundle();
                info.putBoolean("tıklama", true);
                MainActivity.instance.analytics.logEvent("mp4_indir_tıklama", info);
                if (!item.converting) {
                    if (hasStoragePermission()) {
                        // Same guard as the MP3 branch. The MP4 tap marks its format but leaves
                        // isMp3Download as it was.
                        if (!item.downloading) {
                            mp4Layout.setVisibility(View.INVISIBLE);
                            mp4LoadingBar.setVisibility(View.VISIBLE);
                            item.downloading = true;
                            item.isMp4Download = true;
                            startDownload(item, 0, true);
                        } else {
                            MainActivity.instance.showSnackbar(MainActivity.instance.getString(R.string.mp3wait));
                        }
                    } else {
                        String permission_title = MainActivity.instance.getString(R.string.permission);
                        String permission_detail = MainActivity.instance.getString(R.string.permissiondetail);
                        showPermissionDialog(permission_title, permission_detail, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, self, false);
                    }
                } else {
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity.instance.showSnackbar("İndirmek için dönüştürme işleminin bitmesini bekleyiniz.");
                        }
                    });
                }
                break;
            case R.id.cancel_mp3:
                info = new Bundle();
                info.putBoolean("cancelled", true);
                MainActivity.instance.analytics.logEvent("mp3_cancelled", info);
                // Only sets the flag; nothing in this class reads it, so the running transfer has
                // to notice it elsewhere.
                item.mp3Cancelled = true;
                break;
            case R.id.cancel_mp4:
                info = new Bundle();
                info.putBoolean("cancelled", true);
                MainActivity.instance.analytics.logEvent("mp4_cancelled", info);
                // Same as the MP3 cancel: only the flag is set.
                item.mp4Cancelled = true;
                break;
            case R.id.mp3_play:
                info = new Bundle();
                info.putBoolean("tıklama", true);
                MainActivity.instance.analytics.logEvent("mp3_çal_tıklama_ensağ", info);


                // Starts MP3 playback for this row. Any video preview is paused and the shared
                // player is stopped and hidden before this row takes over playback.
                if (!item.converting) {
                    if (MainActivity.instance.youTubePlayer != null) {
                        MainActivity.instance.youTubePlayer.pause();
                    }
                    MainActivity.instance.playerView.setVisibility(View.GONE);
                    MainActivity.instance.exoPlayer.stop();

                    mp3Play.setVisibility(View.INVISIBLE);
                    playLoadingBar.setVisibility(View.VISIBLE);
                    MainActivity.instance.exoPlayer.setPlayWhenReady(true);
                    item.playing = true;
                    // Frees the row that was playing before, but only when a player layout and
                    // holder are recorded and the stored index points at a MediaItem inside the
                    // adapter's list. The four flags are cleared so that row stops showing
                    // progress.
                    if (MainActivity.currentPlayerLayout != null && MainActivity.currentPlayingHolder != null && MainActivity.instance.videoAdapter.items != null && MainActivity.instance.videoAdapter.items.size() > currentPosition && MainActivity.instance.videoAdapter.items.get(currentPosition) instanceof MediaItem) {
                        ((MediaItem) MainActivity.instance.videoAdapter.items.get(currentPosition)).downloading = false;
                        ((MediaItem) MainActivity.instance.videoAdapter.items.get(currentPosition)).finished = false;
                        ((MediaItem) MainActivity.instance.videoAdapter.items.get(currentPosition)).converting = false;
                        ((MediaItem) MainActivity.instance.videoAdapter.items.get(currentPosition)).playing = false;
                    }
                    MainActivity.currentPlayingHolder = self;
                    // From here on, this row's index, holder and listen layout are what the shared
                    // player state refers to.
                    currentPosition = (int) item.index;
                    MainActivity.currentPlayerLayout = self.listenLayout;

                    if (MainActivity.isAllowed) {
                        // With no local file, playback goes through the download flow in mode 1.
                        // Otherwise the local MP4 is preferred over the MP3. Only the file name is
                        // encoded, so "/Music/My Song.mp3" is played as "/Music/My%20Song.mp3".
                        if (item.mp3Path.equals("") && item.mp4Path.equals("")) {
                            startDownload(item, 1, false);
                        } else {
                            MainActivity.instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    File selected;
                                    if (item.mp4Path.equals("")) {
                                        selected = new File(item.mp3Path);

                                    } else {
                                        selected = new File(item.mp4Path);
                                    }
                                    MainActivity.instance.playStream(item, selected.getParent() + "/" + Uri.encode(selected.getName()));
                                    MainActivity.instance.playerView.setVisibility(View.VISIBLE);
                                }
                            });


                        }

                    } else {
                        // Rows where isAllowed is false stream the videoId value directly, so the
                        // spinner is hidden at once.
                        playLoadingBar.setVisibility(View.INVISIBLE);
                        MainActivity.instance.playStream(item, item.videoId);
                    }


                } else {
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity.instance.showSnackbar("Dinlemek için dönüştürme işleminin bitmesini bekleyiniz.");
                        }
                    });
                }

                break;
            case R.id.mp3_stop:
                info = new Bundle();
                info.putBoolean("tıklama", true);
                MainActivity.instance.analytics.logEvent("mp3_çal_stop_tıklama", info);

                // The stop tap does nothing unless MainActivity reports playback in progress.
                // Otherwise it resets this row's controls and clears the shared holder and layout
                // before stopping.
                if (MainActivity.instance.isPlaying) {
                    MainActivity.instance.playerView.setVisibility(View.GONE);
                    item.playing = false;
                    MainActivity.currentPlayerLayout = null;
                    MainActivity.currentPlayingHolder = null;
                    mp3Stop.setVisibility(View.INVISIBLE);
                    mp3Play.setVisibility(View.VISIBLE);
                    playLoadingBar.setVisibility(View.INVISIBLE);
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity.instance.stopPlayback();
                        }
                    });
                }
                break;
            case R.id.tv_Forward:
                info = new Bundle();
                info.putBoolean("yönlendirme", true);
                MainActivity.instance.analytics.logEvent("app_reklam_tıklama", info);

                // Promoted rows only. Type "1" opens appUrl as a link. Any other type treats
                // appUrl as a package name and opens its store page through the market scheme, or
                // through the web store page when no app handles that scheme.
                if (item.type != null) {
                    if (item.type.equals("1")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.appUrl));
                        MainActivity.instance.startActivity(intent);
                    } else {
                        String packageName = item.appUrl;
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT
                        // with MULTIPLE_TASK open it as a separate task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            MainActivity.instance.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                }
                break;
            case R.id.downloadedPlayMp4:
                // Plays the downloaded MP4 in VideoPlayerActivity, passing the file path as the
                // extra and stopping in-app playback first.
                if (!item.mp4Path.equals("")) {
                    info = new Bundle();
                    info.putBoolean("izledi", true);
                    MainActivity.instance.analytics.logEvent("mp4_uygulama_içi_izleyenler", info);
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity.instance.stopPlayback();
                            Intent intent = new Intent(MainActivity.instance, VideoPlayerActivity.class);
                            intent.putExtra("videoUrl", item.mp4Path);
                            MainActivity.instance.startActivity(intent);
                        }
                    });
                }


                break;
            case R.id.downloadedPlayMp3:
                // Opens the downloaded MP3 in a separate player app, addressed by an explicit
                // component inside mp3PlayerPackage. If that app cannot be started, the catch
                // below offers to install it or falls back to in-app playback.
                if (!item.mp3Path.equals("")) {
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                MainActivity.instance.stopPlayback();
                                Intent intent = new Intent();

                                intent.setComponent(new ComponentName(MainActivity.instance.mp3PlayerPackage, MainActivity.instance.mp3PlayerPackage + ".view.MainActivity"));
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                File mp3File = new File(item.mp3Path);
                                intent.setData(Uri.parse("content://" + mp3File.getParent() + "/" + Uri.encode(mp3File.getName())));
                                // The player app is told whether ads were removed in this app
                                // through the isPro extra.
                                if (MainActivity.instance.isAdsRemoved) {
                                    intent.putExtra("isPro", true);
                                    MainActivity.instance.runOnUiThread(new Runnable() {
                                        public void run() {

                                        }
                                    });

                                } else {

                                    intent.putExtra("isPro", false);


                                }
                                MainActivity.instance.startActivity(intent);
                                Bundle info = new Bundle();
                                info.putBoolean("yönlendirme", true);
                                MainActivity.instance.analytics.logEvent("mp3_player_yonlendirme", info);
                            } catch (Exception e) {
                                // The install dialog appears only when fallback is enabled and the
                                // counter is exactly 3. Otherwise each failure plays the file
                                // in-app and adds one to the counter. With fallback on, failures
                                // one to three play in-app and bring the counter from 0 to 3; from
                                // the fourth failure on the dialog appears every time, because
                                // that branch leaves the counter unchanged.
                                if (MainActivity.fallbackEnabled && MainActivity.pendingAdCount == 3) {
                                    PlayerDownloadDialog pdb = new PlayerDownloadDialog(MainActivity.instance, MainActivity.instance.mp3PlayerPackage, "Telefonunuzda size özel hazırladığımız müzik player uygulaması yüklü değildir. İndirdiğiniz müzikleri gelişmiş müzik player uygulamamız ile dinlemek istemez misiniz?", 0, "HEMEN YÜKLE!", 2, self, "Entegre Müzik Player", MainActivity.instance.mp3PlayerImage);
                                    if (pdb.getWindow() != null) {
                                        pdb.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    }
                                    pdb.show();
                                } else {

                                    // After a 300 ms delay this runs the mp3_play steps, except
                                    // that playerView is not hidden first. When a local file is
                                    // chosen, setPlayWhenReady is also called again after
                                    // playStream.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainActivity.pendingAdCount++;
                                            MainActivity.instance.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (!item.converting) {
                                                        if (MainActivity.instance.youTubePlayer != null) {
                                                            MainActivity.instance.youTubePlayer.pause();
                                                        }
                                                        MainActivity.instance.exoPlayer.stop();

                                                        mp3Play.setVisibility(View.INVISIBLE);
                                                        playLoadingBar.setVisibility(View.VISIBLE);
                                                        MainActivity.instance.exoPlayer.setPlayWhenReady(true);
                                                        item.playing = true;
                                                        if (MainActivity.currentPlayerLayout != null && MainActivity.currentPlayingHolder != null && MainActivity.instance.videoAdapter.items != null && MainActivity.instance.videoAdapter.items.size() > currentPosition && MainActivity.instance.videoAdapter.items.get(currentPosition) instanceof MediaItem) {
                                                            ((MediaItem) MainActivity.instance.videoAdapter.items.get(currentPosition)).downloading = false;
                                                            ((MediaItem) MainActivity.instance.videoAdapter.items.get(currentPosition)).finished = false;
                                                            ((MediaItem) MainActivity.instance.videoAdapter.items.get(currentPosition)).converting = false;
                                                            ((MediaItem) MainActivity.instance.videoAdapter.items.get(currentPosition)).playing = false;
                                                        }
                                                        MainActivity.currentPlayingHolder = self;
                                                        currentPosition = (int) item.index;
                                                        MainActivity.currentPlayerLayout = self.listenLayout;

                                                        if (MainActivity.isAllowed) {
                                                            if (item.mp3Path.equals("") && item.mp4Path.equals("")) {
                                                                startDownload(item, 1, false);
                                                            } else {
                                                                MainActivity.instance.runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        File selected;
                                                                        if (item.mp4Path.equals("")) {
                                                                            selected = new File(item.mp3Path);
                                                                        } else {
                                                                            selected = new File(item.mp4Path);
                                                                        }
                                                                        MainActivity.instance.playStream(item, selected.getParent() + "/" + Uri.encode(selected.getName()));
                                                                        MainActivity.instance.playerView.setVisibility(View.VISIBLE);
                                                                        MainActivity.instance.exoPlayer.setPlayWhenReady(true);
                                                                    }
                                                                });


                                                            }

                                                        } else {
                                                            playLoadingBar.setVisibility(View.INVISIBLE);
                                                            MainActivity.instance.playStream(item, item.videoId);
                                                        }


                                                    }

                                                }

                                            });
                                            // Logs the redirect as failed, so successful and
                                            // failed redirects share one event name.
                                            Bundle info = new Bundle();
                                            info.putBoolean("yönlendirme", false);
                                            MainActivity.instance.analytics.logEvent("mp3_player_yonlendirme", info);
                                        }
                                    }, 300);
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.songImage:
                // The muted video preview is offered only when isAllowed is set, the device runs
                // Marshmallow or later and isRiskyAllowed is false. Otherwise the tap is just
                // logged with its flag set to false.
                if (MainActivity.isAllowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !MainActivity.isRiskyAllowed) {
                    info = new Bundle();
                    info.putBoolean("video_gösterimi", true);
                    MainActivity.instance.analytics.logEvent("video_resmi", info);
                    final String videoId = item.videoId;

                    // Stops app audio and marks this row as not playing before the preview starts,
                    // so the preview does not have to compete with the shared player.
                    MainActivity.instance.exoPlayer.stop();
                    MainActivity.instance.isPlaying = false;
                    item.playing = false;
                    if (youTubePlayer == null) {
                        // Hides the native controls, keeps branding to a minimum, hides
                        // annotations and turns off related videos and info.
                        IFramePlayerOptions playerOptions = new IFramePlayerOptions.Builder()
                                .controls(0)
                                .modestBranding(1)
                                .ivLoadPolicy(3)
                                .rel(0)
                                .showInfo(0)
                                .build();
                        // The spinner stays up and the player stays invisible until the PLAYING
                        // state confirms that the video belongs to this row.
                        videoLoadingProgress.setVisibility(View.VISIBLE);
                        videoPlayer.setVisibility(View.INVISIBLE);
                        PlayerUIController mUiController = videoPlayer.getPlayerUIController();
                        mUiController.showSeekBar(true);
                        mUiController.showVideoTitle(false);
                        mUiController.showYouTubeButton(false);
                        mUiController.showFullscreenButton(false);
                        mUiController.showDuration(false);
                        mUiController.showBufferingProgress(false);
                        final YouTubePlayerTracker tracker = new YouTubePlayerTracker();
                        videoPlayer.initialize(new YouTubePlayerInitListener() {
                            @Override
                            public void onInitSuccess(@NonNull YouTubePlayer initializedYouTubePlayer) {
                                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                                    @Override
                                    public void onReady() {
                                        // Once the player is ready it is stored and the tracker is
                                        // attached, which gives the state handler the current
                                        // video id and duration. The video is then loaded from the
                                        // start with the volume at 0.
                                        youTubePlayerListener = this;
                                        youTubePlayer = initializedYouTubePlayer;
                                        youTubePlayer.addListener(tracker);
                                        initializedYouTubePlayer.loadVideo(videoId, 0f);
                                        initializedYouTubePlayer.setVolume(0);
                                    }

                                    @Override
                                    public void onStateChange(@NonNull PlayerConstants.PlayerState state) {
                                        super.onStateChange(state);
                                        // All states are judged against this holder's current
                                        // item. The holder may have been rebound to another row
                                        // since the preview started.
                                        switch (state) {
                                            case BUFFERING:
                                                MainActivity.instance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        int[] visibleItemRange = MainActivity.instance.getVisibleItemRange();
                                                        // The range is a first index and a count, so a row
                                                        // is visible when first <= index < first + count.
                                                        // With first 3 and count 5, rows 3 to 7 count as
                                                        // visible. If the row has scrolled out, or its
                                                        // item's video no longer matches the tracker, the
                                                        // preview jumps to the end, pauses and is hidden.
                                                        if (item.index < visibleItemRange[0] || item.index >= visibleItemRange[0] + visibleItemRange[1] || !tracker.getVideoId().equals(self.item.videoId)) {
                                                            initializedYouTubePlayer.seekTo(tracker.getVideoDuration());
                                                            initializedYouTubePlayer.pause();
                                                            videoPlayer.setVisibility(View.INVISIBLE);
                                                            videoLoadingProgress.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                                break;
                                            case PAUSED:
                                            case ENDED:
                                                // With no break, PAUSED and ENDED also run the group
                                                // below, so they too store the player on
                                                // MainActivity and hide the view.
                                                youTubePlayer.seekTo(tracker.getVideoDuration());
                                                youTubePlayer.pause();
                                                MainActivity.instance.currentSong = null;
                                            case UNSTARTED:
                                            case UNKNOWN:
                                            case VIDEO_CUED:
                                                MainActivity.instance.youTubePlayer = initializedYouTubePlayer;
                                                MainActivity.instance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        videoPlayer.setVisibility(View.INVISIBLE);

                                                    }
                                                });


                                                break;
                                            // When app audio is playing, the preview is paused so
                                            // two sounds do not overlap. Otherwise playback is
                                            // stopped, the preview is unmuted, and the preview is
                                            // shown only while it still belongs to this row and
                                            // stays on screen.
                                            case PLAYING:
                                                MainActivity.instance.currentSong = item;
                                                MainActivity.instance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        if (MainActivity.instance.isPlaying) {
                                                            youTubePlayer.pause();

                                                        } else {
                                                            MainActivity.instance.stopPlayback();
                                                            youTubePlayer.setVolume(100);
                                                            MainActivity.instance.youTubePlayer = initializedYouTubePlayer;
                                                            if (self.item.videoId.equals(tracker.getVideoId())) {
                                                                videoPlayer.setVisibility(View.VISIBLE);
                                                                videoLoadingProgress.setVisibility(View.GONE);

                                                            }
                                                            int[] visibleItemRange = MainActivity.instance.getVisibleItemRange();
                                                            if (item.index < visibleItemRange[0] || item.index >= visibleItemRange[0] + visibleItemRange[1] || !tracker.getVideoId().equals(self.item.videoId)) {
                                                                initializedYouTubePlayer.seekTo(tracker.getVideoDuration());
                                                                initializedYouTubePlayer.pause();
                                                                videoPlayer.setVisibility(View.INVISIBLE);
                                                                videoLoadingProgress.setVisibility(View.GONE);

                                                            }
                                                        }

                                                    }
                                                });
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                        }, true, playerOptions);
                    } else {

                        // The player exists already: the preview is paused when app audio is
                        // playing, or the current item's video is reloaded from the start.
                        if (MainActivity.instance.isPlaying) {
                            youTubePlayer.pause();
                        } else {
                            videoLoadingProgress.setVisibility(View.VISIBLE);
                            youTubePlayer.loadVideo(item.videoId, 0);
                        }
                    }
                } else {
                    info = new Bundle();
                    info.putBoolean("video_gösterimi", false);
                    MainActivity.instance.analytics.logEvent("video_resmi", info);
                }

                break;
            case R.id.showRelatedLayout:
                // Disabling the view blocks repeated taps until the row is bound again. This
                // branch only changes the icon, progress and shared search state, and issues no
                // request itself.
                showRelatedLayout.setClickable(false);
                self.itemView.findViewById(R.id.relatedImageVıew).setVisibility(View.GONE);
                self.itemView.findViewById(R.id.relatedProgress).setVisibility(View.VISIBLE);
                MainActivity.instance.nextPageToken = "ab";
                MainActivity.isSearchActive = true;
                info = new Bundle();
                info.putBoolean("gösterme_durumu", true);
                MainActivity.instance.analytics.logEvent("benzerleri_göster", info);
                break;
        }
    }



}
