/*
 * Runs the launch screen: it waits for a network, posts the device locale and package name to a
 * config endpoint, and from the reply either opens MainActivity, shows a terms consent prompt, or
 * hands off to another installed app named in the reply. onPostCreate starts the chain through
 * checkConnectionAndRetry or fetchLanguageConfig, and failed attempts loop back through
 * retryHandler with 3 or 7 second waits until a reply parses or the screen is destroyed. A parsed
 * reply overwrites static ad unit IDs and keys in Constants and, unless a hand-off happened, is
 * saved to the SharedPreferences file named after the app. A video link shared as plain text is
 * reduced to its ID and passed on to MainActivity as the toBeSearched extra.
 */
package myt.music.apk.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myt.music.apk.R;
import myt.music.apk.constants.Constants;
import myt.music.apk.helpers.HttpClientFactory;
import myt.music.apk.helpers.RequestBuilder;
import myt.music.apk.models.LanguageResponse;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as its own click listener for the retry and offline player buttons. The activity field is
 * set to this in onCreate and is used by callbacks that run off the main thread, so it must be set
 * before any request starts.
 */
public class splashScreen extends AppCompatActivity implements View.OnClickListener {
    ImageView splashLogo;
    Button retryButton, offlinePlayerButton;
    public TextView tipsText;
    public splashScreen activity;
    LinearLayout offlineButtons;
    /**
     * Lets the weak-connection toast in onFailure appear only on the first network failure of this
     * screen. Later failures only show the offline buttons again.
     */
    boolean offlineToastPending = true;
    public String searchText = "";
    public boolean configLoaded = false;
    /**
     * Set once the reply has launched another app, so the reply's values are not written to
     * SharedPreferences by a screen that is finishing.
     */
    boolean redirected = false;
    /**
     * Created in onCreate, which runs before onPostCreate, so it exists before fetchLanguageConfig
     * first uses it.
     */
    OkHttpClient httpClient;
    // Holds the waits between config attempts, so that a retry tap or leaving the screen drops them.
    final Handler retryHandler = new Handler(Looper.getMainLooper());
    // True from sending the config request until its reply has scheduled the next attempt.
    volatile boolean requestInFlight = false;

    @Override
    public void onClick(View v) {
        // Without a network the tap only shows the no-signal toast and leaves any wait already on
        // retryHandler in place. While a request is pending the tap does nothing, so two replies
        // cannot each schedule their own retry chain.
        if (v.getId() == R.id.retry_button) {
            splashLogo.clearAnimation();
            if (!isNetworkAvailable()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.noSignal, Toast.LENGTH_LONG).show();
                    }
                });
            } else if (!requestInFlight) {
                // The tap brings a waiting attempt forward instead of starting a second chain.
                retryHandler.removeCallbacksAndMessages(null);
                checkConnectionAndRetry();
            }
        } else if (v.getId() == R.id.offline_player) {
            if (offlinePlayerButton.getText().equals("I agree.")) {
                SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getString(R.string.app_name), MODE_PRIVATE).edit();
                editor.putBoolean("hasNotAgreedPrivacyPolicy", false);
                editor.apply();
                openMainActivity();
            } else {
                try {
                    // The player package comes from the last saved reply, with a default when none
                    // was saved. The target activity is that package name followed by
                    // .view.SplashScreen.
                    String mp3Player = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).getString("mp3player", "mp3.calar.player");

                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName(mp3Player, mp3Player + ".view.SplashScreen");  /* launch the external player's splash screen */
                    intent.setComponent(cn);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                    showSnackbar("Cihazınızda bize ait dahili player yüklü değil. İnternete bağlandığınızda uygulama içerisinden indirebilirsiniz.");
                }
            }
        }
    }
    private Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available, so a fetch can start before the
        // link is fully up.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    private void openMainActivity() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the extracted video ID, or an empty string, as toBeSearched. Finishing
                // the splash keeps Back from returning to it.
                Intent i = new Intent(splashScreen.this, MainActivity.class);
                i.putExtra("toBeSearched", searchText);
                startActivity(i);
                activity.finish();
            }
        });
    }

    /**
     * While there is no network this polls every 3 seconds until the screen is destroyed. Once the
     * network is available it starts a config fetch that is allowed one quick retry.
     */
    public void checkConnectionAndRetry() {
        // Example: offline at 0 s, the checks run at 3 s, 6 s and so on. At the first check that
        // finds a network, a fetch starts with one quick retry allowed. The waits sit on
        // retryHandler, so onDestroy and a retry tap both cancel them.
        if (!isNetworkAvailable()) {
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkConnectionAndRetry();
                }
            }, 3000);
        } else {
            fetchLanguageConfig(true);
        }
    }

    public void parseSharedText(Intent intent) {
        // Called only for ACTION_SEND with text/plain. Whatever happens, searchText ends up as
        // either the extracted ID or an empty string.
        searchText = intent.getExtras().getString(Intent.EXTRA_TEXT);
        if (searchText != null) {

            // Create a Pattern object
            Pattern r = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");

            // Now create matcher object.
            Matcher m = r.matcher(searchText);
            if (m.find()) {
                 searchText = m.group();
            } else {
                searchText = "";
            }
        } else {
            searchText = "";
        }
    }

    public void showSnackbar(final String str) {
        // The snackbar is anchored to the offline buttons container, which is part of the layout
        // set in onCreate.
        Snackbar.make(findViewById(R.id.offline_buttons), "" + str, Snackbar.LENGTH_LONG).show();

    }

    /**
     * Sends one config request. With fetchRetry true, an unreadable reply gets one more attempt 3
     * s later; after that, attempts repeat every 7 s with fetchRetry false. A network failure
     * instead shows the offline UI and goes back through checkConnectionAndRetry, which fetches
     * again at once, with fetchRetry true, when a network is reported.
     */
    public void fetchLanguageConfig(final boolean fetchRetry) {

        // Uses the system locale rather than the app's own, with its display name written in
        // English, for example "English (United States)".
        Locale locale = Resources.getSystem().getConfiguration().locale;
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("display_name", locale.getDisplayName(new Locale("en")));
        paramObject.addProperty("passme", 8325);
        paramObject.addProperty("package", activity.getApplicationContext().getPackageName());
        paramObject.addProperty("versionName", "5.0");

        Request request = RequestBuilder.buildRequest("azgirislang.php", RequestBody.create(Constants.JSON_MEDIA_TYPE, paramObject.toString()), Constants.METHOD.POST);
        // Set before enqueueing so that a retry tap in the meantime is ignored. It is cleared when
        // a failure or an unreadable reply schedules the next attempt.
        requestInFlight = true;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (offlineToastPending) {
                            Toast.makeText(activity, "Zayıf internet bağlantısı! Butona basarak tekrar deneyebilirsiniz.", Toast.LENGTH_LONG).show();
                            offlineToastPending = false;
                        }
                        offlineButtons.setVisibility(View.VISIBLE);
                        offlinePlayerButton.setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.spaceBetween).setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.tipsLayout).setVisibility(View.GONE);
                        requestInFlight = false;
                        checkConnectionAndRetry();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Also runs on OkHttp's worker thread. Views are touched only inside
                // runOnUiThread, and retries go through retryHandler on the main looper.
                LanguageResponse languageResponse = new LanguageResponse();
                boolean onResponse = true;
                try {
                    String str = response.body().string();

                    languageResponse = new Gson().fromJson(str, LanguageResponse.class);
                    // Gson returns null for an empty body. That case, and any read or parse error,
                    // takes the retry path below, and onResponse set to false skips the rest of
                    // the method.
                    if (languageResponse == null) {
                        throw new IOException("Empty reply");
                    }
                } catch (Exception e) {
                    onResponse = false;
                    // First failure: one retry in 3 s with fetchRetry false. Any later failure
                    // shows the server-busy toast and the offline player button, then tries again
                    // every 7 s without end until a reply parses.
                    if (fetchRetry) {
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchLanguageConfig(false);
                            }
                        }, 3000);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), activity.getString(R.string.serverbusyerror), Toast.LENGTH_LONG).show();
                                offlinePlayerButton.setVisibility(View.VISIBLE);
                                offlineButtons.setVisibility(View.VISIBLE);
                            }
                        });
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchLanguageConfig(false);
                            }
                        }, 7000);
                    }
                    requestInFlight = false;
                }
                if (onResponse) {
                    // Only continue here when no installed app is configured to take over
                    if (languageResponse.yonlendirilenUygulama.equals("") || getPackageManager().getLaunchIntentForPackage(languageResponse.yonlendirilenUygulama) == null) {
                        boolean allowed = (!languageResponse.country.equals("0")) && (!languageResponse.language.equals("0"));

                        final SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.app_name), MODE_PRIVATE);
                        // Opens MainActivity when the reply allows it (country and language both
                        // other than "0") or when consent was stored earlier. The default of true
                        // means that a first launch with a disallowed reply shows the consent text
                        // instead.
                        if (allowed || !sharedPreferences.getBoolean("hasNotAgreedPrivacyPolicy", true)) {
                            // Posting through the main looper moves the launch off OkHttp's
                            // thread. The 1 ms delay does not wait for the preferences written
                            // further down.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            openMainActivity();
                                        }
                                    });
                                }
                            }, 1);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Relabels the offline player button so that onClick treats
                                    // the next tap as consent.
                                    offlinePlayerButton.setText("I agree.");
                                    offlineButtons.setVisibility(View.VISIBLE);
                                    offlinePlayerButton.setVisibility(View.VISIBLE);
                                    findViewById(R.id.tipsLayout).setVisibility(View.VISIBLE);

                                    String text = "By clicking below button, you\u2019re agreeing to our <font color='blue'>" +
                                            "Terms of Use" + "</font> and <font color='blue'>"
                                            + "Privacy Policy." +
                                            "</font>";
                                    tipsText.setText(Html.fromHtml(text));


                                    tipsText.setClickable(true);
                                    tipsText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Creating the instance sets PrivacyActivity's static
                                            // mode to 1, which its onCreate reads.
                                            PrivacyActivity contextClass = new PrivacyActivity(1);
                                            // Only the class of the instance is used to build the
                                            // intent. The system creates its own PrivacyActivity
                                            // when it starts the activity.
                                            Intent intent = new Intent(activity, contextClass.getClass());
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });
                        }
                    }
                    // From here on onResponse no longer means "reply parsed". It holds the allowed
                    // result, which is saved as isAllowed.
                    onResponse = (!languageResponse.country.equals("0")) &&
                            (!languageResponse.language.equals("0"));
                    if (!languageResponse.yonlendirilenUygulama.equals("")) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(languageResponse.yonlendirilenUygulama);
                        // Launches the named app on top of any existing instance. The whole task
                        // is then closed, through finishAndRemoveTask on API 21 and up or
                        // finishAffinity below that.
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            redirected = true;
                            startActivity(intent);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                ActivityCompat.finishAffinity(activity);
                            }
                        }
                    }
                    // A "-" value leaves the current setting unchanged
                    if (!languageResponse.odullu.equals("-")) {
                        // These are static fields, so the new IDs last for the rest of the process
                        // and are set even after a hand-off.
                        Constants.REWARD_AD_UNIT_ID = languageResponse.odullu;
                    }
                    if (!languageResponse.indirme_gecisi.equals("-")) {
                        Constants.INTERSTITIAL_AD_UNIT_ID = languageResponse.indirme_gecisi;
                    }
                    if (!languageResponse.native_1.equals("-")) {
                        Constants.NATIVE_AD_UNIT_ID = languageResponse.native_1;
                    }
                    if (!languageResponse.native_2.equals("-")) {
                        Constants.SECOND_NATIVE_AD_UNIT_ID = languageResponse.native_2;
                    }
                    if (!languageResponse.acilis_gecisi.equals("-")) {
                        Constants.APP_OPEN_AD_UNIT_ID = languageResponse.acilis_gecisi;
                    }
                    if (!languageResponse.banner.equals("-")) {
                        Constants.BANNER_AD_UNIT_ID = languageResponse.banner;
                    }

                    // Skipped after a hand-off. The keys and search token go only into static
                    // Constants fields in memory. The other values are saved through apply, which
                    // writes them asynchronously, so later launches can read them, for example the
                    // mp3player value used by onClick.
                    if (!redirected) {
                        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getString(R.string.app_name), MODE_PRIVATE).edit();
                        editor.putBoolean("isAllowed", onResponse);
                        editor.putString("servertime",languageResponse.zamankontrol);
                        editor.putString("mp3player",languageResponse.mp3player);
                        editor.putString("mp3playerimage",languageResponse.mp3playerimage);
                        Constants.firstPassKey = languageResponse.birpassbk1;
                        editor.putString("downUrl",languageResponse.downUrl);
                        editor.putString("searchUrl", languageResponse.searchUrl);
                        Constants.searchToken = languageResponse.arabulpasskoy;
                        Constants.secondPassKey = languageResponse.fbiprepass2;
                        editor.putString("ads",languageResponse.ads);
                        editor.putString("realIP",  languageResponse.realIP);
                        editor.putString("riskli",languageResponse.riskli);
                        editor.putString("aramacachesil",languageResponse.aramacachesil);
                        editor.putString("benzercachesil",languageResponse.benzercachesil);
                        editor.putString("countryName", languageResponse.countryName);
                        editor.apply();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent;
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, because onClick,
        // onPostCreate and the reply handlers all use these views.
        setContentView(R.layout.activity_splash_screen);
        httpClient = HttpClientFactory.createClient();
        offlineButtons = findViewById(R.id.offline_buttons);
        ((TextView) findViewById(R.id.splash_app_name_version)).setText(getString(R.string.version) + " v" + "5.0");
        tipsText = findViewById(R.id.tipsandhits);

        splashLogo = findViewById(R.id.splash_logo);
        retryButton = findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        offlinePlayerButton = findViewById(R.id.offline_player);
        offlinePlayerButton.setOnClickListener(this);

        activity = this;

        findViewById(R.id.tipsLayout).setVisibility(View.GONE);
        intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Text shared from another app is reduced to a video ID. Any other start takes
        // toBeSearched from the launching intent's extras, and that value is passed on unchanged
        // by openMainActivity.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                parseSharedText(intent);
                // Handle text being sent
            }
        } else {
            // Handle other intents, such as being started from the home screen
            Bundle extra = getIntent().getExtras();
            searchText = (extra == null) ? "" : extra.getString("toBeSearched");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that is gone must not go on waiting for the network and then open the app.
        retryHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Starts the first attempt once onCreate has bound the views. The worker thread
        // immediately hops back to the UI thread, so the network check and every view change run
        // there.
        super.onPostCreate(savedInstanceState);

        Thread splashThread = new Thread() {

            public void run() {
                try {
                    // sleep(0) returns at once. The catch below repeats the same branch without
                    // the toast.
                    sleep(0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isNetworkAvailable()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, R.string.noSignal, Toast.LENGTH_LONG).show();
                                    }
                                });

                                // The network wait is started before the offline buttons are
                                // shown. Its first check happens 3 seconds later.
                                checkConnectionAndRetry();
                                // Shows the retry and offline player buttons while waiting, and
                                // hides the tips area that is used for the consent text.
                                offlineButtons.setVisibility(View.VISIBLE);
                                offlinePlayerButton.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.spaceBetween).setVisibility(View.VISIBLE);
                                findViewById(R.id.tipsLayout).setVisibility(View.GONE);
                            } else {
                                fetchLanguageConfig(true);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isNetworkAvailable()) {
                                checkConnectionAndRetry();
                                offlineButtons.setVisibility(View.VISIBLE);
                                offlinePlayerButton.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.spaceBetween).setVisibility(View.VISIBLE);
                                findViewById(R.id.tipsLayout).setVisibility(View.GONE);
                            } else {
                                fetchLanguageConfig(true);
                            }
                        }
                    });
                }
            }
        };
        // The thread ends right after posting its runnable, so nothing has to stop it when the
        // screen is destroyed.
        splashThread.start();
    }
}
