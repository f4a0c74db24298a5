/*
 * Runs the app's single main screen. It holds a search box and a list of media items that can be
 * streamed, or downloaded as MP3 or MP4 files into the public Music and Movies folders, and ad,
 * consent and purchase state runs through all of it. onCreate reads preferences and wires the
 * views and player. In ad mode 2 it then waits for the consent check, which starts a startup
 * interstitial whose callbacks load the first list; otherwise it loads the first list at once.
 * Searches go from search() into fetchResults(), which picks a request, parses the reply
 * (parseSearchResponse for scraped pages, Gson for server lists), fills VideoAdapter, and on
 * failure walks up to four request modes. Downloads run in Mp3Task and Mp4Task, and OkHttp
 * callbacks, ad listeners and the static Mp4Task reach the screen through the static instance,
 * posting UI work with runOnUiThread.
 */
package myt.music.apk.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.RandomAccess;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myt.music.apk.App;
import myt.music.apk.NativeAdBinder;
import myt.music.apk.R;
import myt.music.apk.adapters.VideoAdapter;
import myt.music.apk.constants.Constants;
import myt.music.apk.helpers.HttpClientFactory;
import myt.music.apk.helpers.RequestBuilder;
import myt.music.apk.helpers.services.NotificationKillerService;
import myt.music.apk.models.BaseResponse;
import myt.music.apk.models.Id;
import myt.music.apk.models.MediaItem;
import myt.music.apk.models.MsgModel;
import myt.music.apk.models.SongModel;
import myt.music.apk.models.SuggestModel;
import myt.music.apk.models.VersionInfo;
import myt.music.apk.models.VideoItem;
import myt.music.apk.models.videoItemClasses.Medium;
import myt.music.apk.models.videoItemClasses.Snippet;
import myt.music.apk.models.videoItemClasses.Thumbnail;
import myt.music.apk.views.AdBlockWaitDialog;
import myt.music.apk.views.DownloadViewHolder;
import myt.music.apk.views.InAppPurchaseDialog;
import myt.music.apk.views.MessageDialog;
import myt.music.apk.views.MessageDialog2;
import myt.music.apk.views.RatingDialog;
import myt.music.apk.views.UpdateDialog;
import myt.music.apk.views.UpdateDialog2;
import myt.music.apk.ytParseSerializables.CompactVideoRenderer;
import myt.music.apk.ytParseSerializables.Contents;
import myt.music.apk.ytParseSerializables.ResponseContext;
import myt.music.apk.ytParseSerializables.ResponseContextContents;
import myt.music.apk.ytParseSerializables.ResponseContextContinuation;
import myt.music.apk.ytParseSerializables.SectionListRenderer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Cleared in onPause and set in onResume. Every dialog this class builds checks it before
     * show(), so no dialog opens while the screen is in the background, even when a network
     * callback arrives late.
     */
    public static boolean isVisible = true;
    /**
     * True while the list shows search or shared-link results rather than the home list. It makes
     * fetchResults use parseSearchResponse instead of plain Gson, makes onRefresh repeat
     * lastSearchKey, and decides whether the paging scroll listener is attached to a new first
     * page.
     */
    public static boolean isSearchActive = false;
    /**
     * Row layout and holder of the item now playing. stopPlayback resets that holder's buttons and
     * nulls both. Each new search nulls the holder because the list it belonged to is being
     * replaced.
     */
    public static RelativeLayout currentPlayerLayout;
    public static DownloadViewHolder currentPlayingHolder;
    /**
     * One id shared by PlayerNotificationManager and the direct NotificationManager.cancel in
     * stopPlayback; both must use the same value for the cancel to remove the player's
     * notification.
     */
    public static int notificationId = 2481;
    /**
     * Read together in the permission handler's fallback: a failed hand-off to the external player
     * plays the file in-app unless fallback is enabled and pendingAdCount equals 3.
     */
    public static boolean fallbackEnabled = true;
    public static int pendingAdCount = 0;
    /**
     * The most recently created MainActivity, assigned first thing in onCreate. OkHttp callbacks,
     * ad listeners, Mp3Task and the static Mp4Task reach views, preferences and analytics through
     * it, so it must be set before any of them can run.
     */
    public static MainActivity instance;

    /**
     * Key and fetch mode of the last request that produced rows; fetchResults sets them right
     * after posting the list update. onRefresh repeats them, and the scroll listener pages with
     * lastSearchKey, spaces turned into "+".
     */
    public static String lastSearchKey = "";
    public static String lastSearchFilter = "";

    /**
     * Both come from preferences in loadPreferences. isAllowed turns on the search bar, playlists,
     * the update check and server messages; when it is false the screen loads the fixed song list
     * instead. isRiskyAllowed adds a 605 000 ms length cap and the local shuffle to search
     * results.
     */
    public static boolean isAllowed = false;
    public static boolean isRiskyAllowed = false;

    public String tag = getClass().getSimpleName();

    /**
     * Paging token for the next search page. "ab" is the no-token value: the paging checks treat
     * any token of three characters or fewer as absent, so nothing is sent as ctoken while it
     * holds "ab". parseSearchResponse overwrites it with any continuation it finds.
     */
    public String nextPageToken = "ab";
    /**
     * Set by the scroll listener before it requests the next page and cleared after a response
     * that yields rows, so further scrolling does not start a second page request while one is
     * pending.
     */
    public boolean isLoadingMore = false;
    public boolean hasResults = false;

    /**
     * fetchResults moves currentQuery into previousQuery on every call, retries included, so after
     * a retried request both hold the same key. onBackPressed returns to previousQuery when the
     * two differ.
     */
    public String previousQuery = "";
    public String currentQuery = "";

    public boolean isPlaybackPending = false;

    /**
     * Video id pulled from the last shared text, or empty when the pattern found none.
     */
    public String sharedVideoId = "";
    boolean isMediaSourceSet = false;
    /**
     * True from an interstitial's or rewarded ad's open callback until its close callback; the
     * player is paused over that span and resumed afterwards.
     */
    public boolean isAdShowing = false;
    /**
     * Follows the player's state listener: true on READY, false on ENDED. stopPlayback resets the
     * playing row's buttons only while it is true.
     */
    public boolean isPlaying = false;

    /**
     * downloadCount counts downloads finished in this session. downloadCountAtPause is the part of
     * it that onPause has already added to the stored "downloadCount" preference, so stored +
     * downloadCount − downloadCountAtPause is the all-time total at any moment.
     */
    public int downloadCount = 0;
    public int downloadCountAtPause = 0;
    boolean dontShowAgain = false;
    boolean dontShowAgainFirstDownload = false;
    /**
     * Created by initPlayer during onCreate and released in onDestroy. playStream, stopPlayback,
     * the ad callbacks and the permission fallback all drive this one instance.
     */
    public SimpleExoPlayer exoPlayer;
    public boolean clearSearchCache = false;
    public boolean clearSimilarCache = false;

    public Context context;

    /**
     * Two clients from HttpClientFactory. searchHttpClient, from createShortTimeoutClient, carries
     * only fetchResults; httpClient carries every other request made here: suggestions, playlists,
     * songs, messages, update check and the MP4 size lookup.
     */
    public OkHttpClient httpClient;
    public OkHttpClient searchHttpClient;
    public YouTubePlayer youTubePlayer;
    /**
     * Row whose storage permission request is answered in onRequestPermissionsResult; that handler
     * resumes this row's play or download action once access is granted.
     */
    public DownloadViewHolder currentHolder;

    PlayerNotificationManager playerNotificationManager;

    /**
     * Set once checkConsentStatus has passed the consent form and started the startup
     * interstitial. Native ads are requested only after that, and onCreate's slow-connection
     * snackbar also depends on it.
     */
    boolean isStartupAdShown = false;

    /**
     * listsModel holds the playlists from loadPlaylists. suggestions is the array behind the
     * search box dropdown: either the playlist names padded with three spaces or the server
     * suggestions from fetchSuggestions, whichever was set last. The item click handler indexes
     * into it.
     */
    public SuggestModel listsModel;
    public String[] suggestions;

    public int pendingRequestCount = 0;
    /**
     * Native ads received by loadNativeAds and waiting to be placed in the list; the size checks
     * in its callbacks decide when insertNativeAds runs.
     */
    private List<UnifiedNativeAd> pendingNativeAds = new ArrayList<>();
    private AdLoader nativeAdLoader;
    private AdLoader secondNativeAdLoader;
    private UnifiedNativeAd nativeAd;

    /**
     * Chooses which runnable onRequestPermissionsResult runs after a storage grant: the MP3
     * handler when true, the MP4 handler when false.
     */
    public boolean isMp3Mode;
    /**
     * Latest artwork stored by loadCoverImage; PlayerNotificationBridge returns it as the
     * notification's large icon.
     */
    public Bitmap coverBitmap;

    /**
     * Ids of the last server messages already handled, read from preferences. A fetched message is
     * shown only when its numeric id is greater than the matching value here.
     */
    public int lastMsgId = 0;
    public int lastMsgIdFirstDownload = 0;
    /**
     * 2 when the "ads" preference is "2", its default, and 1 otherwise. The rewarded ad,
     * interstitialAd, the consent check and the remove-ads shake exist only in mode 2.
     */
    public int adsMode = 2;

    public FirebaseAnalytics analytics;
    /**
     * Time of the last back press that did not exit; a further press within 2800 ms of it leaves
     * the screen.
     */
    private long lastBackPressTime;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    public PlayerView playerView;

    private TextView closeButton;

    public VideoAdapter videoAdapter;

    CardView removeAdsCard;
    /**
     * Set when the remove-ads card is tapped; the card's shake loop in onCreate stops rescheduling
     * once it is true.
     */
    public boolean adsDismissed = false;
    public boolean isAdsRemoved = false;

    /**
     * Running balance kept by adjustAdBlockCount: +1 for every failed ad load, −100 for every
     * loaded ad.
     */
    public int adBlockerHits = 0;

    /**
     * Set when adBlockerHits reaches the threshold; Mp3Task and Mp4Task then hold each download
     * for 10 s behind AdBlockWaitDialog. adBlockerDetectedBefore is the stored result from earlier
     * runs, which lowers the threshold from 5 to 4.
     */
    public boolean adBlockerDetected = false;
    public boolean adBlockerDetectedBefore = false;

    /**
     * Time of onCreate or of the last startup ad load or failure; the 10-second check posted in
     * onCreate compares against it.
     */
    private long lastAdLoadTime;

    /**
     * interstitialAd is created in onCreate in ad mode 2, requested when a rewarded ad fails, and
     * shown over AdActivity as soon as it loads. startupInterstitialAd is created by
     * checkConsentStatus and loads the first list from its callbacks.
     */
    public InterstitialAd interstitialAd;
    public InterstitialAd startupInterstitialAd;

    /**
     * Assigned in onCreate only on the ad-mode-2 path. Every ad request reads its status to decide
     * on the "npa" extra, so no ad may be requested before that assignment.
     */
    public ConsentInformation consentInfo;

    /**
     * Requests one ad from each of two native units and places them in the list when both have
     * arrived, or when a failure finds exactly one ad waiting. A delivered ad lowers the ad-block
     * balance by 100 and a failure adds one. resultList must already hold a VideoAdapter when an
     * ad arrives, because insertNativeAds casts its adapter. consentInfo must be set as well.
     */
    private void loadNativeAds () {
        // Each round starts empty, so the size checks in the callbacks count only this round's
        // ads.
        pendingNativeAds.clear();

        nativeAdLoader =
                new AdLoader.Builder(this, Constants.NATIVE_AD_UNIT_ID)
                        .forUnifiedNativeAd(
                                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                    @Override
                                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                        // A delivered ad proves ads get through: the balance drops
                                        // by 100 and any ad-blocker flag is cleared.
                                        adjustAdBlockCount(-100);

                                        pendingNativeAds.add(unifiedNativeAd);

                                        if (pendingNativeAds.size() == 2) {
                                            // All native ads have loaded, and now they can be
                                            // mapped to placeholder views in pending ads.
                                            insertNativeAds();
                                        }
                                    }
                                })
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("hangisi", 1);
                                        instance.analytics.logEvent("native_clicked", bundle);

                                    }
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        // A failed request adds one hit toward ad-blocker
                                        // detection.
                                        adjustAdBlockCount(1);

                                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                                + " load another.");
                                        // Exactly one ad waiting means the other unit delivered
                                        // first and this one failed, so the single ad is placed
                                        // now rather than waiting for a second that will not come.
                                        if (pendingNativeAds.size() == 1) {
                                            insertNativeAds();
                                        }
                                    }
                                }).build();

        // Second unit, loaded alongside the first; its callbacks mirror the first and differ only
        // in the analytics value.
        secondNativeAdLoader =
                new AdLoader.Builder(this, Constants.SECOND_NATIVE_AD_UNIT_ID)
                        .forUnifiedNativeAd(
                                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                    @Override
                                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                        adjustAdBlockCount(-100);

                                        pendingNativeAds.add(unifiedNativeAd);

                                        if (pendingNativeAds.size() == 2) {
                                            // All native ads have loaded, and now they can be
                                            // mapped to placeholder views in pending ads.
                                            insertNativeAds();
                                        }
                                    }
                                })
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("hangisi", 2);
                                        instance.analytics.logEvent("native_clicked", bundle);

                                    }
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        adjustAdBlockCount(1);

                                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                                + " load another.");
                                        if (pendingNativeAds.size() == 1) {
                                            insertNativeAds();
                                        }
                                    }
                                }).build();

        Bundle extras = new Bundle();

        // Non-personalized consent is passed to AdMob as "npa" set to "1" in the adapter's extras
        // bundle; the same check precedes every ad request here.
        if (consentInfo.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
            extras.putString("npa", "1");

        }

        // Each loader asks for a single ad, so at most two ads arrive per call.
        nativeAdLoader.loadAds(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build(), 1);
        secondNativeAdLoader.loadAds(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build(), 1);
    }

    /**
     * Places the waiting native ads into the current result list at indexes 0, 6, 12 and so on. It
     * then renumbers MediaItem.index so that it again equals the list index. Requires
     * resultList to carry a VideoAdapter. Returns at once when no ads are waiting.
     */
    private void insertNativeAds() {
        if (pendingNativeAds.size() <= 0) {
            return;
        }

        if(pendingNativeAds.size() > 0) {
            int adPosition = 0;
            for (UnifiedNativeAd nativeAd : pendingNativeAds) {

                // Adding at an index equal to the size appends. A position past the end is
                // skipped, so a list with fewer than six rows gets only the first ad.
                if(((VideoAdapter) resultList.getAdapter()).items.size() >= adPosition  ){
                    ((VideoAdapter) resultList.getAdapter()).items.add(adPosition,
                            nativeAd);
                }

                // Ads go to positions 0, 6, 12. Each insertion shifts later rows, so the second ad
                // sits after five media rows.
                adPosition = adPosition + 6;
            }

            // Shift the positions of the items that follow the inserted ads.
            for(int i = 0; i < ((VideoAdapter) resultList.getAdapter()).items.size(); i++) {
                // Worked case with two ads and media rows indexed 0 to 9: the ads take positions 0
                // and 6, media 0 to 4 move to 1 to 5 and get +1, and media 5 to 9 move to 7 to 11
                // and get +2, so every index again equals its position.
                if(i == 0 || i == 6) {
                    continue;
                }

                if (i < 6) {
                    if (((VideoAdapter) resultList.getAdapter()).items.get(i) instanceof MediaItem) {
                        MediaItem currentItem = (MediaItem) ((VideoAdapter) resultList.getAdapter()).items.get(i);
                        currentItem.index = currentItem.index + 1;
                    } else {
                        continue;
                    }
                } else {
                    if (((VideoAdapter) resultList.getAdapter()).items.get(i) instanceof MediaItem) {
                        MediaItem currentItem = (MediaItem) ((VideoAdapter) resultList.getAdapter()).items.get(i);
                        currentItem.index = currentItem.index + pendingNativeAds.size();
                    } else {
                        continue;
                    }
                }

            }

            // Only the rows around the visible range are notified, which is enough because
            // insertion shows at the top first.
            refreshAdapter();

        }
    }

    /**
     * Fallback after a banner fails: loads one native ad from the first unit and inflates the
     * native banner layout into adContainer, where the hidden banner AdView also sits. A load or
     * failure moves the ad-block balance as in the other loaders.
     */
    private void loadSingleNativeAd () {
        nativeAdLoader =
                new AdLoader.Builder(this, Constants.NATIVE_AD_UNIT_ID)
                        .forUnifiedNativeAd(
                                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                    @Override
                                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                        adjustAdBlockCount(-100);

                                        nativeAd = unifiedNativeAd;

                                        // The view is built only once the loader reports it has
                                        // finished; a callback arriving while it is still loading
                                        // only keeps the ad in nativeAd.
                                        if (nativeAdLoader.isLoading()) {
                                            // The AdLoader is still loading ads.
                                        } else {
                                            // The AdLoader has finished loading ads.
                                            ViewGroup parent = findViewById(R.id.adContainer);
                                            // With attachToRoot true, inflate adds the layout to
                                            // adContainer and returns the container itself, which
                                            // NativeAdBinder then searches for the ad view.
                                            View layout = LayoutInflater.from(instance)
                                                    .inflate(R.layout.native_banner_admob, parent, true);

                                            populateNativeAd(nativeAd, new NativeAdBinder(layout).getAdView());
                                        }
                                    }
                                })
                        .withAdListener(
                                new AdListener() {

                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("clicked", true);
                                        instance.analytics.logEvent("native_banner_clicked", bundle);

                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        adjustAdBlockCount(1);

                                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                                + " load another.");
                                    }
                                }).build();

        Bundle extras = new Bundle();

        if (consentInfo.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
            extras.putString("npa", "1");

        }

        nativeAdLoader.loadAds(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build(), 1);
    }


    /**
     * Fills the headline and call-to-action of an inflated UnifiedNativeAdView, then calls
     * setNativeAd, which registers the view with the ad so its clicks and impressions are
     * attributed. The view's headline must be a TextView and its call-to-action a Button.
     */
    public void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        TextView headlineView = ((TextView) adView.getHeadlineView());
        headlineView.setText(nativeAd.getHeadline());

        Button callToActionView = ((Button) adView.getCallToActionView());
        callToActionView.setText(nativeAd.getCallToAction());

        nativeAd.getIcon();

        adView.setNativeAd(nativeAd);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flags 0 hide the keyboard whether it was opened by the user or by the system.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Finds the first item whose type is set and swaps it with index 3, so it shows as the fourth
     * row whatever order the shuffle left. When such an item exists the list needs at least four
     * items, or Collections.swap throws IndexOutOfBoundsException, which fetchResults treats as a
     * failed parse.
     */
    public static void moveAdPlaceholderToIndex3(ArrayList<VideoItem> videoItems) {

        int adIndex = -1;
        for (int i = 0; i < videoItems.size(); i = i + 1) {
            if (videoItems.get(i).type != null) {
                adIndex = i;
                break;
            }
        }
        if(adIndex >= 0) {
            Collections.swap(videoItems , 3 , adIndex);
        }
    }

    /**
     * Local shuffle: walking from the end, each position swaps with one chosen from itself and the
     * four before it, so items drift only a few places. In a 10-item list index 9 swaps with one
     * of 5 to 9, then index 8 with one of 4 to 8, down to index 1. Lists that are not RandomAccess
     * are left untouched.
     */
    public static void shuffleList(List<?> list) {

        Random random = new Random();

        int n = list.size();
        if (list instanceof RandomAccess) {
            for (int i = n; i > 1; i--){
                // nextInt(5) gives 0 to 4. Near the front the target can go negative; it is then
                // reset to i−1, a swap with itself.
                int hedef = i-1-random.nextInt(5);
                if(hedef < 0)
                    hedef = i-1;
                Collections.swap(list, i-1, hedef);
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Parses an ISO-8601-style duration of hours, minutes and seconds after a two-character
     * prefix. For "PT1H02M03S" the body "1H02M03S" gives 3 600 000, then "02M03S" gives 120 000,
     * then "03S" gives 3 000, a total of 3 723 000 ms. Absent units add nothing, and a non-numeric
     * part throws NumberFormatException.
     */
    public static long parseDurationMillis(String isoDuration) {
        // Example: PT3M58S ==> 238000
        isoDuration = isoDuration.substring(2);
        String[][] times = {{"H", "3600"}, {"M","60"}, {"S","1"}};
        long millis = 0;
        for (int i=0; i < times.length; i++) {
            int index = isoDuration.indexOf(times[i][0]);
            if (index != -1) {
                int value = Integer.parseInt(isoDuration.substring(0, index));
                millis += value * Integer.parseInt(times[i][1]) * 1000;
                // Drops the digits and unit letter just read, so the next unit's digits start at
                // position 0 of the remaining text.
                isoDuration = isoDuration.substring(isoDuration.substring(0, index).length()+1);
            }
        }
        return millis;
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    private RewardedVideoAd rewardedVideoAd;

    /**
     * Only requests the ad. The listener set in onCreate opens AdActivity and shows the ad when it
     * loads, or requests interstitialAd when it fails. rewardedVideoAd exists only in ad mode 2.
     */
    private void loadRewardedAd() {
        Bundle extras = new Bundle();

        if (consentInfo.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
            extras.putString("npa", "1");

        }

        rewardedVideoAd.loadAd(Constants.REWARD_AD_UNIT_ID,
                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    /**
     * Returns the index of the bracket that closes the one at the given position, tracking nesting
     * with a stack, or −1 when the start is not the opening symbol or no match follows. For
     * "{a{b}c}" from 0 it pushes at 0 and 2, pops at 4, pops at 6 where the stack empties, and
     * returns 6. Every occurrence of the two characters counts, including ones inside JSON
     * strings.
     */
    public int findClosingBracket(String textValue, int positionIndexOfOpeningBracket, char openingBracketSymbol, char closingBracketSymbol) {
        if (textValue.charAt(positionIndexOfOpeningBracket) != openingBracketSymbol) {
            return -1;
        }

        Stack stack = new Stack();
        for (int i = positionIndexOfOpeningBracket; i < textValue.length(); i++) {

            if (textValue.charAt(i) == openingBracketSymbol) {
                stack.push(textValue.charAt(i));

            } else if (textValue.charAt(i) == closingBracketSymbol) {
                // pop never meets an empty stack: the scan starts on an opener and returns as soon
                // as the stack empties.
                stack.pop();
                if (stack.empty()) {
                    return i;
                }
            }
        }

        return -1;
    }

    ConsentForm consentForm;

    /**
     * Formats milliseconds as h:mm:ss. 238 000 ms gives 238 s, 0 h, 3 min, 58 s, which becomes
     * "0:03:58"; fetchResults then trims it to "03:58". Hours wrap at 24, which the one-hour
     * filter in fetchResults keeps out of reach.
     */
    public String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = (seconds / 3600) % 24;
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;

        return String.format("%d:%02d:%02d",hours, minutes, seconds );
    }

    /**
     * Turns a clock string from a search reply into the ISO form parseDurationMillis reads: the
     * last colon becomes M and the one before it H. "3:58" becomes "PT3:58S" then "PT3M58S";
     * "1:02:03" becomes "PT1:02M03S" then "PT1H02M03S". A value with no colon stays "PT<n>S" and
     * is read as seconds.
     */
    public String formatIsoDuration(String isoDuration) {
        isoDuration = "PT" + isoDuration ;
        isoDuration += "S";
        isoDuration = replaceLastOccurrence(isoDuration, ":" , "M");
        isoDuration = replaceLastOccurrence(isoDuration, ":" , "H");
        return isoDuration;
    }

    /**
     * Replaces the last match of toReplace and resumes the tail replacement.length() characters
     * after the match. That equals a normal replacement only when both strings have the same
     * length, as with the single characters formatIsoDuration passes. With no match the source
     * comes back unchanged.
     */
    public String replaceLastOccurrence(String source, String toReplace, String replacement) {
        int idx = source.lastIndexOf(toReplace);
        if (idx != -1) {
            source = source.substring(0, idx)
                    + replacement
                    + source.substring(
                    idx + replacement.length() >= source.length() ? source.length() : idx+replacement.length(),
                    source.length());
        }
        return source;
    }

    /**
     * Turns a search reply into a BaseResponse of VideoItems. It cuts the embedded JSON out of the
     * page text by string positions and reshapes it so Gson reads every form into one
     * ResponseContext. isNext selects the HTML-comment form; otherwise the reply holds either
     * continuationContents or a sectionListRenderer. Failures in the cutting step throw to
     * fetchResults, which counts them as a failed attempt. Bad entries inside the list are skipped
     * one by one, so the result can be empty without an exception.
     */
    public BaseResponse parseSearchResponse(String searchResponse, boolean isNext) {
        Gson gson = new Gson();
        BaseResponse baseResponse = new BaseResponse();

        baseResponse.items = new ArrayList<>();

        int index;
        // The HTML-comment form carries the data as JSON inside a comment that starts with a
        // responseContext object.
        index = searchResponse.indexOf("<!-- {\"responseContext\":" );
        ResponseContext responseContext;
        String jsonObjStr;
        if (isNext) {
            // Cut from the comment start to the next "-->", then both comment markers are removed.
            // A page without the marker leaves index at −1 and substring throws.
            jsonObjStr = searchResponse.substring(index , searchResponse.indexOf("-->" , index));
            jsonObjStr = jsonObjStr.replace("<!--" , "").replace("-->" , "");

            // A continuation page has a different root. Its itemSectionContinuation is wrapped
            // into a one-entry section list so the loop below reads both shapes alike.
            if (jsonObjStr.contains("\"continuationContents\"")) {
                ResponseContextContinuation responseContextContinuation = gson.fromJson(jsonObjStr, ResponseContextContinuation.class);

                responseContext = new ResponseContext();
                responseContext.contents = new ResponseContextContents();
                responseContext.contents.sectionListRenderer = new SectionListRenderer();
                responseContext.contents.sectionListRenderer.contents = new ArrayList<>();

                responseContext.contents.sectionListRenderer.contents.add(new Contents());
                responseContext.contents.sectionListRenderer.contents.get(0).itemSectionRenderer = responseContextContinuation.continuationContents.itemSectionContinuation;

            } else {

                responseContext = gson.fromJson(jsonObjStr, ResponseContext.class);
            }
        } else {
            if (searchResponse.contains("\"continuationContents\"")) {
                // The inserted brace pairs with the closing brace of the enclosing object, so
                // findClosingBracket can start on an opener. substring stops before that closing
                // brace and the appended "}" puts it back.
                searchResponse = searchResponse.replace("\"continuationContents\":{", "{\"continuationContents\":{");

                index = searchResponse.indexOf("{\"continuationContents\":{");
                int closingBracketIndex = findClosingBracket(searchResponse, index, '{', '}');

                jsonObjStr = searchResponse.substring(index, closingBracketIndex) + "}";
                // Renaming videoRenderer to compactVideoRenderer lets the one CompactVideoRenderer
                // field read both renderer names.
                jsonObjStr = jsonObjStr.replace("\"videoRenderer\":", "\"compactVideoRenderer\":");

                ResponseContextContinuation responseContextContinuation =
                        gson.fromJson( jsonObjStr, ResponseContextContinuation.class);

                responseContext = new ResponseContext();
                responseContext.contents = new ResponseContextContents();
                responseContext.contents.sectionListRenderer = new SectionListRenderer();
                responseContext.contents.sectionListRenderer.contents = new ArrayList<>();

                responseContext.contents.sectionListRenderer.contents.add(new Contents());
                responseContext.contents.sectionListRenderer.contents.get(0).itemSectionRenderer = responseContextContinuation.continuationContents.itemSectionContinuation;
            } else {

                // First-page JSON: the sectionListRenderer object is cut, shortened to the end of
                // its first array and closed with "}}", then wrapped as {"contents": …} to match
                // ResponseContext.contents.sectionListRenderer.
                index = searchResponse.indexOf("{\"sectionListRenderer\":{");
                int closingBracketIndex = findClosingBracket(searchResponse, index, '{', '}');

                jsonObjStr = searchResponse.substring(index, closingBracketIndex) + "}";
                jsonObjStr = jsonObjStr.replace("\"videoRenderer\":", "\"compactVideoRenderer\":");

                index = jsonObjStr.indexOf("[");
                closingBracketIndex = findClosingBracket(jsonObjStr, index, '[', ']');

                jsonObjStr = jsonObjStr.substring(0, closingBracketIndex + 1) + "}}";

                jsonObjStr = "{\"contents\":" + jsonObjStr + "}";
                responseContext = gson.fromJson(jsonObjStr, ResponseContext.class);
            }


        }
        // Each section may carry a continuation token and a list of renderers. The token and the
        // items are read in separate try blocks so a missing token does not drop the items.
        for (int j = 0; j < responseContext.contents.sectionListRenderer.contents.size(); j++) {

            try {
                // Get next page token
                String continuation =
                        responseContext.contents.sectionListRenderer.contents.get(j).itemSectionRenderer.continuations.get(0).nextContinuationData.continuation;
                // An empty or missing token leaves nextPageToken as it was.
                if (continuation != null) {
                    if (!continuation.equals("")) {
                        nextPageToken = continuation;
                    }
                }
            } catch (Exception ignored) {
                ignored.toString();
            }

            try {
                Contents contentsObject = responseContext.contents.sectionListRenderer.contents.get(j);
                for (int b = 0; b < contentsObject.itemSectionRenderer.contents.size(); b++) {
                    try {
                        // Entries that are not video renderers, or lack a title, byline or length,
                        // throw here and are skipped without affecting the rest.
                        CompactVideoRenderer compactVideoRenderer = contentsObject.itemSectionRenderer.contents.get(b).compactVideoRenderer;

                        String duration;
                        // The length arrives either as simpleText or as the text of its first run.
                        if(compactVideoRenderer.lengthText.simpleText == null) {
                            duration = compactVideoRenderer.lengthText.runs.get(0).text;
                        } else {
                            duration = compactVideoRenderer.lengthText.simpleText;
                        }


                        String title = compactVideoRenderer.title.runs.get(0).text;
                        String author = compactVideoRenderer.longBylineText.runs.get(0).text;
                        String videoId = compactVideoRenderer.videoId;
                        // The thumbnail address is built from the video id, not read from the
                        // reply.
                        String thumbnailUrl = "https://i.ytimg.com/vi/" + videoId + "/mqdefault.jpg";

                        VideoItem sItem = new VideoItem();
                        sItem.snippet = new Snippet();
                        sItem.snippet.thumbnails = new Thumbnail();
                        sItem.snippet.thumbnails.medium = new Medium();
                        sItem.snippet.channelTitle = author;
                        // Stored in ISO form so fetchResults can filter and format it with
                        // parseDurationMillis.
                        sItem.snippet.duration = formatIsoDuration(duration);
                        sItem.snippet.title = title;
                        sItem.snippet.thumbnails.medium.url = thumbnailUrl;
                        sItem.id = new Id();
                        sItem.id.videoId = videoId;
                        // Items with a null or empty video id are dropped.
                        if(videoId != null) {
                            if(!videoId.equals("")) {
                                baseResponse.items.add(sItem);
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
            } catch (Exception ignored) {

            }
        }

        return baseResponse;
    }

    /**
     * Adds a smart banner AdView to adContainer, hidden until it loads. The request is sent only
     * while ads are not removed, though the view is added either way. A failed load counts an
     * ad-block hit and, in allowed mode, tries a single native ad in the same container 3 s later.
     */
    public void loadBannerAd () {
        Bundle extras = new Bundle();

        if (consentInfo.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
            extras.putString("npa", "1");
        }

        ViewGroup parent = findViewById(R.id.adContainer);
        final AdView adView = new AdView(instance);

        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Constants.BANNER_AD_UNIT_ID);

        parent.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Kept GONE until onAdLoaded, so a failed or missing banner takes no space.
        adView.setVisibility(View.GONE);

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        if (!isAdsRemoved) {
            adView.loadAd(adRequest);
        }

        final AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Bundle bundle = new Bundle();
                bundle.putBoolean("tıklandı", true);
                instance.analytics.logEvent("banner_tıklama", bundle);

            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                adjustAdBlockCount(1);

                adView.setVisibility(View.GONE);

                if (isAllowed) {
                    new Handler(Looper.getMainLooper()) {
                    }.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadSingleNativeAd();
                        }
                    }, 3000);
                }


            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLoaded() {
                adjustAdBlockCount(-100);

                adView.setVisibility(View.VISIBLE);
                // Code to be executed when an ad finishes loading.
            }
        };

        adView.setAdListener(adListener);

    }

    /**
     * Keeps a balance of failed against loaded ads and derives adBlockerDetected from it. A loaded
     * ad passes −100, which clears detection and the stored flag and leaves the balance so low
     * that over a hundred failures are needed to trip it again. A failed ad passes +1. From 0 with
     * no earlier detection, the fifth straight failure sets the flag; after detection in an
     * earlier run, the fourth does.
     */
    public void adjustAdBlockCount(int amount) {
        adBlockerHits += amount;
        if (amount < 0) {
            adBlockerDetected = false;
            SharedPreferences sharedPref = instance.getSharedPreferences(instance.getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("adBlockerDetectedBefore", false);
            editor.apply();
        } else {
            // Once past the threshold, every further failure logs the detection event and stores
            // the flag again.
            if (adBlockerHits >= 5 || ( adBlockerHits >= 4 && adBlockerDetectedBefore)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("adblocked", true);
                instance.analytics.logEvent("reklam_engelleyici_aktif", bundle);

                adBlockerDetected = true;
                SharedPreferences sharedPref = instance.getSharedPreferences(instance.getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("adBlockerDetectedBefore", true);
                editor.apply();
            }
        }
        // Ad callbacks and other callers may be off the main thread, so the banner's visibility is
        // set on the UI thread.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adBlockerDetected) {
                    instance.findViewById(R.id.adBlockerBanner).setVisibility(View.VISIBLE);
                } else {
                    instance.findViewById(R.id.adBlockerBanner).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Set before anything else because the listeners and helpers created below reach the
        // screen through the static instance.
        instance = this;

        analytics = FirebaseAnalytics.getInstance(this);

        loadingProgress = findViewById(R.id.loading_progress);
        loadingProgress.clearAnimation();
        loadingProgress.setVisibility(View.GONE);

        removeAdsCard = findViewById(R.id.remove_ads_actionbar);
        removeAdsCard.setOnClickListener(this);


        Dispatcher d = new Dispatcher(Executors.newFixedThreadPool(20));
        d.setMaxRequests(20);
        d.setMaxRequestsPerHost(20);
        // Preferences must be read before the views are set up, since isAllowed, adsMode and the
        // ad state decide what is shown and which ads are created.
        loadPreferences();
        this.httpClient = HttpClientFactory.createClient();
        this.searchHttpClient = HttpClientFactory.createShortTimeoutClient();

        // FLAG_SECURE keeps the window's content out of screenshots, screen recordings and
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE , WindowManager.LayoutParams.FLAG_SECURE);

        App application = (App)getApplication();

        resultList = findViewById(R.id.result_list);
        // No item animator, so the frequent notifyItemRangeChanged calls from refreshAdapter
        // redraw rows in place without change animations.
        resultList.setItemAnimator(null);

        waitProgress = findViewById(R.id.waitProgress);
        firstLayout = findViewById(R.id.firstLayout);
        hintText = findViewById(R.id.hintText);
        hintText.setVisibility(View.VISIBLE);
        searchBox = findViewById(R.id.etSearch);
        searchButton = findViewById(R.id.btSearch);
        waitProgress.setVisibility(View.VISIBLE);
        errorText = findViewById(R.id.error_tv);

        titleButton =  findViewById(R.id.titlebutton);
        titleButton.setOnClickListener(instance);

        // Without isAllowed the title cannot be tapped and the search bar is hidden; loadFirstList
        // hides the bar again on that path.
        if (!isAllowed) {
            titleButton.setClickable(false);
            findViewById(R.id.search_layout).setVisibility(View.GONE);
        }

        resultList.setVisibility(View.INVISIBLE);
        swipeRefresh = findViewById(R.id.simpleSwipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(instance);

        searchButton.setOnClickListener(instance);
        firstDownloadDialog = new RatingDialog(instance);

        playerView = findViewById(R.id.video_view);
        playerView.setVisibility(View.GONE);

        closeButton = findViewById(R.id.close_tv);
        songNameView = findViewById(R.id.exo_player_song_name);

        closeButton.setClickable(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
            }
        });

        navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(instance);

        // Only one of the FAQ and privacy entries is visible, chosen by isAllowed.
        if (!isAllowed) {
            navigationView.getMenu().findItem(R.id.nav_faq).setVisible(false);
        } else {
            navigationView.getMenu().findItem(R.id.nav_privacy).setVisible(false);
        }

        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an empty box offers the playlists, padded with three spaces as in
                // loadPlaylists. With text in the box the dropdown shows whatever adapter is set,
                // such as the last suggestions.
                if (listsModel != null) {
                    if (searchBox.getText().length() < 1) {
                        suggestions = new String[listsModel.listeler.size()];

                        for (int l = 0; l < suggestions.length; l++) {
                            suggestions[l] = "   " + listsModel.listeler.get(l).name;
                        }
                        if (listsModel.listeler.size() > 0) {

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(instance.getApplicationContext(), R.layout.custom_list_item, R.id.text_view_list_item, suggestions);
                            searchBox.setAdapter(adapter);

                        }
                    }
                }
                searchBox.showDropDown();
            }
        });

        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // A row with text_view_list_item is handled as a playlist: the search runs
                    // with an empty key and that playlist's URL as fetch mode. Any other row is a
                    // suggestion whose text becomes the query, and a position beyond the array
                    // falls back to its first entry.
                    if (view.findViewById(R.id.text_view_list_item) != null) {
                        isSearchActive = true;
                        searchBox.setText("");
                        search("" + searchBox.getText(), listsModel.listeler.get(position).url);

                        currentPlayingHolder = null;
                    } else {
                        isSearchActive = true;
                        if (suggestions.length > position) {
                            searchBox.setText(suggestions[position]);
                        } else {
                            searchBox.setText(suggestions[0]);
                        }
                        search(searchBox.getText().toString(), "");
                        currentPlayingHolder = null;
                    }
                    hideKeyboard(instance);
                } catch (Exception handleException) {

                }
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Suggestions are requested on every change from the second character on, each
                // change with its own request.
                if (searchBox.getText().length() > 1) {
                    fetchSuggestions(s.toString());
                }
            }
        });

        PlayerView video = findViewById(R.id.video_view);

        toolbar = findViewById(R.id.my_toolbar);

        // The rewarded ad and interstitialAd are created only in ad mode 2, so code that touches
        // them checks adsMode first, as the task completion handlers do.
        if (adsMode == 2) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    adjustAdBlockCount(-100);


                    // AdActivity opens first with a fade, and the ad is shown over it one second
                    // later.
                    startActivity(new Intent(instance, AdActivity.class));
                    overridePendingTransition(android.R.anim.fade_in , 0);

                    new Handler(Looper.getMainLooper()) {
                    }.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rewardedVideoAd.show();
                                }
                            });

                        }
                    }, 1000);
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    // The player is paused while the ad covers the screen and resumed in the close
                    // callback.
                    if (exoPlayer != null) {
                        exoPlayer.setPlayWhenReady(false);
                    }
                    isAdShowing = true;

                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (exoPlayer != null) {
                        exoPlayer.setPlayWhenReady(true);
                    }
                    isAdShowing = false;
                }

                @Override
                public void onRewarded(RewardItem reward) {

                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {

                    // When the rewarded ad fails, interstitialAd is requested in its place; its
                    // listener below shows it the same way once it loads.
                    adjustAdBlockCount(1);

                    Bundle extras = new Bundle();

                    if (consentInfo.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
                        extras.putString("npa", "1");

                    }
                    instance.interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

                }

                @Override
                public void onRewardedVideoCompleted() {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("tamamlandı", true);
                    instance.analytics.logEvent("ödüllü_tamamlama", bundle);

                }
            });

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(Constants.INTERSTITIAL_AD_UNIT_ID);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adjustAdBlockCount(-100);

                    startActivity(new Intent(instance, AdActivity.class));
                    overridePendingTransition(android.R.anim.fade_in , 0);

                    new Handler(Looper.getMainLooper()) {
                    }.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    interstitialAd.show();

                                }
                            });

                        }
                    }, 1000);
                }

                @Override
                public void onAdOpened() {

                    if (exoPlayer != null) {
                        exoPlayer.setPlayWhenReady(false);
                    }
                    isAdShowing = true;

                }

                @Override
                public void onAdClosed() {

                    if (exoPlayer != null) {
                        exoPlayer.setPlayWhenReady(true);
                    }
                    isAdShowing = false;


                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Bundle bundle = new Bundle();
                    // Rounds the next download number down to a multiple of six: downloadCount 5
                    // gives ((5 + 1) / 6) * 6 = 6, and downloadCount 11 gives 12.
                    bundle.putInt("kaçıncı", ((downloadCount + 1) / 6) * 6);
                    instance.analytics.logEvent("indirme_sonrası_geçiş_reklamı_reklama_tıklama", bundle);
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adjustAdBlockCount(1);

                }
            });
        }

        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // Before Android P the menu bitmap is scaled by the screen's physical dpi: xdpi 360 and
        // ydpi 640 give 360 / 720 * 150 = 75 by 640 / 1280 * 300 = 150 pixels. Later versions use
        // a fixed drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            DisplayMetrics dm = instance.getResources().getDisplayMetrics();

            Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.drawermenu)).getBitmap();
            BitmapDrawable newIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bm, (int) (dm.xdpi / 720f * 150f), (int) (dm.ydpi / 1280f * 300f), true));
            ab.setHomeAsUpIndicator(newIcon);

        } else {

            ab.setHomeAsUpIndicator(R.drawable.baseline_menu_white_48);
        }

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action starts a search; returning false lets other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    isSearchActive = true;

                    search(searchBox.getText().toString(), "");

                    hideKeyboard(instance);
                    searchBox.dismissDropDown();

                    currentPlayingHolder = null;

                    return true;
                }
                return false;
            }
        });

        if (adsMode == 2 && isStartupAdShown) {
            loadBannerAd();
        }

        // With ads removed the card turns into the VIP badge and the consent entry is hidden from
        // the drawer.
        if (!isAdsRemoved) {
            removeAdsCard.setVisibility(View.VISIBLE);
        } else {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.navigationView.getMenu().findItem(R.id.nav_revoke_consent).setVisible(false);
                    ((ImageView) removeAdsCard.findViewById(R.id.emoji)).setImageResource(R.drawable.happy);
                    ((TextView) removeAdsCard.findViewById(R.id.ilksatir)).setText(instance.getString(R.string.vip_mode));
                    removeAdsCard.findViewById(R.id.ikincisatir).setVisibility(View.GONE);

                    removeAdsCard.setVisibility(View.VISIBLE);

                }
            });
        }

        // The notification's title, text and art come from PlayerNotificationBridge; dismissing
        // the notification stops playback through onNotificationCancelled.
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
                this, getString(R.string.app_name), R.string.app_name, notificationId, new PlayerNotificationBridge(),
                new PlayerNotificationManager.NotificationListener() {
            @Override
            public void onNotificationPosted(int i, Notification notification, boolean ongoing) {

            }

            @Override
            public void onNotificationCancelled(int i, boolean dismissedByUser) {
                stopPlayback();
            }
        });

        // An increment of 0 removes the fast-forward action from the notification.
        playerNotificationManager.setFastForwardIncrementMs(0);

        // initPlayer attaches the notification manager to the player, so it must run after the
        // manager is created above.
        initPlayer();

        exoPlayer.setPlayWhenReady(true);

        // The remove-ads card shakes every 10 seconds while it is visible, has not been tapped and
        // the screen lives. Once any stops being true, rescheduling ends.
        if (!isAdsRemoved && adsMode == 2) {

            final Animation shakeAnimation = AnimationUtils.loadAnimation(instance, R.anim.shake);
            final Handler shakeHandler = new Handler(Looper.getMainLooper());
            shakeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (removeAdsCard.getVisibility() == View.VISIBLE && !adsDismissed && !isDestroyed()) {
                        removeAdsCard.startAnimation(shakeAnimation);
                        shakeHandler.postDelayed(this, 10000);
                    }
                }
            }, 10000);

            // In ad mode 2 the first list waits for the consent check, which either shows the form
            // or starts the startup ad whose callbacks load the list. The other branch loads the
            // list and the update check immediately.
            consentInfo = ConsentInformation.getInstance(instance);
            checkConsentStatus();
        } else {
            loadFirstList();

            if (isAllowed) {
                checkForUpdate(true);
            }

        }

        lastAdLoadTime = System.currentTimeMillis();

        // Ten seconds in, a snackbar asks for patience when the startup ad flow was started and no
        // ad load or failure has been recorded within the last 9.95 s.
        new Handler(getMainLooper()) {
        }.postDelayed(new Runnable() {
            @Override
            public void run() {
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lastAdLoadTime + 9950 < System.currentTimeMillis()) {
                            if (!isAdsRemoved) {
                                if (adsMode == 2) {
                                    if (isStartupAdShown) {
                                        instance.showSnackbar("İnternet bağlantınız biraz yavaş görünüyor. " +
                                                "Lütfen sabırlı olunuz, açılıyor...");
                                    }
                                }
                            }
                        }
                    }
                });

            }
        }, 10000);

    }

    SwipeRefreshLayout swipeRefresh;
    public TextView songNameView;
    public NavigationView navigationView;

    ProgressBar loadingProgress;

    AutoCompleteTextView searchBox;
    TextView searchButton;
    TextView errorText;

    RatingDialog firstDownloadDialog;
    TextView titleButton;
    ProgressBar waitProgress;
    LinearLayout firstLayout;
    TextView hintText;
    public String countryName;
    public MediaItem currentSong;
    public String firstPassKey;
    public String searchUrl;
    public String downloadUrl;
    public String secondPassKey;
    public String searchToken;
    /**
     * The list of results and songs. Every reader casts its adapter to VideoAdapter and its layout
     * manager to LinearLayoutManager, so both must be set before they are read.
     */
    public RecyclerView resultList;
    /**
     * Package of the external player app, from the "mp3player" preference with a built-in default;
     * the permission handler opens finished files in it and the FAQ dialog links to it.
     */
    public String mp3PlayerPackage;
    public String mp3PlayerImage;

    /**
     * Adds no items; the toolbar keeps only the home button, which opens the drawer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * The notification manager is detached before release so it no longer reads a released player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerNotificationManager.setPlayer(null);
        exoPlayer.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        return true;
    }

    /**
     * Adds the downloads finished since the last pause to the stored total. With 3 downloads at
     * the first pause, 3 is added and 3 remembered; at a later pause with 5, only 5 − 3 = 2 is
     * added and 5 remembered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;

        int lastDownloadPause;
        if (downloadCountAtPause == 0) {
            lastDownloadPause = downloadCount;
            downloadCountAtPause = lastDownloadPause;
        } else {
            lastDownloadPause = downloadCount - downloadCountAtPause;
            downloadCountAtPause = downloadCount;
        }

        SharedPreferences sharedPref = instance.getSharedPreferences(instance.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // This local downloadCount shadows the field and holds the stored total read back from
        // preferences.
        int downloadCount = instance.getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getInt("downloadCount", 0);
        editor.putInt("downloadCount", downloadCount + lastDownloadPause);
        editor.apply();

        startService(new Intent(this, NotificationKillerService.class));

    }

    /**
     * A plain-text ACTION_SEND intent, such as a shared link, is turned into a search, once.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedText(intent); // Handle text being sent
                // Handled once: a later resume must not search it again over the user's list.
                intent.setAction(null);
            }
        }
    }

    /**
     * Pull-to-refresh stops playback and restarts at the first page: the last search and fetch
     * mode when a search is active, the home list otherwise, or the song list without isAllowed.
     */
    @Override
    public void onRefresh() {
        if (isAllowed) {
            currentPlayingHolder = null;
            stopPlayback();
            nextPageToken = "ab";
            if (isSearchActive) {
                search(lastSearchKey, lastSearchFilter);
            } else {
                isSearchActive = false;
                lastSearchKey = "";
                nextPageToken = "ab";
                search("", "");
                searchBox.setText("");
            }
        } else {
            loadSongsList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    /**
     * Request code 1 is the storage request made for the current holder's item. On grant, the
     * pending action resumes: open the finished file in the external player, start the download,
     * or report that one is already running. isMp3Mode chooses which of the two handlers runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (currentHolder != null) {
                    final MediaItem item = instance.currentHolder.item;
                    // The runnable is chosen by isMp3Mode as it stands when the grant arrives.
                    instance.runOnUiThread(instance.isMp3Mode ? new Runnable() {
                        @Override
                        public void run() {
                            // A finished MP3 is handed to the external player as a content URI
                            // built from its folder and encoded file name; local playback stops
                            // first.
                            if (!item.mp3Path.equals("")) {
                                instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            instance.stopPlayback();
                                            Intent intent = new Intent();
                                            // The target component is the player package plus
                                            // ".view.MainActivity". If it cannot be started, the
                                            // catch below can play the file in-app.
                                            intent.setComponent(new ComponentName(instance.mp3PlayerPackage,
                                                    instance.mp3PlayerPackage + ".view.MainActivity"));
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            File file = new File(item.mp3Path);
                                            intent.setData(Uri.parse("content://" + file.getParent() + "/"
                                                    + Uri.encode(file.getName())));
                                            if (instance.isAdsRemoved) {
                                                intent.putExtra("isPro", true);
                                                instance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                    }
                                                });
                                            } else {
                                                intent.putExtra("isPro", false);
                                            }
                                            instance.startActivity(intent);
                                        } catch (Exception ex) {
                                            // The player app could not be opened; play the file here instead,
                                            // unless the player app is due to be offered (as in DownloadViewHolder).
                                            if (!fallbackEnabled || pendingAdCount != 3) {
                                                instance.playerView.setVisibility(View.GONE);
                                                instance.exoPlayer.stop();
                                                instance.currentHolder.mp3Play.setVisibility(View.INVISIBLE);
                                                instance.currentHolder.playLoadingBar.setVisibility(View.VISIBLE);
                                                instance.exoPlayer.setPlayWhenReady(true);
                                                instance.currentHolder.item.playing = true;
                                                // The previously playing row is reset before
                                                // switching: its adapter item loses the playing flag
                                                // and its listen controls return to the play button.
                                                if (currentPlayerLayout != null && currentPlayingHolder != null) {
                                                    ((MediaItem) instance.videoAdapter.items.get(DownloadViewHolder.currentPosition)).playing = false;
                                                    instance.refreshAdapter();
                                                    currentPlayerLayout.findViewById(R.id.play_loading_bar)
                                                            .setVisibility(View.INVISIBLE);
                                                    currentPlayerLayout.findViewById(R.id.mp3_stop)
                                                            .setVisibility(View.INVISIBLE);
                                                    currentPlayerLayout.findViewById(R.id.mp3_play)
                                                            .setVisibility(View.VISIBLE);
                                                    currentPlayerLayout.findViewById(R.id.listen_percent)
                                                            .setVisibility(View.GONE);
                                                }
                                                currentPlayingHolder = instance.currentHolder;
                                                DownloadViewHolder.currentPosition = (int) instance.currentHolder.item.index;
                                                currentPlayerLayout = instance.currentHolder.listenLayout;
                                                if (isAllowed) {
                                                    instance.currentHolder.startDownload(item, 1, false);
                                                } else {
                                                    instance.currentHolder.playLoadingBar.setVisibility(View.INVISIBLE);
                                                    instance.currentHolder.mp3Stop.setVisibility(View.VISIBLE);
                                                    instance.playStream(item, item.videoId);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else if (!item.downloading) {
                                // No file yet and no download running: the item becomes an MP3
                                // download and starts; while one is already running only a
                                // snackbar appears.
                                item.isMp3Download = true;
                                item.isMp4Download = false;
                                instance.currentHolder.mp3Layout.setVisibility(View.INVISIBLE);
                                instance.currentHolder.downLoadingBar.setVisibility(View.VISIBLE);
                                item.downloading = true;
                                instance.currentHolder.startDownload(item, 0, false);
                            } else {
                                instance.showSnackbar(instance.getString(R.string.mp4wait));
                            }
                        }
                    } : new Runnable() {
                        @Override
                        public void run() {
                            if (!item.mp4Path.equals("")) {
                                instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            instance.stopPlayback();
                                            // getLaunchIntentForPackage returns null when the
                                            // player is not installed; the exception that follows
                                            // is swallowed, so nothing opens.
                                            Intent launchIntentForPackage = instance.getPackageManager()
                                                    .getLaunchIntentForPackage(instance.mp3PlayerPackage);
                                            launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            launchIntentForPackage.putExtra("isVideo", true);
                                            if (instance.isAdsRemoved) {
                                                launchIntentForPackage.putExtra("isPro", true);
                                                instance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                    }
                                                });
                                            } else {
                                                launchIntentForPackage.putExtra("isPro", false);
                                            }
                                            instance.startActivity(launchIntentForPackage);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            } else if (!item.downloading) {
                                instance.currentHolder.mp4Layout.setVisibility(View.INVISIBLE);
                                instance.currentHolder.mp4LoadingBar.setVisibility(View.VISIBLE);
                                item.downloading = true;
                                item.isMp4Download = true;
                                instance.currentHolder.startDownload(item, 0, true);
                            } else {
                                instance.showSnackbar(instance.getString(R.string.mp3wait));
                            }
                        }
                    });
                }
            } else {
                int messageId;
                // shouldShowRequestPermissionRationale returns false once the user has chosen not
                // to be asked again, so that case gets the settings message instead of the
                // rationale.
                if (ActivityCompat.shouldShowRequestPermissionRationale(instance,
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    messageId = R.string.permissionneeded;
                } else {
                    messageId = R.string.permissionsettings;
                }
                Toast.makeText(instance, instance.getString(messageId), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Extracts a video id from shared text and searches for it. The lookbehind accepts an id after
     * any of several URL forms, plain or percent-encoded, and the id runs until #, &, ? or a
     * newline, so "watch?v=abc123&t=5" yields "abc123". Text without a match searches with an
     * empty key. The intent must carry extras.
     */
    public void handleSharedText(Intent intent) {
        String sharedText = intent.getExtras().getString(Intent.EXTRA_TEXT);
        if(sharedText == null) {
            sharedVideoId = "";
            return;
        }

        Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
        Matcher matcher = pattern.matcher(sharedText);
        if (matcher.find()) {
            sharedVideoId = matcher.group();
        } else {
            sharedVideoId = "";
        }

        isSearchActive = true;
        // Paging is reset so the shared id starts at a fresh first page.
        nextPageToken = "ab";

        search(sharedVideoId, "");
        searchBox.setText("");
    }

    /**
     * Normalizes the key and starts the first request. Keys that are not URLs keep only letters,
     * digits, Turkish letters, space, -, _, +, ? and =, and spaces become "+": "hello world!"
     * turns into "hello+world". A trailing "+" is cut from keys longer than two characters, so "ab
     * " becomes "ab".
     */
    public void search(String searchKey , String fetchMode) {

        if (isSearchActive) {
            nextPageToken = "ab";
        }

        hintText.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);
        resultList.setVisibility(View.INVISIBLE);
        waitProgress.setVisibility(View.VISIBLE);

        if (!searchKey.contains("http://") && !searchKey.contains("https://")) {
            searchKey = searchKey.replaceAll("[^a-zA-Z0-9\\-_şıüöğçİŞĞÜÇÖ +?=]", "");

            searchKey = searchKey.replace(" ", "+");
        }

        if (searchKey.length() > 2) {
            if (searchKey.charAt(searchKey.length()-1) == '+') {
                searchKey = searchKey.substring(0, searchKey.length()-1);
            }
        }
        // A non-empty key starts the fallback chain at its first mode; an empty key gets a single
        // attempt in the last mode.
        boolean isContinue = !searchKey.equals("");
        boolean isScrolling = !searchKey.equals("");

        fetchResults(searchKey , fetchMode , isContinue , isScrolling);
    }

    /**
     * Builds one request for key and handles its reply. isContinue and isScrolling name four
     * modes, tried in the order (true,true), (false,true), (true,false), (false,false): the first
     * two fetch the page form with the token when one is held, the last two the JSON form with
     * pbj=1. A failure, an unreadable reply or an empty result restores the saved token and calls
     * the next mode, and the last mode shows the error. A fetchMode URL or the cached home list
     * replaces the search URLs.
     */
    public void fetchResults(final String key, final String fetchMode, final boolean isContinue, final boolean isScrolling) {

        // Retries pass through here as well, so a retried key ends up in both fields.
        previousQuery = currentQuery;
        currentQuery = key;

        JsonObject json = new JsonObject();

        json.addProperty("searchKey", key);

        json.addProperty("aravebulyetkiverdim", "" + instance.searchToken);
        if (nextPageToken != null) {
            if (nextPageToken.length() > 3) {
                json.addProperty("nextpagetoken", nextPageToken);
            }
        } else {
            // A null token is reset to the "ab" no-token value.
            nextPageToken = "ab";
        }

        // The token at send time. Parsing can overwrite nextPageToken, so every retry restores
        // this value first.
        final String token = nextPageToken;

        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, json.toString());

        Request request;

        // A non-empty fetchMode is a list address: the click is logged with its common prefix
        // removed, and the list is requested from that address by POST.
        if (!fetchMode.equals("")) {
            Bundle bundle = new Bundle();
            bundle.putString("tıklanan", fetchMode.replace("https://app.example/atemmuz/", ""));
            instance.analytics.logEvent("listelere_tıklama", bundle);
            request = RequestBuilder.buildRequestWithAgent(fetchMode, RequestBody.create(Constants.JSON_MEDIA_TYPE, json.toString()), Constants.METHOD.POST);
        } else {
            // With no search active and no earlier key, the cached home list is requested.
            if (!isSearchActive && lastSearchKey.length() < 1) {
                request = RequestBuilder.buildRequest("cache/youtubelistesi.js" , body , Constants.METHOD.GET);
            } else {

                if (isScrolling) {
                    // Next/Previous Page
                    request = RequestBuilder.buildRequestWithAgent((nextPageToken.length() > 3 ?
                            (isContinue ? Constants.SEARCH_URL + "?search_query=" + key + "&ctoken=" + nextPageToken :
                                    Constants.SEARCH_URL + "?search_query=" + key + "&ctoken=" + nextPageToken) : Constants.SEARCH_URL + "?search_query=" + key)
                            , null, Constants.METHOD.GET);
                } else {

                    request = RequestBuilder.buildYoutubeRequest((nextPageToken.length() > 3 ?
                                    (isContinue ? Constants.SEARCH_URL + "?search_query=" + key + "&pbj=1&ctoken=" + nextPageToken :
                                            Constants.SEARCH_URL + "?search_query=" + key + "&pbj=1&ctoken=" + nextPageToken)
                                    : Constants.SEARCH_URL + "?search_query=" + key + "&pbj=1")
                            , null, Constants.METHOD.GET);

                }

            }
        }

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only the last mode shows the error view; earlier modes fail silently
                        // into the next one.
                        if (!isContinue && !isScrolling) {

                            instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    errorText.setVisibility(View.VISIBLE);
                                    waitProgress.setVisibility(View.INVISIBLE);
                                    loadingProgress.setVisibility(View.GONE);

                                }
                            });

                        }
                    }
                });

                // Retry with the previous token and the next fallback mode.
                nextPageToken = token;
                if (isContinue && isScrolling) {
                    fetchResults(key, "", false, true);
                } else if (isScrolling) {
                    fetchResults(key, "", true, false);
                } else if (isContinue) {
                    fetchResults(key, "", false, false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                // Read when the reply arrives and before parsing, which may replace nextPageToken;
                // this value alone decides whether rows are appended.
                boolean isNext = nextPageToken.length() > 3;
                String jsonError = null;
                boolean isError = true;

                String bannerGoster = "1";
                List videoList = new ArrayList<>();

                try {

                    String jsonObjStr = response.body().string();
                    jsonError = jsonObjStr;

                    Gson gson = new Gson();

                    BaseResponse baseResponse;

                    // Scraped replies go through parseSearchResponse, in HTML-comment form while
                    // isScrolling is true. Lists and the home cache are plain BaseResponse JSON
                    // that carry bannergoster and have no paging, so the token is reset.
                    if (isSearchActive && (fetchMode == null || fetchMode.equals(""))) {
                        baseResponse = parseSearchResponse(jsonObjStr, isScrolling);
                    } else {
                        baseResponse = gson.fromJson(jsonObjStr, BaseResponse.class);
                        bannerGoster = baseResponse.bannergoster;
                        nextPageToken = "ab";
                    }
                    int offsetVal;

                    // Appended pages number their rows after those already shown; a first page,
                    // and any first search page, starts at 0.
                    if (isNext) {
                        offsetVal = ((VideoAdapter) resultList.getAdapter()).items.size();
                    } else {
                        offsetVal = 0;
                    }

                    if (isSearchActive && !isNext) {
                        offsetVal = 0;
                    }

                    // Items longer than one hour (3 600 000 ms) are removed. The loop walks
                    // backwards so removals do not shift indexes still to be checked.
                    for (int a = baseResponse.items.size() - 1; a >= 0; a--) {
                        if (parseDurationMillis(baseResponse.items.get(a).snippet.duration) > 3600000) {
                            baseResponse.items.remove(a);
                        }
                    }

                    // In risky mode the cap drops to 605 000 ms, 10 min 5 s, then the list gets
                    // the local shuffle and the typed item moves to index 3. Otherwise, in allowed
                    // mode, only the home list and playlists are shuffled fully.
                    if (isRiskyAllowed && baseResponse.items.size() > 0) {
                        for (int a = baseResponse.items.size() - 1; a >= 0; a--) {
                            if (parseDurationMillis(baseResponse.items.get(a).snippet.duration) > 605000) {
                                baseResponse.items.remove(a);

                            }
                        }
                        if (baseResponse.items.size() > 0) {
                            shuffleList(baseResponse.items);

                            moveAdPlaceholderToIndex3(baseResponse.items);
                        }
                    } else {

                        if (isAllowed) {
                            if (baseResponse.items.size() > 0) {
                                if (response.request().url().url().toString().contains("cache/youtubelistesi.js") || !fetchMode.equals("")) {
                                    Collections.shuffle(baseResponse.items);
                                    moveAdPlaceholderToIndex3(baseResponse.items);

                                }
                            }
                        }

                    }

                    for (int i = 0; i < baseResponse.items.size(); i++) {
                        // A null entry lowers the offset so later indexes stay contiguous: with 20
                        // rows shown and entry 2 null, entries 0, 1 and 3 get indexes 20, 21 and
                        // 22.
                        if (baseResponse.items.get(i) == null) {
                            offsetVal = offsetVal - 1;
                            continue;
                        }
                        String title = baseResponse.items.get(i).snippet.title;
                        String videoId = baseResponse.items.get(i).id.videoId;

                        String url = baseResponse.items.get(i).snippet.thumbnails.medium.url;
                        String duration = baseResponse.items.get(i).snippet.duration;
                        String author = baseResponse.items.get(i).snippet.channelTitle;

                        String type = baseResponse.items.get(i).type;
                        String appUrl = baseResponse.items.get(i).url;
                        String buttontext = baseResponse.items.get(i).buttontext;

                        // A type "2" item names an app package in url; when that app is already
                        // installed the row is skipped, with the same offset correction.
                        if (type != null) {
                            if (type.equals("2")) {
                                PackageManager packageManager = instance.getPackageManager();

                                if (isPackageInstalled(appUrl, packageManager)) {
                                    offsetVal = offsetVal - 1;
                                    continue;
                                }
                            }
                        }

                        String mp3Path = "";
                        String mp4Path = "";
                        // With storage permission, finished downloads are found under the names
                        // Mp3Task and Mp4Task give them: the title without "/" plus .mp3 or .mp4.
                        // The folders are created if absent.
                        if (hasStoragePermission()) {

                            File movieDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                                    getString(R.string.klasorvideolar));
                            if (!movieDir.exists()) {
                                movieDir.mkdirs();
                            }

                            File movie = new File(movieDir, title.replace("/", "") + ".mp4");
                            if (movie.exists()) {
                                mp4Path = movie.getAbsolutePath();
                            }

                            File musicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                                    getString(R.string.klasormuzikler));
                            if (!musicDir.exists()) {
                                musicDir.mkdirs();
                            }

                            File song = new File(musicDir, title.replace("/", "") + ".mp3");
                            if (song.exists()) {
                                mp3Path = song.getAbsolutePath();
                            }

                        }

                        // "PT3M58S" shows as "03:58": formatDuration gives "0:03:58" and the
                        // leading "0:" is cut.
                        String displayDuration = formatDuration(parseDurationMillis(duration));

                        if (displayDuration.substring(0 , 2).equals("0:")) {
                            displayDuration = displayDuration.substring(2);
                        }

                        videoList.add(new MediaItem(videoId , title , url , displayDuration, duration ,
                                i + (long)offsetVal, 0 , author, appUrl , type , buttontext , mp3Path , mp4Path));

                    }

                    // Any exception while reading or building rows leaves isError true, which
                    // leads to the retry below.
                    isError = false;

                } catch (Exception ex) {
                }

                if(isError) {
                    // Only a failed last-mode attempt marks the search active and logs the failure
                    // event.
                    if (!isScrolling && !isContinue) {
                        isSearchActive = true;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("çekti", false);
                        instance.analytics.logEvent("youtube_parse_4xx", bundle);

                    }
                    final String finalJsonError = jsonError;

                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isScrolling && !isContinue) {
                                try {
                                    // A long reply that still failed gets a snackbar suggesting
                                    // another search; an empty, short or all-null reply shows the
                                    // error view instead.
                                    if (finalJsonError != null && !finalJsonError.equals("") && !finalJsonError.equals("{\"items\":[null,null]}") && finalJsonError.length() >= 250) {
                                        instance.showSnackbar("Listeleme işlemi yapılırken bir hata oluştu. Tekrar arama yapabilirsiniz.");
                                    } else {
                                        instance.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                errorText.setVisibility(View.VISIBLE);
                                                waitProgress.setVisibility(View.INVISIBLE);
                                                loadingProgress.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    instance.showSnackbar("Listeleme işlemi yapılırken bir hata oluştu. Tekrar arama yapabilirsiniz.");

                                }
                            }
                        }
                    });
                    // Same fallback chain as onFailure, from the restored token.
                    nextPageToken = token;
                    if (isContinue && isScrolling) {
                        fetchResults(key, "", false, true);
                    } else if (isScrolling) {
                        fetchResults(key, "", true, false);
                    } else if (isContinue) {
                        fetchResults(key, "", false, false);
                    }
                }

                if (!isError) {

                    if (videoList.size() > 0) {

                        final String bannerGosterDeger = bannerGoster;
                        final boolean finalIsNext = isNext;
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                errorText.setVisibility(View.INVISIBLE);

                                swipeRefresh.setRefreshing(false);

                                // A next page is appended to the existing adapter. A first page
                                // gets a new adapter and layout manager, the app bar expanded, the
                                // divider added once and, when bannerGoster is "1" and ads apply,
                                // native ads requested.
                                if (finalIsNext) {

                                    resultList.setVisibility(View.VISIBLE);

                                    int lastEditPosition = ((VideoAdapter)resultList.getAdapter()).items.size();
                                    ((VideoAdapter) resultList.getAdapter()).items.addAll(videoList);

                                    resultList.getAdapter().notifyDataSetChanged();


                                    loadingProgress.setVisibility(View.GONE);
                                } else {
                                    resultList.setVisibility(View.VISIBLE);
                                    final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);

                                    AppBarLayout appBarLayout = instance.findViewById(R.id.collapsing_toolbar_appBarLayout);
                                    appBarLayout.setExpanded(true, true);

                                    videoAdapter = new VideoAdapter(instance, R.layout.video_list, videoList , instance);

                                    resultList.setLayoutManager(layoutManager);
                                    resultList.setAdapter(videoAdapter);

                                    if (resultList.getItemDecorationCount() == 0 ) {
                                        DividerItemDecoration itemDecoration = new DividerItemDecoration(resultList.getContext(), LinearLayoutManager.VERTICAL);
                                        itemDecoration.setDrawable(instance.getResources().getDrawable(R.drawable.dividerrv));
                                        resultList.addItemDecoration(itemDecoration);
                                    }

                                    waitProgress.setVisibility(View.INVISIBLE);
                                    loadingProgress.setVisibility(View.GONE);

                                    if (bannerGosterDeger.equals("1")) {
                                        if (!isAdsRemoved && adsMode == 2) {
                                            if (isStartupAdShown) {
                                                loadNativeAds();
                                            }
                                        }
                                    }

                                    // Listeners from earlier pages are cleared, so only a search
                                    // result list gets paging.
                                    resultList.clearOnScrollListeners();

                                    if (isSearchActive) {
                                        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                                                super.onScrolled(recyclerView, dx, dy);

                                                int toplamSatirsayisi = layoutManager.getItemCount();
                                                int ekrandakisatirsayisi = layoutManager.getChildCount();

                                                int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                                                // Loads the next page once the last visible row is
                                                // within two rows of the end: with 20 rows and 8 on
                                                // screen, from first visible position 10. Paging
                                                // needs at least 9 rows in the list this response
                                                // built, stops once it has 95, and is off for lists
                                                // with a fetchMode.
                                                if (!isLoadingMore && videoList.size() >= 9 && toplamSatirsayisi - ekrandakisatirsayisi - 2 <= firstVisiblePosition && videoList.size() < 95 && fetchMode.equals("")){
                                                    // Near the end of the list: load the next page
                                                    isLoadingMore = true;
                                                    loadingProgress.setVisibility(View.VISIBLE);

                                                    // Pages use the last successful key and start the
                                                    // fallback chain at its first mode.
                                                    fetchResults(lastSearchKey.replace(" " , "+"), "", true, true);

                                                }


                                            }
                                        });
                                    }

                                }

                                if (lastSearchKey.length() > 0) {
                                    isSearchActive = true;
                                }

                                Bundle bundle = new Bundle();
                                bundle.putBoolean("çekti", true);
                                instance.analytics.logEvent("youtube_parse_200", bundle);


                            }
                        });

                        // Set on the callback thread right after the update is posted; refresh and
                        // paging read them later.
                        lastSearchKey = key;
                        lastSearchFilter = fetchMode;
                        isLoadingMore = false;

                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                instance.findViewById(R.id.ilkaciliyortext).setVisibility(View.GONE);

                            }
                        });

                    } else {

                        final boolean finalIsNext = isNext;
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty result walks the same fallback chain as a failure.
                                nextPageToken = token;
                                if (isContinue && isScrolling) {
                                    fetchResults(key, "", false, true);
                                } else if (isScrolling) {
                                    fetchResults(key, "", true, false);
                                } else if (isContinue) {
                                    fetchResults(key, "", false, false);
                                } else {
                                    // The last stage gives up: a page after rows already shown
                                    // only reports that there is nothing more.
                                    if (nextPageToken.length() > 5 && videoAdapter != null) {
                                        if (videoAdapter.items == null || videoAdapter.items.size() <= 0) {
                                            errorText.setVisibility(View.VISIBLE);
                                            waitProgress.setVisibility(View.INVISIBLE);
                                        } else {
                                            showSnackbar("Daha fazla sonuç bulunamadı.");
                                        }
                                    } else {
                                        errorText.setVisibility(View.VISIBLE);
                                        waitProgress.setVisibility(View.INVISIBLE);
                                    }
                                    loadingProgress.setVisibility(View.GONE);
                                }
                                if (!finalIsNext || videoAdapter != null && videoAdapter.items != null
                                        && videoAdapter.items.size() == 0) {
                                    errorText.setVisibility(View.VISIBLE);
                                }

                                waitProgress.setVisibility(View.INVISIBLE);
                                loadingProgress.setVisibility(View.GONE);

                            }
                        });


                    }

                }

            }
        };

        searchHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Plays a URL or file path as a progressive source: the current media is stopped, the
     * notification manager is attached again because stopPlayback detaches it, and the new source
     * is prepared. Whether it starts depends on playWhenReady as left by the caller. The title
     * label and visible rows are refreshed on the UI thread.
     */
    public void playStream(MediaItem videoItem, String url) {
        exoPlayer.stop();

        playerNotificationManager.setPlayer(exoPlayer);

        Uri mp4VideoUri =Uri.parse(url);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"), bandwidthMeter);
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);

        exoPlayer.prepare(videoSource);

        isMediaSourceSet = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.songNameView.setText(videoItem.title);
                instance.refreshAdapter();
            }
        });

    }

    /**
     * Asks the server at mp4Url for the file and reads its size from the reply. The size is
     * appended as "&dl=<size>", and Mp4Task then downloads from the new address;
     * handleDownloadRequest skips this step when "&dl=" is already present. A failure retries
     * through fetchAndPlay when canRetry is set, or else resets the item's flags and shows a
     * snackbar.
     */
    public void fetchMp4Stream(final MediaItem mediaItem, final DownloadViewHolder downloadViewHolder) {
        final long songDuration = parseDurationMillis(mediaItem.duration) / 1000;

        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());
                mediaItem.downloading = false;
                if (mediaItem.playing) {
                    mediaItem.playing = false;
                }
                mediaItem.converting = false;
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        instance.showSnackbar("Mp4 sunucularımızda yoğunluk var. Daha sonra tekrar deneyebilirsiniz.");
                        instance.refreshAdapter();
                    }
                });

                Bundle bundle = new Bundle();
                bundle.putBoolean("hata", true);
                instance.analytics.logEvent("mp4_recordmp3_hata", bundle);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean isSuccessful;
                try {

                    String jsonObjStr = response.body().string();

                    new Gson();

                    // A non-2xx status or a reply of 20 characters or fewer is treated as a
                    // failure.
                    if (response.isSuccessful() && (jsonObjStr != null)) {
                        if (jsonObjStr.length() > 20) {
                            // The first run of digits in the response is the file size.
                            int startIndex = 0;
                            while (startIndex < jsonObjStr.length() && !Character.isDigit(jsonObjStr.charAt(startIndex))) {
                                startIndex++;
                            }
                            int endIndex = startIndex;
                            while (endIndex < jsonObjStr.length() && Character.isDigit(jsonObjStr.charAt(endIndex))) {
                                endIndex++;
                            }
                            // For a reply like {"status":"ok","size":5423104} the scan skips to
                            // the 5 and stops at the closing brace, giving 5423104. No digits at
                            // all, or a number above Integer.MAX_VALUE, throws
                            // NumberFormatException and takes the failure path.
                            String converted = jsonObjStr.substring(startIndex, endIndex);
                            int convertedMp4size = Integer.parseInt(converted);
                            mediaItem.mp4Url = mediaItem.mp4Url + "&dl=" + convertedMp4size;
                        } else {
                            throw new Exception();
                        }
                    } else {
                        throw new Exception();
                    }

                    isSuccessful = true;

                } catch (Exception ex) {
                    isSuccessful = false;

                    // send a fail message or retry
                    if (mediaItem.canRetry) {
                        downloadViewHolder.fetchAndPlay(mediaItem, false, 0, true, false, false);
                    } else {
                        mediaItem.downloading = false;
                        if (mediaItem.playing) {
                            mediaItem.playing = false;
                        }

                        mediaItem.converting = false;
                        mediaItem.downloading = false;
                        mediaItem.finished = false;
                        mediaItem.playing = false;
                        mediaItem.converting = false;

                        refreshAdapter();

                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                instance.showSnackbar("Sunucularımızda geçici bir problem var. 5 dakika sonra tekrar deneyiniz.");
                            }
                        });
                    }

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hata", true);
                    instance.analytics.logEvent("mp4_recordmp3_hata", bundle);

                }

                if (isSuccessful) {
                    // The task runs on the shared AsyncTask thread pool, so several downloads can
                    // run side by side.
                    new Mp4Task(mediaItem, downloadViewHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("basarili", true);
                    instance.analytics.logEvent("mp4_recordmp3_basarili", bundle);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hata", true);
                    instance.analytics.logEvent("mp4_recordmp3_hata", bundle);
                }

            }
        };

        JsonObject json = new JsonObject();

        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, json.toString());
        Request request;
        request = RequestBuilder.buildRequestWithAgent(mediaItem.mp4Url, body, Constants.METHOD.GET);

        httpClient.newCall(request).enqueue(callback);

    }

    /**
     * Starts Mp3Task for the item. isMp3Download stays true once set; otherwise it takes
     * isDownloadMode. Only real downloads announce themselves with a snackbar, and play mode runs
     * silently.
     */
    public void startMp3Download(MediaItem mediaItem, DownloadViewHolder downloadViewHolder, boolean isDownloadMode) {
        if (mediaItem.isMp3Download != true) {
            mediaItem.isMp3Download = isDownloadMode;
        }

        if (isDownloadMode) {
            showSnackbar(mediaItem.title + getString(R.string.downMp3));
        }

        new Mp3Task(mediaItem, downloadViewHolder, isDownloadMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Fetches the update descriptor and decides whether to show an update dialog. An unreadable
     * reply retries once when isRetryAllowed, then shows a busy-server toast; a network failure is
     * only logged. The dialog appears when zorunlular or iptaledilebilirler contains "5.0", can be
     * dismissed only in the second case, and is suppressed by a description of "-". Without a
     * match the entry message is fetched instead.
     */
    public void checkForUpdate(final boolean isRetryAllowed) {
        JsonObject json = new JsonObject();

        final Request request;

        request = RequestBuilder.buildRequest("guncelleme/myt.js" , RequestBody.create(Constants.JSON_MEDIA_TYPE, json.toString()), Constants.METHOD.GET);

        final Callback callback =new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean isSuccessful;

                VersionInfo versionInfo = new VersionInfo();

                try {
                    String jsonObjStr = response.body().string();

                    Gson gson = new Gson();

                    versionInfo = gson.fromJson(jsonObjStr, VersionInfo.class);
                    if (versionInfo == null) {
                        throw new IOException("Empty reply");
                    }
                    isSuccessful = true;

                } catch (Exception ex) {
                    isSuccessful = false;

                    if (isRetryAllowed) {
                        checkForUpdate(false);
                    } else {
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this.getApplicationContext(), instance.getString(R.string.serverbusyerror), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }

                if (isSuccessful == true) {

                    boolean isImperative = false;
                    // A "5.0" entry in both arrays still yields a dismissible dialog, because
                    // bCancellable is what the dialog uses.
                    for (int a = 0; a < versionInfo.zorunlular.length; a++) {
                        if (versionInfo.zorunlular[a].equals("5.0")) {
                            isImperative = true;
                        }
                    }

                    boolean isCancellable = false;
                    for (int a = 0; a < versionInfo.iptaledilebilirler.length; a++) {
                        if (versionInfo.iptaledilebilirler[a].equals("5.0")) {
                            isCancellable = true;
                        }
                    }

                    if (isImperative || isCancellable) {
                        // Users with ads removed see description_pro instead of description.
                        final String description = isAdsRemoved ? versionInfo.description_pro : versionInfo.description;

                        final boolean bCancellable = isCancellable;
                        final VersionInfo vInfo = versionInfo;
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAllowed) {
                                    if (!description.equals("-")) {
                                        UpdateDialog2 updateDialog = new UpdateDialog2(instance, vInfo.packageName ,vInfo.urltext ,description , vInfo.title);

                                        if (updateDialog.getWindow() != null) {
                                            updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        }

                                        updateDialog.setCanceledOnTouchOutside(bCancellable);
                                        updateDialog.setCancelable(bCancellable);

                                        if (isVisible) {
                                            updateDialog.show();
                                        }
                                    }
                                }
                            }
                        });

                    } else {
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchEntryMessage();
                            }
                        });
                    }
                }

            }
        };
        httpClient.newCall(request).enqueue(callback);

    }

    /**
     * Routes a download request. With isMp3 true, Mp4Task runs at once when mp4Url already carries
     * the "&dl=" size, and fetchMp4Stream resolves the size first otherwise. With isMp3 false,
     * Mp4Task starts at once and a snackbar announces it.
     */
    public void handleDownloadRequest(boolean isMp3, MediaItem mediaItem, DownloadViewHolder downloadViewHolder) {

        if (isMp3) {
            if (mediaItem.mp4Url.contains("&dl=")) {
                // download the file
                new Mp4Task(mediaItem, downloadViewHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                Bundle bundle = new Bundle();
                bundle.putBoolean("basarili", true);
                instance.analytics.logEvent("mp4_recordmp3_basarili", bundle);

            } else {
                fetchMp4Stream(mediaItem, downloadViewHolder);
            }
        } else {
            new Mp4Task(mediaItem, downloadViewHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

            showSnackbar(mediaItem.title + getString(R.string.downMp4));
        }
    }

    /**
     * Handles drawer entries and closes the drawer afterwards. Returning false keeps the tapped
     * entry from being shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case R.id.nav_rateus:
                Bundle bundle = new Bundle();
                bundle.putBoolean("puanver", true);
                instance.analytics.logEvent("puan_ver_sol_menü", bundle);

                // The store app is tried through a market URI; if no activity handles it, the same
                // details page opens in a browser.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());

                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                break;

            case R.id.nav_faq:
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("sss", true);
                instance.analytics.logEvent("sıkça_sorulan_sorular_sol_menü", bundle2);

                UpdateDialog dialog = new UpdateDialog(instance, mp3PlayerPackage,
                        "MÜZİK PLAYER'A GİT",
                        "MP3 dosyaları telefonunuzun \"Dahili Depolama\\Music\\" + getString(R.string.klasormuzikler) + "\" klasörüne kaydedilir.\n\nMP4 dosyaları ise \"Dahili Depolama\\Movies\\" + getString(R.string.klasorvideolar) + "\" klasörüne kaydedilir.\n\nİndirdiğiniz dosyaları bulmakta zorluk çekiyorsanız, sizin için özel olarak hazırladığımız müzik player uygulamamızı kullanmanızı öneriyoruz. Entegre müzik player uygulamamız ile kolayca indirdiğiniz şarkıları internet bağlantınız olmasa bile dinleyebilirsiniz.", "İndirilenler Nerede?");

                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }

                dialog.setCancelable(true);

                if (isVisible) {
                    dialog.show();
                }

                break;

            case R.id.nav_privacy:

                // The intent targets PrivacyActivity's class; the instance built here only
                // supplies that class.
                PrivacyActivity privacyActivity = new PrivacyActivity(1);
                Intent intent = new Intent(getApplicationContext(), privacyActivity.getClass());
                startActivity(intent);
                break;

            case R.id.nav_contact:
                Bundle bundle300 = new Bundle();
                bundle300.putBoolean("iletişim", true);
                instance.analytics.logEvent("iletişim_sol_menü" , bundle300);

                Contact contactActivity = new Contact();
                Intent intent2 = new Intent(getApplicationContext(), contactActivity.getClass());
                startActivity(intent2);
                break;

            case R.id.nav_revoke_consent:

                Bundle bundle2000 = new Bundle();
                bundle2000.putBoolean("consent", true);
                instance.analytics.logEvent("rıza_onayı_değiştirme_sol_menü" , bundle2000);

                // Resetting consent to UNKNOWN makes checkConsentStatus show the form again for
                // users in or possibly in the EEA.
                consentInfo.setConsentStatus(ConsentStatus.UNKNOWN);
                instance.checkConsentStatus();

                break;

            case R.id.nav_share:
                Bundle bundle3000 = new Bundle();
                bundle3000.putBoolean("paylaş" , true);
                instance.analytics.logEvent("paylaş_sol_menü" , bundle3000);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;

        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Stops playback and resets the UI. The player view hides, and the playing row returns to its
     * play button. The adapter item at DownloadViewHolder.currentPosition loses its playing flag,
     * with checks for list bounds and ad rows. The notification is detached after 100 ms on the
     * main thread and is also cancelled directly by id.
     */
    public void stopPlayback() {

        if (exoPlayer != null) {
            exoPlayer.stop();
        }

        playerView.setVisibility(View.GONE);

        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }

        // The playing row's buttons are reset only while the player last reported READY; the
        // adapter item at currentPosition is cleared below either way.
        if (instance.isPlaying) {
            instance.playerView.setVisibility(View.GONE);
            instance.exoPlayer.stop();

            if (currentPlayingHolder != null) {
                currentPlayingHolder.item.playing = false;
                currentPlayingHolder.mp3Stop.setVisibility(View.INVISIBLE);
                currentPlayingHolder.mp3Play.setVisibility(View.VISIBLE);
                currentPlayingHolder.playLoadingBar.setVisibility(View.INVISIBLE);

                currentPlayerLayout = null;
                currentPlayingHolder = null;
            }

        }

        if (videoAdapter != null) {
            if (videoAdapter.items != null) {
                if (videoAdapter.items.size() > DownloadViewHolder.currentPosition) {
                    if (videoAdapter.items.get(DownloadViewHolder.currentPosition) instanceof MediaItem) {
                        MediaItem currentItem = (MediaItem) videoAdapter.items.get(DownloadViewHolder.currentPosition);
                        currentItem.playing = false;
                    }
                }
            }
        }
        instance.refreshAdapter();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                playerNotificationManager.setPlayer(null);
            }
        }, 100);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * In allowed mode a back press goes through these steps in order. The first-download dialog
     * shows while downloads exist and its "dontShowAgainFirstDownload" preference is unset, and it
     * consumes the press. Otherwise a second press within 2800 ms exits. Otherwise the previous
     * query is restored when it differs, and a hint snackbar follows 800 ms later. Without
     * isAllowed back simply finishes.
     */
    @Override
    public void onBackPressed() {

        if (isAllowed) {

            if (!getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("dontShowAgainFirstDownload" , false)  && (downloadCount > 0)) {
                if (firstDownloadDialog.getWindow() != null) {
                    firstDownloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }

                if (isVisible) {
                    firstDownloadDialog.show();
                }
                return;
            }

            if(lastBackPressTime + 2800 > System.currentTimeMillis()){
                super.onBackPressed();
                return;
            }

            // An empty previousQuery means the home list, so search state is reset before loading
            // it. fetchResults then swaps the two queries, so further presses alternate between
            // them.
            if (!previousQuery.equals(currentQuery)) {
                String toBeSearched;
                if (previousQuery.equals("")) {
                    isSearchActive = false;
                    lastSearchKey = "";
                    nextPageToken = "ab";
                    toBeSearched = "";
                } else {
                    lastSearchKey = "";
                    nextPageToken = "ab";
                    toBeSearched = previousQuery;
                }
                search(toBeSearched, "");
                searchBox.setText("");
            }

            new Handler(getMainLooper()) {
            }.postDelayed(new Runnable() {
                @Override
                public void run() {
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSnackbar("Çıkış yapmak için 2 kere dokunun.");
                        }
                    });

                }
            }, 800);

            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }

    }

    /**
     * Dismisses the tooltip on every visible DownloadViewHolder whose item index differs from
     * index, leaving that one alone. It scans from one row before the first visible to up to two
     * rows past the child count: first visible 5 with 8 children and 30 items scans positions 4 to
     * 13. The try only covers the post; the scan runs later on the UI thread.
     */
    public void refreshVisibleHolders(final int index) {
        try {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.LayoutManager layoutManager = resultList.getLayoutManager();

                    int visibleItemCount = layoutManager.getChildCount();

                    int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                    if (first > 0) {
                        first = first - 1;
                    }

                    if (videoAdapter.items.size() >= first + visibleItemCount + 2) {
                        visibleItemCount = visibleItemCount + 2;

                    } else if (videoAdapter.items.size() >= first + visibleItemCount + 1) {
                        visibleItemCount = visibleItemCount + 1;

                    }

                    for (int i = first; i < first + visibleItemCount; i++) {

                        RecyclerView.ViewHolder viewHolder = resultList.findViewHolderForAdapterPosition(i);

                        DownloadViewHolder holder;

                        // Positions without a bound holder return null and are skipped, as are
                        // holders of other types such as ad rows.
                        if (viewHolder != null) {
                            if (viewHolder instanceof DownloadViewHolder) {
                                holder = (DownloadViewHolder)viewHolder;

                                if (holder != null) {
                                    if (holder.item != null) {
                                        if (holder.item.index == index) {
                                            // Same index
                                        } else {
                                            if (holder.tooltip.isShowing()) {
                                                holder.tooltip.dismiss(true);

                                            }
                                        }
                                    }
                                }
                            } else {
                                continue;
                            }
                        }

                    }

                }
            });
        } catch (Exception ex) {
        }

    }

    /**
     * Loads the first list: in allowed mode the playlists and the home list, or the search that a
     * "toBeSearched" extra on the launch intent names; otherwise the song list, without the search
     * bar.
     */
    private void loadFirstList() {
        Bundle extras = getIntent().getExtras();
        String searchKey;
        if(extras == null) {
            searchKey= "";
        } else {
            searchKey= extras.getString("toBeSearched", "");

        }

        if (isAllowed) {
            loadPlaylists();
            if (searchKey.equals("")) {
                search("", "");
            } else {
                isSearchActive = true;
                search(searchKey, "");
            }
        } else {
            findViewById(R.id.search_layout).setVisibility(View.GONE);

            loadSongsList();
        }
    }

    /**
     * Refreshes consent information, then either shows the consent form or starts the ad flow. In
     * or possibly in the EEA with neither personalized nor non-personalized chosen, the form is
     * loaded and shown; after it closes, choosing ad-free opens the purchase dialog and any other
     * choice runs this check again. Otherwise the update check runs in allowed mode and the
     * startup interstitial is requested, whose callbacks load the first list. A failed refresh
     * does nothing.
     */
    public void checkConsentStatus() {
        String[] publisherIds = {"pub-0000000000000000"};

        consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isRequestLocationInEeaOrUnknown decides whether the consent entry is
                        // offered in the drawer.
                        if (consentInfo.isRequestLocationInEeaOrUnknown()) {
                            instance.navigationView.getMenu().findItem(R.id.nav_revoke_consent).setVisible(true);
                        } else {
                            instance.navigationView.getMenu().findItem(R.id.nav_revoke_consent).setVisible(false);
                        }
                    }
                });

                boolean inEU = consentInfo.isRequestLocationInEeaOrUnknown();

                // Only an undecided status inside or possibly inside the EEA needs the form; a
                // decided status, or a location outside the EEA, goes straight to the ad flow.
                if (!consentStatus.equals(ConsentStatus.NON_PERSONALIZED)
                        && !consentStatus.equals(ConsentStatus.PERSONALIZED) && inEU) {

                    URL privacyUrl = null;

                    try {
                        privacyUrl = new URL("http://policy.example/myt-music-apk.html");
                    } catch (MalformedURLException e) {
                        // Handle error.
                        e.printStackTrace();
                    }

                    consentForm = new ConsentForm.Builder(instance, privacyUrl)
                            .withListener(new ConsentFormListener() {
                                @Override
                                public void onConsentFormLoaded() {
                                    // Consent form loaded successfully.
                                    consentForm.show();
                                }

                                @Override
                                public void onConsentFormError(String errorDescription) {
                                    // Consent form failed to load.
                                    errorDescription.toString();
                                }

                                @Override
                                public void onConsentFormOpened() {
                                }

                                @Override
                                public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                    // Consent form was closed.
                                    if (userPrefersAdFree) {
                                        InAppPurchaseDialog inAppPurchaseDialog = new InAppPurchaseDialog(instance, true);

                                        if (inAppPurchaseDialog.getWindow() != null) {
                                            inAppPurchaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        }

                                        if (isVisible) {
                                            inAppPurchaseDialog.show();
                                        }
                                    } else {
                                        checkConsentStatus();
                                    }

                                }
                            })
                            .withPersonalizedAdsOption().withNonPersonalizedAdsOption().withAdFreeOption().build();
                    consentForm.load();


                } else {

                    if (isAllowed) {
                        checkForUpdate(true);
                    }

                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startupInterstitialAd = new InterstitialAd(instance);
                            startupInterstitialAd.setAdUnitId(Constants.APP_OPEN_AD_UNIT_ID);

                            if (!isAdsRemoved) {

                                Bundle extras = new Bundle();

                                if (consentInfo.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
                                    extras.putString("npa", "1");


                                }


                                // The load is posted, so setAdListener below is attached before
                                // the request starts.
                                new Handler(Looper.getMainLooper()) {
                                }.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startupInterstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

                                    }
                                }, 1);

                                startupInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        adjustAdBlockCount(-100);

                                        // The load time is recorded so onCreate's 10-second hint
                                        // stays quiet; the ad is then shown and the first list
                                        // loaded behind it.
                                        lastAdLoadTime = System.currentTimeMillis();
                                        new Handler(Looper.getMainLooper()) {
                                        }.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                instance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        startupInterstitialAd.show();
                                                        loadFirstList();
                                                    }
                                                });

                                            }
                                        }, 1);

                                    }

                                    @Override
                                    public void onAdLeftApplication() {

                                    }

                                    @Override
                                    public void onAdOpened() {
                                        // The banner is added 100 ms after the startup ad opens,
                                        // and also after a failed load.
                                        if (!isAdsRemoved) {
                                            new Handler(Looper.getMainLooper()) {
                                            }.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadBannerAd();
                                                }
                                            }, 100);
                                        }
                                    }

                                    @Override
                                    public void onAdClosed() {
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        adjustAdBlockCount(1);

                                        lastAdLoadTime = System.currentTimeMillis();
                                        loadFirstList();

                                        if (!isAdsRemoved) {
                                            new Handler(Looper.getMainLooper()) {
                                            }.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadBannerAd();
                                                }
                                            }, 100);
                                        }

                                    }
                                });
                            } else {
                                // Without the startup ad, whose callbacks load the first list
                                // otherwise, it loads here.
                                loadFirstList();
                            }
                        }
                    });

                    // Set on the consent callback right after the startup ad is posted; native ad
                    // loading and onCreate's slow-connection hint depend on it.
                    isStartupAdShown = true;

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {


            }
        });

    }

    /**
     * Callers on worker threads (the download and conversion flows) use it too, so the snackbar is
     * built on the UI thread.
     */
    public void showSnackbar(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(findViewById(R.id.video_view), "" + text, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shared click handler for the search button, the remove-ads card and the title. The title
     * resets to the home list as onRefresh does outside a search. The card opens the purchase
     * dialog or, for subscribers, shows the expiry of the active PRO or PROANNUAL entitlement,
     * with PRO checked first.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btSearch:
                currentPlayingHolder = null;

                isSearchActive = true;
                search("" + searchBox.getText(), "");
                hideKeyboard(instance);

                break;
            case R.id.remove_ads_actionbar:

                if (!isAdsRemoved) {
                    Bundle bundle30 = new Bundle();
                    bundle30.putBoolean("satın_alma_sayfası_gösterildi", true);
                    bundle30.putBoolean("kalan_süre_sayfası", false);
                    instance.analytics.logEvent("reklam_istemiyorum_butonu_tıklama" , bundle30);
                    // Tapping the card also ends its shake loop from onCreate.
                    adsDismissed = true;
                    InAppPurchaseDialog inAppPurchaseDialog = new InAppPurchaseDialog(instance, false);

                    if (inAppPurchaseDialog.getWindow() != null) {
                        inAppPurchaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    }

                    if (isVisible) {
                        inAppPurchaseDialog.show();
                    }

                } else {
                    Bundle bundle30 = new Bundle();
                    bundle30.putBoolean("satın_alma_sayfası", false);
                    bundle30.putBoolean("kalan_süre_sayfası", true);
                    instance.analytics.logEvent("reklam_istemiyorum_butonu_tıklama" , bundle30);

                    Purchases purchases = Purchases.getSharedInstance();

                    purchases.getPurchaserInfo(new ReceivePurchaserInfoListener() {
                        @Override
                        public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                            // access latest purchaserInfo

                            MessageDialog updateDialog;

                            if (purchaserInfo != null) {
                                if (purchaserInfo.getActiveEntitlements().contains("PRO")) {
                                    Date date = purchaserInfo.getAllExpirationDatesByEntitlement().get("PRO");

                                    // The expiry is shown as dd/MM/yyyy HH:mm in the device's
                                    // default time zone.
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                    TimeZone dtz = TimeZone.getDefault();

                                    sdf.setTimeZone(dtz);

                                    String dString = sdf.format(date);

                                    updateDialog = new MessageDialog(instance,
                                            "" ,
                                            instance.getString(R.string.vip_info) + dString.toString() ,
                                            0,
                                            instance.getString(R.string.anladim),
                                            4,
                                            "-",
                                            "-",
                                            instance.getString(R.string.vip_about),
                                            "-");



                                    if (updateDialog.getWindow() != null) {
                                        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                    }

                                    if (isVisible) {
                                        updateDialog.show();
                                    }
                                } else if (purchaserInfo.getActiveEntitlements().contains("PROANNUAL")) {
                                    Date date = purchaserInfo.getAllExpirationDatesByEntitlement().get("PROANNUAL");

                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                    TimeZone dtz = TimeZone.getDefault();

                                    sdf.setTimeZone(dtz);

                                    String dString = sdf.format(date);

                                    updateDialog = new MessageDialog(instance,
                                            "" ,
                                            instance.getString(R.string.vip_info) + dString.toString() ,
                                            0,
                                            instance.getString(R.string.anladim),
                                            4,
                                            "-",
                                            "-",
                                            instance.getString(R.string.vip_about),
                                            "-");

                                    if (updateDialog.getWindow() != null) {
                                        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                    }

                                    if (isVisible) {
                                        updateDialog.show();
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(@NonNull PurchasesError error) {
                            instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(instance, "Üyelik bilgileri alınırken hata oluştu", Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    });
                }
                break;
            case R.id.titlebutton:
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("tıkladı", true);
                instance.analytics.logEvent("title_butona_tıklama", bundle2);

                isSearchActive = false;
                lastSearchKey = "";
                nextPageToken = "ab";
                search("", "");
                searchBox.setText("");
                break;
        }

    }

    /**
     * Returns {first visible position, number of attached child views}. The first value is
     * RecyclerView.NO_POSITION, −1, when nothing is visible. The list must use a
     * LinearLayoutManager.
     */
    public int[] getVisibleItemRange() {
        RecyclerView.LayoutManager layoutManager = resultList.getLayoutManager();

        int visibleItemCount = layoutManager.getChildCount();

        int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

        int[] returnArray = new int[2];
        returnArray[0] = firstVisiblePosition;
        returnArray[1] = visibleItemCount;

        return returnArray;
    }


    /**
     * Downloads an MP3 into the folder named by R.string.klasormuzikler under the public Music
     * directory. With isDownloadMode false it plays the item instead. It must be executed with a
     * String[] argument, as callers do with new String[0]. The raw bridges below cast params to
     * String[], and an Object[] would throw ClassCastException. The holder is updated only while
     * it still shows mediaItem, because RecyclerView reuses holders for other rows.
     */
    public class Mp3Task extends AsyncTask {
        /**
         * True from 1.9 s to 2.5 s after the download starts, past any ad-block wait; progress
         * updates in that window leave the percent label alone.
         */
        public boolean isProgressPaused = false;
        final DownloadViewHolder downloadViewHolder;
        final boolean isDownloadMode;
        final MediaItem mediaItem;

        Mp3Task(MediaItem mediaItem, DownloadViewHolder downloadViewHolder, boolean isDownloadMode) {
            this.downloadViewHolder = downloadViewHolder;
            this.isDownloadMode = isDownloadMode;
            this.mediaItem = mediaItem;

        }

        /**
         * Runs on a pool thread. In download mode it streams mp3Url into the .part file, updating
         * the row's percent after each read of up to 1024 bytes, renames the file on completion
         * and asks the media scanner to index it. In play mode it plays the item instead. Any
         * failure retries through fetchAndPlay when canRetry is set.
         */
        protected String doInBackground(String... b) {
            if (adBlockerDetected) {
                try {
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdBlockWaitDialog waitDialog = new AdBlockWaitDialog(instance);

                            if (waitDialog.getWindow() != null) {
                                waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            }

                            waitDialog.setCanceledOnTouchOutside(false);
                            waitDialog.setCancelable(false);

                            if (isVisible) {
                                waitDialog.show();
                            }
                        }
                    });
                    // The sleep blocks only this worker thread; the UI stays responsive while the
                    // dialog is shown.
                    Thread.sleep(10000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {

                if (isDownloadMode) {
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    new Handler(Looper.getMainLooper()) {
                    }.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isProgressPaused = true;
                        }
                    }, 1900);

                    new Handler(Looper.getMainLooper()) {
                    }.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (instance.downloadCount == 0) {
                                        // first download
                                        if (downloadViewHolder.tooltip.isShowing()) {
                                            downloadViewHolder.tooltip.dismiss(true);
                                        }

                                    }

                                }
                            });

                        }
                    }, 2000);

                    new Handler(Looper.getMainLooper()) {
                    }.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isProgressPaused = false;

                        }
                    }, 2500);

                    // Flags are set before connecting so the row reads as downloading, and
                    // mp3Cancelled is cleared so an earlier cancel does not stop this run.
                    mediaItem.mp3Cancelled = false;
                    mediaItem.downloading = true;

                    mediaItem.finished = false;

                    String fileUrl = mediaItem.mp3Url;
                    String fileName = mediaItem.title;

                    URL url = new URL(fileUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);

                    urlConnection.connect();

                    File musicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                            getString(R.string.klasormuzikler));
                    if (!musicDir.exists()) {
                        musicDir.mkdirs();
                    }

                    int responseCode = urlConnection.getResponseCode();
                    String responseMessage = urlConnection.getHeaderField(0);

                    // 403 and 503 throw an exception without a message, which skips the
                    // "http:null" check and resets the item unless a retry is allowed.
                    if (responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                        throw new Exception();
                    }

                    InputStream input;

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        input = urlConnection.getInputStream();
                    } else {
                        // Any other status carries an error page, not the song.
                        throw new IOException("HTTP " + responseCode);
                    }
                    // The percent is bytes read over this length: 1 048 576 bytes of a 4 194
                    // 304-byte file shows "25%".
                    final int fileLength = urlConnection.getContentLength();

                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // The bytes go to a ".part" file as they arrive, which takes the song's name
                    // only after the last byte, so a cancel leaves no song on disk.
                    File partFile = new File(musicDir, fileName.replace("/" , "") + ".mp3.part");
                    FileOutputStream stream = new FileOutputStream(partFile);

                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaItem.equals(downloadViewHolder.item)) {
                                downloadViewHolder.downLoadingBar.setVisibility(View.GONE);
                                downloadViewHolder.mp3Container.setVisibility(View.GONE);
                                downloadViewHolder.mp3Percent.setVisibility(View.VISIBLE);
                                downloadViewHolder.mp3Percent.setText("00%");
                                downloadViewHolder.cancelMp3.setVisibility(View.VISIBLE);
                            }

                        }
                    });

                    int currentProgress = 0;

                    while ((bytesRead = input.read(buffer)) > 0) {
                        // Cancellation is checked once per buffer before writing, so a cancel
                        // takes effect at the next read.
                        if (mediaItem.mp3Cancelled) {
                            break;
                        }

                        stream.write(buffer, 0, bytesRead);

                        currentProgress = currentProgress + bytesRead;

                        final int finalCurrentProgress = currentProgress;
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String percentValue = "" + (int) ((finalCurrentProgress / (float) fileLength) * 100) + "%";

                                // Single-digit values are zero-padded: "5%" becomes "05%".
                                if (percentValue.length() < 3) {
                                    percentValue = "0" + percentValue;
                                }

                                if (mediaItem.equals(downloadViewHolder.item)) {
                                    if (!isProgressPaused) {
                                        downloadViewHolder.downLoadingBar.setVisibility(View.GONE);
                                        downloadViewHolder.mp3Container.setVisibility(View.GONE);
                                        downloadViewHolder.mp3Percent.setVisibility(View.VISIBLE);
                                        downloadViewHolder.cancelMp3.setVisibility(View.VISIBLE);

                                        downloadViewHolder.mp3Percent.setText(percentValue);
                                    }
                                }

                            }
                        });

                    }

                    // On success the stream is closed before the rename, the row shows its tick,
                    // and a media-scan broadcast makes the new file visible to media apps.
                    if (!mediaItem.mp3Cancelled) {

                        stream.close();

                        File song = new File(musicDir, fileName.replace("/" , "") + ".mp3");
                        if (!partFile.renameTo(song)) {
                            throw new IOException("Cannot rename " + partFile);
                        }

                        mediaItem.downloading = false;
                        mediaItem.finished = true;

                        mediaItem.mp3Path = song.getAbsolutePath();

                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadViewHolder.tickMp3.setVisibility(View.VISIBLE);
                                downloadViewHolder.mp3Percent.setVisibility(View.GONE);
                                downloadViewHolder.cancelMp3.setVisibility(View.GONE);

                                instance.refreshAdapter();
                                showSnackbar(mediaItem.title + ".mp3 indirildi.");
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("indirme", true);
                                instance.analytics.logEvent("mp3_indirildi", bundle);

                            }
                        });

                        input.close();
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(Uri.fromFile(song));
                        sendBroadcast(mediaScanIntent);
                        return null;

                    } else {
                        // cancel
                        stream.close();
                        // A cancel deletes the partial file and, on the UI thread, clears the
                        // item's download flags and hides the percent and cancel views.
                        partFile.delete();
                        input.close();
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mediaItem.downloading = false;
                                mediaItem.isMp3Download = false;
                                mediaItem.converting = false;
                                mediaItem.downloading = false;
                                mediaItem.finished = false;
                                downloadViewHolder.mp3Percent.setVisibility(View.GONE);
                                downloadViewHolder.cancelMp3.setVisibility(View.GONE);
                                instance.refreshAdapter();

                                showSnackbar(mediaItem.title + ".mp3 indirme işlemi iptal edildi!");
                            }
                        });

                    }

                } else {

                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Play mode streams mp3Url when no local file exists or isAllowed is
                            // off. Otherwise it plays the saved MP4 if there is one, else the MP3,
                            // by path with the file name URL-encoded.
                            if (mediaItem.mp3Path.equals("") && mediaItem.mp4Path.equals("") || !isAllowed) {
                                instance.playStream(mediaItem, mediaItem.mp3Url);

                            } else {

                                File file;
                                String videoUrl;
                                if (mediaItem.mp4Path.equals("")) {
                                    file = new File(mediaItem.mp3Path);
                                    videoUrl = file.getParent() + "/" + Uri.encode(file.getName());
                                    instance.playStream(mediaItem, videoUrl);
                                } else {
                                    file = new File(mediaItem.mp4Path);
                                    videoUrl = file.getParent() + "/" + Uri.encode(file.getName());
                                    instance.playStream(mediaItem, videoUrl);

                                }

                            }

                            playerView.setVisibility(View.VISIBLE);

                        }
                    });

                }

            } catch (Exception ex) {
                // The retry passes 0 for a download and 1 for play, matching the mode of this
                // task.
                if (mediaItem.canRetry) {
                    downloadViewHolder.fetchAndPlay(mediaItem, false, isDownloadMode ? 0 : 1, false, false , false);

                } else {
                    Log.e("---  ", "" + ex);

                    // A message of "http:null" gets the connection snackbar and leaves the item's
                    // flags as they are; any other error clears downloading, playing and
                    // converting.
                    if (ex.getMessage() != null && ex.getMessage().equals("http:null")) {
                        showSnackbar(getString(R.string.conFile));
                    } else {
                        long songDuration = parseDurationMillis(mediaItem.duration) / 1000;
                        mediaItem.downloading = false;
                        if (mediaItem.playing) {
                            mediaItem.playing = false;
                        }
                        mediaItem.converting = false;

                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                instance.refreshAdapter();

                            }
                        });

                        showSnackbar("İndirme işlemi sırasında bir hata oluştu. Tekrar indirme yapmayı deneyebilirsiniz.");
                    }

                }
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground, for both modes. The checks read the count
         * before this task is counted: fetchPostDownloadMessage runs when a download finishes at
         * count 1, the second of the session, and a rewarded ad is requested at counts 5, 11, 17
         * while no interstitial is loaded or loading. adsMode is tested before interstitialAd,
         * which exists only in mode 2.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (downloadCount == 1 && mediaItem.finished && !mediaItem.playing) {
                fetchPostDownloadMessage();
            }

            if (instance.downloadCount % 6 == 5) {
                if (!instance.isAdsRemoved) {
                    if (instance.adsMode == 2) {
                        if (!instance.interstitialAd.isLoaded() && !instance.interstitialAd.isLoading()) {
                            instance.loadRewardedAd();
                        }
                    }
                }
            }

            // Only finished downloads that are not playing are counted; play-mode runs leave the
            // count unchanged.
            if (!mediaItem.playing && mediaItem.finished) {
                downloadCount++;
            }

            SharedPreferences sharedPref = instance.getSharedPreferences(instance.getString(R.string.app_name), Context.MODE_PRIVATE);
            // This local downloadCount is the stored total and shadows the field for the rest of
            // the method.
            int downloadCount = sharedPref.getInt("downloadCount", 0);

            // The share dialog appears when the all-time total reaches exactly 50: stored 40 plus
            // session 12 minus 2 already stored at a pause gives 50.
            if (downloadCount + instance.downloadCount - instance.downloadCountAtPause == 50) {

                MessageDialog2 messageDialog = new MessageDialog2(instance, instance.getPackageName(), "Uygulamamızı bir süredir kullanmaktasınız. Memnun kaldığınızı umuyoruz. Sosyal medya hesaplarınızdan uygulamamızı paylaşarak ya da arkadaşlarınıza bizi önererek destek olabilirsiniz.", 0, "PAYLAŞ", 3, "-", "-", "Arkadaşlarına Öner", true);


                if (messageDialog.getWindow() != null) {
                    messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }

                messageDialog.setCancelable(true);
                messageDialog.setCanceledOnTouchOutside(true);

                if (isVisible) {
                    messageDialog.show();
                }
            }


        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgressUpdate((Integer[]) values);
        }
    }

    /**
     * Notifies the adapter that the visible rows changed, plus one row above and up to two below,
     * the same range refreshVisibleHolders scans, so bound rows redraw from their items. Worker
     * threads can call it since it posts to the UI thread; resultList must have a
     * LinearLayoutManager and videoAdapter must be set when the post runs.
     */
    public void refreshAdapter() {
        try {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.LayoutManager layoutManager = resultList.getLayoutManager();

                    int visibleItemCount = layoutManager.getChildCount();

                    int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                    if (first > 0) {
                        first = first - 1;
                    }

                    if (videoAdapter.items.size() >= first + visibleItemCount + 2) {
                        visibleItemCount = visibleItemCount + 2;

                    } else if (videoAdapter.items.size() >= first + visibleItemCount + 1) {
                        visibleItemCount = visibleItemCount + 1;

                    }

                    videoAdapter.notifyItemRangeChanged(first, visibleItemCount);

                }
            });
        } catch (Exception ex) {
        }

    }

    /**
     * Static, so it reaches the screen through instance. Downloads mediaItem.mp4Url into the folder named
     * by R.string.klasorvideolar under the public Movies directory. The same execution rule as
     * Mp3Task applies: run it with a String[] argument.
     */
    public static class Mp4Task extends AsyncTask {
        /**
         * Same 1.9 s to 2.5 s pause window as in Mp3Task.
         */
        public boolean isProgressPaused = false;
        final DownloadViewHolder downloadViewHolder;
        final MediaItem mediaItem;

        public Mp4Task(MediaItem mediaItem, DownloadViewHolder downloadViewHolder) {
            this.downloadViewHolder = downloadViewHolder;

            this.mediaItem = mediaItem;

        }

        /**
         * Same ad-block wait as Mp3Task, then the download. On the session's first download the
         * row's tooltip shows and is dismissed 2 s later.
         */
        protected String doInBackground(String... b) {
            if (instance.adBlockerDetected) {
                try {
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdBlockWaitDialog waitDialog = new AdBlockWaitDialog(instance);

                            if (waitDialog.getWindow() != null) {
                                waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            }

                            waitDialog.setCanceledOnTouchOutside(false);
                            waitDialog.setCancelable(false);

                            if (isVisible) {
                                waitDialog.show();
                            }
                        }
                    });
                    Thread.sleep(10000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {

                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (instance.downloadCount == 0) {
                            // first download
                            downloadViewHolder.tooltip.show();

                        }


                    }
                });

                new Handler(Looper.getMainLooper()) {
                }.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isProgressPaused = true;
                    }
                }, 1900);

                new Handler(Looper.getMainLooper()) {
                }.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (instance.downloadCount == 0) {
                                    // first download
                                    if (downloadViewHolder.tooltip.isShowing()) {
                                        downloadViewHolder.tooltip.dismiss(true);
                                    }

                                }

                            }
                        });

                    }
                }, 2000);

                new Handler(Looper.getMainLooper()) {
                }.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isProgressPaused = false;
                    }
                }, 2500);

                // Flags are set before connecting, and mp4Cancelled is cleared so an earlier
                // cancel does not stop this run.
                mediaItem.mp4Cancelled = false;
                mediaItem.downloading = true;

                mediaItem.finished = false;



                URL url = new URL(mediaItem.mp4Url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);

                urlConnection.connect();

                File videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                        instance.getString(R.string.klasorvideolar));
                if (!videoDir.exists()) {
                    videoDir.mkdirs();
                }

                int responseCode = urlConnection.getResponseCode();
                String responseMessage = urlConnection.getHeaderField(0);

                InputStream input;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    input = urlConnection.getInputStream();
                } else {
                    // Any other status carries an error page, not the video.
                    throw new IOException("HTTP " + responseCode);
                }
                final int fileLength = urlConnection.getContentLength();

                byte[] buffer = new byte[1024];
                int bytesRead;
                // Written to a ".part" file as it arrives, not held in memory, and renamed once
                // complete, so a cancel leaves no video on disk.
                File partFile = new File(videoDir, mediaItem.title.replace("/" , "") + ".mp4.part");
                FileOutputStream stream = new FileOutputStream(partFile);

                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaItem.equals(downloadViewHolder.item)) {
                            downloadViewHolder.mp4LoadingBar.setVisibility(View.GONE);
                            downloadViewHolder.cancelMp4.setVisibility(View.VISIBLE);
                            downloadViewHolder.mp4Percent.setVisibility(View.VISIBLE);
                        }

                    }
                });

                int currentProgress = 0;

                while ((bytesRead = input.read(buffer)) > 0) {
                    if (mediaItem.mp4Cancelled) {
                        break;
                    }

                    stream.write(buffer, 0, bytesRead);

                    final int finalCurrentProgress = currentProgress + bytesRead;

                    // Estimated size from the duration, used when the server sends no length.
                    String[] timeParts = downloadViewHolder.item.displayDuration.split(":");
                    // "3:58" gives (3 × 60 + 58) × 72000 = 17 136 000 bytes, so 8 568 000 bytes
                    // read shows "50%"; once the estimate is reached the label holds at "99%".
                    // displayDuration must be in m:ss form here.
                    final int calculatedFileLength = (Integer.parseInt(timeParts[0]) * 60 + Integer.parseInt(timeParts[1])) * 72000;

                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String percentValue = "";
                            // With a known length the percent comes from it and the estimate is
                            // not used.
                            if (fileLength > 0) {
                                percentValue = "" + (int) ((finalCurrentProgress / (float) fileLength) * 100) + "%";

                                if (percentValue.length() < 3) {
                                    percentValue = "0" + percentValue;
                                }
                                if (!mediaItem.equals(downloadViewHolder.item) || isProgressPaused) {
                                    return;
                                }

                            } else {
                                if (finalCurrentProgress >= calculatedFileLength) {
                                    if (mediaItem.equals(downloadViewHolder.item)) {
                                        downloadViewHolder.mp4LoadingBar.setVisibility(View.GONE);
                                        downloadViewHolder.cancelMp4.setVisibility(View.VISIBLE);
                                        downloadViewHolder.mp4Percent.setVisibility(View.VISIBLE);
                                        downloadViewHolder.mp4Percent.setText("99%");
                                    }

                                    return;
                                }
                                percentValue = "" + (int) ((finalCurrentProgress / (float) calculatedFileLength) * 100) + "%";

                                if (percentValue.length() < 3) {
                                    percentValue = "0" + percentValue;
                                }
                                if (!mediaItem.equals(downloadViewHolder.item) || isProgressPaused) {
                                    return;
                                }

                            }

                            downloadViewHolder.mp4LoadingBar.setVisibility(View.GONE);

                            downloadViewHolder.cancelMp4.setVisibility(View.VISIBLE);
                            downloadViewHolder.mp4Percent.setVisibility(View.VISIBLE);

                            downloadViewHolder.mp4Percent.setText(percentValue);

                        }
                    });

                    currentProgress = finalCurrentProgress;
                }

                // The .part file takes the final name only after its stream is closed, so media
                // apps never see a partial video under that name.
                if (!mediaItem.mp4Cancelled) {

                    stream.close();

                    mediaItem.downloading = false;
                    mediaItem.finished = true;

                    File videoFile = new File(videoDir, mediaItem.title.replace("/" , "") + ".mp4");
                    if (!partFile.renameTo(videoFile)) {
                        throw new IOException("Cannot rename " + partFile);
                    }

                    mediaItem.mp4Path = videoFile.getAbsolutePath();

                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadViewHolder.mp4LoadingBar.setVisibility(View.INVISIBLE);
                            downloadViewHolder.mp4Layout.setVisibility(View.INVISIBLE);
                            downloadViewHolder.mp4Layout.setVisibility(View.INVISIBLE);

                            downloadViewHolder.mp4Percent.setVisibility(View.GONE);
                            downloadViewHolder.cancelMp4.setVisibility(View.GONE);

                            downloadViewHolder.tickMp4.setVisibility(View.VISIBLE);

                            instance.showSnackbar(mediaItem.title + ".mp4 indirildi.");
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("indirme", true);
                            instance.analytics.logEvent("mp4_indirildi", bundle);

                        }
                    });

                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            instance.refreshAdapter();
                        }
                    });

                    input.close();
                    ContentValues values = new ContentValues(4);
                    long current = System.currentTimeMillis();

                    Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(videoFile));
                    instance.sendBroadcast(mediaScanIntent);
                    return null;

                } else {
                    // cancel
                    stream.close();
                    // A cancel deletes the partial file and resets the item and the row's MP4
                    // views on the UI thread.
                    partFile.delete();
                    input.close();
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mediaItem.isMp4Download = false;
                            mediaItem.downloading = false;
                            mediaItem.finished = false;
                            downloadViewHolder.mp4LoadingBar.setVisibility(View.INVISIBLE);
                            downloadViewHolder.mp4Layout.setVisibility(View.INVISIBLE);
                            downloadViewHolder.mp4Percent.setVisibility(View.GONE);
                            downloadViewHolder.cancelMp4.setVisibility(View.GONE);
                            instance.showSnackbar(mediaItem.title + ".mp4 indirme işlemi iptal edildi!");

                            instance.refreshAdapter();
                        }
                    });

                }


            } catch (Exception ex) {
                // The retry uses the same arguments as the failure path of fetchMp4Stream.
                if (mediaItem.canRetry) {
                    downloadViewHolder.fetchAndPlay(mediaItem, false, 0, true, false , false);

                } else {
                    Log.e("---  ", "" + ex);
                    if (ex.getMessage() != null && ex.getMessage().equals("http:null")) {
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                instance.showSnackbar(instance.getString(R.string.conFile));

                            }
                        });

                    } else {

                        long songDuration = parseDurationMillis(mediaItem.duration) / 1000;

                        mediaItem.downloading = false;
                        if (mediaItem.playing) {
                            mediaItem.playing = false;
                        }
                        mediaItem.converting = false;

                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                instance.showSnackbar(instance.getString(R.string.errorone));

                                instance.refreshAdapter();

                            }
                        });

                    }

                }
            }

            return null;
        }

        /**
         * Same end-of-task rules as Mp3Task.onPostExecute, reached through instance because this
         * class is static.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (instance.downloadCount == 1 && mediaItem.finished && !mediaItem.playing) {
                instance.fetchPostDownloadMessage();
            }

            if (instance.downloadCount % 6 == 5) {
                if (!instance.isAdsRemoved) {
                    if (instance.adsMode == 2) {
                        if (!instance.interstitialAd.isLoaded() && !instance.interstitialAd.isLoading()) {
                            instance.loadRewardedAd();
                        }
                    }
                }
            }

            if (!mediaItem.playing && mediaItem.finished) {
                instance.downloadCount++;
            }


            SharedPreferences sharedPref = instance.getSharedPreferences(instance.getString(R.string.app_name), Context.MODE_PRIVATE);
            int downloadCount = sharedPref.getInt("downloadCount", 0);

            if (downloadCount + instance.downloadCount - instance.downloadCountAtPause == 50) {

                MessageDialog2 messageDialog = new MessageDialog2(instance, instance.getPackageName(), "Uygulamamızı bir süredir kullanmaktasınız. Memnun kaldığınızı umuyoruz. Sosyal medya hesaplarınızdan uygulamamızı paylaşarak ya da arkadaşlarınıza bizi önererek destek olabilirsiniz.", 0, "PAYLAŞ", 3, "-", "-", "Arkadaşlarına Öner", true);


                if (messageDialog.getWindow() != null) {
                    messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }

                messageDialog.setCancelable(true);
                messageDialog.setCanceledOnTouchOutside(true);

                if (isVisible) {
                    messageDialog.show();
                }
            }

        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgressUpdate((Integer[]) values);
        }
    }

    /**
     * Requests autocomplete suggestions for keyword and, on success, replaces the search box's
     * adapter. The reply is a JSON array whose element 1 lists the suggestion strings: ["ab",
     * ["abc", "abd"]] gives two. The dropdown is re-shown only if it was already open. A reply
     * that is not such an array raises JSONException and leaves the adapter as it was.
     */
    public void fetchSuggestions(String keyword) {
        JsonObject json = new JsonObject();

        Request request;
        request = RequestBuilder.buildRequestWithAgent(Constants.SUGGEST_URL + "?hl=en&ds=yt&q=" + keyword + "&output=firefox", RequestBody.create(Constants.JSON_MEDIA_TYPE, json.toString()), Constants.METHOD.GET);

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                MainActivity.this.runOnUiThread(new Runnable() {
                    boolean ok = true;
                    @Override
                    public void run() {
                        try {
                            JSONArray mJsonArray = new JSONArray(responseBody).getJSONArray(1);
                            // suggestions is replaced before the adapter is built, so the item
                            // click handler indexes the same array the dropdown shows.
                            suggestions = new String[mJsonArray.length()];
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                suggestions[i] = mJsonArray.getString(i);
                            }
                        } catch (JSONException e) {
                            ok = false;
                            e.printStackTrace();
                        }

                        if (ok && suggestions.length > 0) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(instance.getApplicationContext(), R.layout.search_item_simple, suggestions);
                            searchBox.setAdapter(adapter);
                            if (searchBox.isPopupShowing()) {
                                searchBox.showDropDown();
                            }
                        }
                    }
                });

            }
        };

        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Loads url with Picasso into a Target that stores the bitmap in coverBitmap. A bitmap already
     * in Picasso's memory cache arrives before into() returns; otherwise it arrives later and is
     * picked up by the next getCurrentLargeIcon call. A failure leaves the previous bitmap in
     * place.
     */
    public void loadCoverImage(String url) {
        Picasso.get().load(url).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {
                instance.coverBitmap = bmp;

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    /**
     * Song list for non-allowed mode. Newlines are stripped before Gson reads it. On a read or
     * parse failure it reports the error and requests again after 3 s, with no limit. A
     * network failure is only logged.
     */
    public void loadSongsList() {
        JsonObject json = new JsonObject();
        Request request = RequestBuilder.buildRequest("songs/songs.js" , RequestBody.create(Constants.JSON_MEDIA_TYPE, json.toString()), Constants.METHOD.GET);

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                List items = new ArrayList<>();

                boolean isSuccessful;
                try {

                    String jsonObjStr = response.body().string();
                    jsonObjStr = jsonObjStr.replace("\n", "");

                    Gson gson = new Gson();

                    SongModel[] songModelArray = gson.fromJson(jsonObjStr, SongModel[].class);

                    for (int i = 0 ; i < songModelArray.length; i++) {
                        String name = songModelArray[i].title;
                        String url = songModelArray[i].url;
                        String img = songModelArray[i].thumbnail;
                        String duration = songModelArray[i].duration;

                        // Songs pass their url as the first argument, where search rows pass the
                        // video id, and their array position as index.
                        items.add(new MediaItem(url , name , img, duration, i));
                    }

                    isSuccessful = true;

                } catch (Exception ex) {
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            instance.showSnackbar(getString(R.string.errorunkown));
                        }
                    });
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadSongsList();
                        }
                    }, 3000);
                    isSuccessful = false;

                }

                if (isSuccessful) {

                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            swipeRefresh.setRefreshing(false);

                            resultList.setVisibility(View.VISIBLE);
                            final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);

                            videoAdapter = new VideoAdapter(instance, R.layout.video_list, items , instance);

                            resultList.setLayoutManager(layoutManager);
                            resultList.setAdapter(videoAdapter);

                            if (resultList.getItemDecorationCount() == 0) {
                                DividerItemDecoration itemDecoration = new DividerItemDecoration(resultList.getContext(), LinearLayoutManager.VERTICAL);
                                itemDecoration.setDrawable(instance.getResources().getDrawable(R.drawable.dividerrv));
                                resultList.addItemDecoration(itemDecoration);
                            }

                            waitProgress.setVisibility(View.INVISIBLE);
                            resultList.clearOnScrollListeners();

                            loadingProgress.setVisibility(View.GONE);

                            // Native ads go into this list, so they are requested once it is set.
                            if (!isAdsRemoved) {
                                if (adsMode == 2) {
                                    if (isStartupAdShown) {
                                        loadNativeAds();
                                    }
                                }
                            }
                        }
                    });

                }

            }
        };

        httpClient.newCall(request).enqueue(callback);

    }

    /**
     * Builds the one SimpleExoPlayer with an adaptive track selector, binds it to playerView and
     * the notification manager, and maps player states to the view's visibility and isPlaying.
     */
    void initPlayer() {
        new Handler();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        exoPlayer = new SimpleExoPlayer.Builder(this).setBandwidthMeter(bandwidthMeter).setTrackSelector(new DefaultTrackSelector(this, trackSelectionFactory)).build();
        playerView.setPlayer(exoPlayer);
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 4: ended, 3: ready, 2: buffering
                if (playbackState == Player.STATE_ENDED) {
                    // Ending hides the view and runs the full stopPlayback reset; the ready and
                    // buffering states show the view again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playerView.setVisibility(View.GONE);
                            stopPlayback();
                        }
                    });
                    isPlaying = false;
                } else if (playbackState == Player.STATE_READY) {
                    if (!playWhenReady) {
                        exoPlayer.setPlayWhenReady(false);
                    } else {
                        exoPlayer.setPlayWhenReady(true);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playerView.setVisibility(View.VISIBLE);
                        }
                    });
                    isPlaying = true;
                } else if (playbackState == Player.STATE_BUFFERING) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playerView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }
        });
        playerNotificationManager.setPlayer(exoPlayer);
    }

    /**
     * Supplies the playback notification's content from the adapter item at
     * DownloadViewHolder.currentPosition: its title, its cover image, and the app name as text. A
     * position beyond the list, or a row that is not a MediaItem, falls back to an empty title and
     * the small logo.
     */
    private class PlayerNotificationBridge implements PlayerNotificationManager.MediaDescriptionAdapter {
        @Nullable
        @Override
        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
            if(videoAdapter != null && videoAdapter.items != null
                    && videoAdapter.items.size() > DownloadViewHolder.currentPosition) {
                if (videoAdapter.items.get(DownloadViewHolder.currentPosition) instanceof MediaItem) {
                    MediaItem currentItem = (MediaItem) videoAdapter.items.get(DownloadViewHolder.currentPosition);

                    // Starts loading this item's cover and returns whatever bitmap is stored at
                    // this moment.
                    loadCoverImage(currentItem.thumbnail);
                    return instance.coverBitmap;
                } else {
                    return ((BitmapDrawable) getResources().getDrawable(R.drawable.logosmall)).getBitmap();

                }
            } else {
                return ((BitmapDrawable) getResources().getDrawable(R.drawable.logosmall)).getBitmap();

            }

        }

        @Override
        public String getCurrentContentTitle(Player player) {
            if(videoAdapter != null && videoAdapter.items != null
                    && videoAdapter.items.size() > DownloadViewHolder.currentPosition) {
                if (videoAdapter.items.get(DownloadViewHolder.currentPosition) instanceof MediaItem) {
                    return ((MediaItem) videoAdapter.items.get(DownloadViewHolder.currentPosition)).title;
                } else {
                    return "";
                }
            } else {
                return "";

            }

        }

        @Nullable
        @Override
        public PendingIntent createCurrentContentIntent(Player player) {


            // Tapping the notification opens notificationToMainActivity.
            Intent intent = new Intent(instance , notificationToMainActivity.class);

            return PendingIntent.getActivity(instance, 0, intent, 0);

        }

        @Nullable
        @Override
        public String getCurrentContentText(Player player) {
            return getString(R.string.app_name);

        }
    }

    /**
     * Fetches the post-download message and shows it as a MessageDialog when active is "1", its id
     * is above lastMsgIdFirstDownload and isAllowed holds. An unreadable reply falls back to
     * fetchEntryMessage; a network failure is only logged.
     */
    public void fetchPostDownloadMessage() {
        JsonObject json = new JsonObject();
        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, json.toString());
        Request request = RequestBuilder.buildRequest("ilkindirmemesaji/myt.js" , body, Constants.METHOD.GET);

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) {
                MsgModel msgModel;
                boolean isSuccessful;
                try {

                    String jsonObjStr = response.body().string();

                    Gson gson = new Gson();

                    msgModel = gson.fromJson(jsonObjStr, MsgModel.class);
                    if (msgModel == null) {
                        throw new IOException("Empty reply");
                    }

                    isSuccessful = true;

                } catch (Exception ex) {
                    msgModel = new MsgModel();
                    isSuccessful = false;

                    fetchEntryMessage();
                }

                if (isSuccessful == true) {

                    final MsgModel msg = msgModel;
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // id and type arrive as numeric strings and are parsed here on the UI
                            // thread.
                            if (msg.active.equals("1")){
                                if (Integer.parseInt(msg.id) > lastMsgIdFirstDownload) {
                                    if(isAllowed){
                                        MessageDialog messageDialog = new MessageDialog(instance, msg.url, msg.text, Integer.parseInt(msg.id), msg.urltext, Integer.parseInt(msg.type), msg.leftbutton, msg.rightbutton, msg.title, msg.imageUrl);


                                        if (messageDialog.getWindow() != null) {
                                            messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        }

                                        if (isVisible) {
                                            messageDialog.show();
                                        }
                                    }
                                }
                            }


                        }
                    });

                } else {

                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            }
        };
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Shows the entry message under the same rules, compared against lastMsgId. An unreadable
     * reply requests it again 3 seconds later.
     */
    public void fetchEntryMessage() {
        JsonObject json = new JsonObject();

        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, json.toString());
        Request request = RequestBuilder.buildRequest("girismesaj/myt.js" , body, Constants.METHOD.GET);

        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) {
                MsgModel msgModel;
                boolean isSuccessful;
                try {

                    String jsonObjStr = response.body().string();

                    Gson gson = new Gson();

                    msgModel = gson.fromJson(jsonObjStr, MsgModel.class);
                    if (msgModel == null) {
                        throw new IOException("Empty reply");
                    }

                    isSuccessful = true;

                } catch (Exception ex) {
                    msgModel = new MsgModel();
                    isSuccessful = false;

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchEntryMessage();
                        }
                    }, 3000);
                }

                if (isSuccessful == true) {

                    final MsgModel msg = msgModel;
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (msg.active.equals("1")){
                                if (Integer.parseInt(msg.id) > lastMsgId) {
                                    if(isAllowed){

                                        MessageDialog2 messageDialog = new MessageDialog2(instance, msg.url, msg.text, Integer.parseInt(msg.id), msg.urltext, Integer.parseInt(msg.type), msg.leftbutton, msg.rightbutton, msg.title, false);

                                        if (messageDialog.getWindow() != null) {
                                            messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        }

                                        if (isVisible) {
                                            messageDialog.show();
                                        }
                                    }
                                }
                            }

                        }
                    });

                } else {

                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            }
        };
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Copies stored settings into fields, each key with a default for a fresh install. isAllowed
     * defaults to false, so a fresh install starts in song-list mode. isAdsRemoved is decided
     * later by the purchase callback, which sets and stores it when a PRO or PROANNUAL entitlement
     * is active.
     */
    public void loadPreferences() {
        final SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        lastMsgId = sharedPref.getInt("msgId", 0);
        lastMsgIdFirstDownload = sharedPref.getInt("msgIdFirstDownload", 0);
        dontShowAgain = sharedPref.getBoolean("dontShowAgain",false);
        dontShowAgainFirstDownload = sharedPref.getBoolean("dontShowAgainFirstDownload", false);
        isAllowed = sharedPref.getBoolean("isAllowed", false);
        isRiskyAllowed = sharedPref.getString("riskli" , "0").equals("1");
        secondPassKey = Constants.secondPassKey;
        searchToken = Constants.searchToken;
        downloadUrl = sharedPref.getString("downUrl" , "");
        searchUrl = sharedPref.getString("searchUrl" , "");
        adBlockerDetectedBefore = sharedPref.getBoolean("adBlockerDetectedBefore" , false);
        mp3PlayerPackage = sharedPref.getString("mp3player" , "mp3.calar.player");
        mp3PlayerImage = sharedPref.getString("mp3playerimage" , "-");

        firstPassKey = Constants.firstPassKey;
        // Any "ads" value other than "2" means mode 1.
        adsMode = (sharedPref.getString("ads" , "2")).equals("2") ? 2 : 1;
        gdprResult = sharedPref.getBoolean("result_gdpr" , false);
        clearSearchCache = (sharedPref.getString("aramacachesil" , "0")).equals("1");
        clearSimilarCache = (sharedPref.getString("benzercachesil" , "0")).equals("1");

        countryName = sharedPref.getString("countryName" , "Bilinmiyor");

        Long serverTime = Long.parseLong(sharedPref.getString("servertime" , "2051642325"));

        Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
            @Override
            public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                // access latest purchaserInfo

                if (purchaserInfo != null) {
                    SharedPreferences.Editor editor;
                    // Either entitlement counts as having ads removed.
                    if (purchaserInfo.getActiveEntitlements().contains("PRO") || purchaserInfo.getActiveEntitlements().contains("PROANNUAL") ) {
                        isAdsRemoved = true;
                        editor = sharedPref.edit().putBoolean("isAdsRemoved", true);
                    } else {
                        editor = sharedPref.edit().putBoolean("isAdsRemoved", false);
                    }

                    editor.apply();
                }

            }

            @Override
            public void onError(@NonNull PurchasesError error) {
            }
        });

    }

    /**
     * Stored consent result read from the "result_gdpr" preference.
     */
    public boolean gdprResult;

    /**
     * Fetches the playlists into listsModel and shows their names, padded with three spaces, in
     * the search box dropdown. A reply Gson cannot read, or that reads as null, goes to onFailure,
     * which only logs.
     */
    public void loadPlaylists() {

        JsonObject json = new JsonObject();
        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, json.toString());
        Request request = RequestBuilder.buildRequest("listeler.js", body, Constants.METHOD.GET);

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonObjStr = response.body().string();
                Gson gson = new Gson();

                SuggestModel parsed;
                try {
                    parsed = gson.fromJson(jsonObjStr, SuggestModel.class);
                } catch (JsonParseException e) {
                    parsed = null;
                }
                // An error page or an empty reply counts as a failed request.
                if (parsed == null) {
                    onFailure(call, new IOException("Unreadable reply, HTTP " + response.code()));
                    return;
                }
                listsModel = parsed;

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Array positions match listsModel.listeler, which the item click handler
                        // relies on to find a playlist's URL.
                        suggestions = new String[listsModel.listeler.size()];

                        for (int i = 0; i < suggestions.length ; i++) {
                            suggestions[i] = "   " + listsModel.listeler.get(i).name;
                        }
                        if (listsModel.listeler.size() > 0) {

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(instance.getApplicationContext(), R.layout.custom_list_item , R.id.text_view_list_item , suggestions);
                            searchBox.setAdapter(adapter);
                        }


                    }
                });


            }
        };

        httpClient.newCall(request).enqueue(callback);
    }

}
