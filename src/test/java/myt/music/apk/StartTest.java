/*
 * Runs the splash against LocalServers, whose config map and broken table shape each reply. Checks
 * what the splash sends, what it stores in the app's SharedPreferences, and what it starts next.
 * The cases are a normal start, no network, replies that don't parse or come back empty, a splash
 * left while offline, an installed redirect app, and consent. prefs() opens the same file the app
 * writes, named after app_name. waitForMain() polls the splash's started activities until the main
 * screen appears.
 */
package myt.music.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Collections;
import localserver.LocalServers;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.activities.PrivacyActivity;
import myt.music.apk.activities.splashScreen;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The splash fetches the config and opens the main screen, with its offline, retry, consent and redirect branches. */
public class StartTest extends AppTest {

    private static final String CONFIG = "/app/azgirislang.php";

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return app().getSharedPreferences(app().getString(R.string.app_name), 0);
    }

    private static splashScreen splash() {
        // setup() runs create, start and resume, as a launcher start would.
        return Robolectric.buildActivity(splashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static void waitForMain(splashScreen splash) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda keeps it in the array for the
        // assertion below.
        waitFor("the main screen to open", 20000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    private static boolean shown(splashScreen splash, int id) {
        return splash.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void splashPostsTheConfigSavesItAndOpensTheMainScreen() {
        Intent main = startFromSplash(new Intent(Intent.ACTION_MAIN));

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Without shared text, the extra is an empty string, not absent.
        assertEquals("", main.getStringExtra("toBeSearched"));
        assertEquals(1, LocalServers.requests(CONFIG).size());
        assertEquals("POST", LocalServers.requests(CONFIG).get(0).getMethod());
        // The POST body is parsed as JSON to check the fields the server receives.
        JsonObject sent = new JsonParser().parse(LocalServers.body(LocalServers.requests(CONFIG).get(0))).getAsJsonObject();
        assertEquals(8325, sent.get("passme").getAsInt());
        assertEquals("myt.music.apk", sent.get("package").getAsString());
        assertEquals("5.0", sent.get("versionName").getAsString());
        assertTrue(sent.has("display_name"));
        // The config is saved after the main screen is started, so it must be waited for.
        waitFor("the config to be saved", 5000, () -> prefs().contains("isAllowed"));
        assertTrue(prefs().getBoolean("isAllowed", false));
        assertEquals(LocalServers.url("/down"), prefs().getString("downUrl", null));
    }

    @Test
    public void withoutNetworkTheOfflineButtonsShowAndTheSplashWaitsForIt() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the device offline; the original is kept to restore later.
        shadowOf(cm).setActiveNetworkInfo(null);
        splashScreen splash = splash();
        waitFor("the no-signal toast", 5000, () -> ShadowToast.shownToastCount() == 1);
        assertEquals(app().getString(R.string.noSignal), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(splash, R.id.offline_buttons) && shown(splash, R.id.retry_button) && shown(splash, R.id.offline_player));

        splash.findViewById(R.id.retry_button).performClick();
        run(500);
        // Retry while offline only shows the no-signal toast again and sends nothing.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(LocalServers.requests(CONFIG).isEmpty());

        // Restoring the network lets the waiting splash go on by itself with a single config
        // request.
        shadowOf(cm).setActiveNetworkInfo(network);
        waitForMain(splash);
        assertEquals(1, LocalServers.requests(CONFIG).size());
    }

    @Test
    public void aConfigThatDoesNotParseIsRetriedUntilOneDoes() {
        // An object where a string is expected makes the reply fail to parse. By the first toast,
        // two requests have gone out and nothing has started.
        LocalServers.config.put("country", Collections.singletonMap("code", "TR"));
        splashScreen splash = splash();
        waitFor("the server-busy toast", 15000, () -> ShadowToast.shownToastCount() > 0);
        assertEquals(app().getString(R.string.serverbusyerror), ShadowToast.getTextOfLatestToast());
        assertEquals(2, LocalServers.requests(CONFIG).size());
        assertTrue(shown(splash, R.id.offline_player));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Once country is a string again, the next retry parses and the main screen opens, making
        // three requests in all.
        LocalServers.config.put("country", "TR");
        waitForMain(splash);
        assertEquals(3, LocalServers.requests(CONFIG).size());
    }

    @Test
    public void anEmptyConfigIsRetriedAndARetryTapBringsTheWaitForwardWithoutASecondChain() {
        // The local server breaks the config reply, answering with status 200.
        LocalServers.broken.put(CONFIG, 200);
        splashScreen splash = splash();
        waitFor("the first config reply", 10000, () -> LocalServers.requests(CONFIG).size() == 1);
        run(500);
        // The tap sends the next attempt at once instead of waiting.
        splash.findViewById(R.id.retry_button).performClick();
        waitFor("the tapped retry", 10000, () -> LocalServers.requests(CONFIG).size() == 2);
        run(500);
        LocalServers.broken.clear();
        waitForMain(splash);
        // Eight more seconds with no second main screen, and three requests in all, show the tap
        // did not start a second retry chain.
        run(8000);
        assertNull("one chain opens the main screen once", shadowOf(splash).getNextStartedActivity());
        assertEquals(3, LocalServers.requests(CONFIG).size());
    }

    @Test
    public void aSplashLeftWhileOfflineStopsWaitingForTheNetwork() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<splashScreen> screen = Robolectric.buildActivity(splashScreen.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitFor("the no-signal toast", 5000, () -> ShadowToast.shownToastCount() == 1);
        // The splash is destroyed while it waits for the network.
        screen.pause().stop().destroy();
        shadowOf(cm).setActiveNetworkInfo(network);
        // Real time passes here, because the network wait is not driven by the looper clock alone.
        runRealTime(4000);
        assertTrue(LocalServers.requests(CONFIG).isEmpty());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void anInstalledRedirectAppTakesOverAndCountryZeroAsksForConsent() {
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        // Registering a launcher activity for another package lets the package manager resolve its
        // launch intent.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(other, launcher);
        // With the config naming that package, the splash starts it and finishes instead of
        // opening the main screen.
        LocalServers.config.put("yonlendirilenUygulama", "com.example.other");
        splashScreen splash = splash();
        waitFor("the splash to hand over", 15000, splash::isFinishing);
        assertEquals(other, shadowOf(splash).getNextStartedActivity().getComponent());
        run(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing is saved when the splash hands over.
        assertFalse(prefs().contains("isAllowed"));

        LocalServers.config.put("yonlendirilenUygulama", "");
        // Country "0" turns the splash into a consent screen.
        LocalServers.config.put("country", "0");
        splashScreen consent = splash();
        // The offline_player button is reused as the agree button here.
        Button agree = consent.findViewById(R.id.offline_player);
        waitFor("the consent button", 15000, () -> "I agree.".contentEquals(agree.getText()));
        assertTrue(shown(consent, R.id.tipsLayout));
        assertTrue(consent.tipsText.getText().toString().contains("Privacy Policy"));
        // The tips text opens PrivacyActivity, and nothing else starts afterwards.
        consent.tipsText.performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        run(500);
        assertNull(shadowOf(consent).getNextStartedActivity());

        // Agreeing opens the main screen and records the agreement. This config then saves
        // isAllowed as false.
        agree.performClick();
        waitForMain(consent);
        assertFalse(prefs().getBoolean("hasNotAgreedPrivacyPolicy", true));
        waitFor("the config to be saved", 5000, () -> prefs().contains("isAllowed"));
        assertFalse(prefs().getBoolean("isAllowed", true));
    }
}
