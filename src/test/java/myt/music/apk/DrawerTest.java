/*
 * Drives MainActivity's navigation drawer through its menu and checks what each entry starts: an
 * outside intent, a dialog or one of the app's activities. The select helper fires a menu item by
 * id and takes the next started activity from the shadow, so each check reads the result of the
 * click just before it. Tests set LocalServers.config, failing replies or shared preferences
 * before launchMain, so the activity starts in a given mode (ads off, not-allowed country) and the
 * entries it shows or hides can be checked.
 */
package myt.music.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import localserver.LocalServers;
import myt.music.apk.activities.Contact;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.activities.PrivacyActivity;
import myt.music.apk.views.UpdateDialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's entries. */
public class DrawerTest extends AppTest {

    /**
     * Fires the item as a tap would, then pops the next started-activity intent recorded by
     * Robolectric; the result is null when the entry starts no activity.
     */
    private static Intent select(MainActivity main, int item) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerEntries() {
        MainActivity main = launchMain();
        Intent rate = select(main, R.id.nav_rateus);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate entry opens the store through the market scheme with the app's own package id.
        assertEquals("market://details?id=myt.music.apk", rate.getDataString());

        // A null intent shows the FAQ entry starts no activity; what it shows instead is read from
        // ShadowDialog as the latest dialog.
        assertTrue(select(main, R.id.nav_faq) == null);
        Dialog faq = ShadowDialog.getLatestDialog();
        assertTrue(faq instanceof UpdateDialog && faq.isShowing());
        assertEquals("İndirilenler Nerede?", ((TextView) faq.findViewById(R.id.titleheader)).getText().toString());
        // Closed before the next entries are selected, so the FAQ dialog is not left showing over
        // them.
        faq.dismiss();

        assertEquals(Contact.class.getName(), select(main, R.id.nav_contact).getComponent().getClassName());

        Intent share = select(main, R.id.nav_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing sends the plain web store link as text, not the market scheme used by the rate
        // entry.
        assertEquals("http://play.google.com/store/apps/details?id=myt.music.apk", share.getStringExtra(Intent.EXTRA_TEXT));

        // Outside the EEA the consent check hides the entry; its action still resets and re-checks.
        Menu menu = main.navigationView.getMenu();
        assertFalse(menu.findItem(R.id.nav_privacy).isVisible() || menu.findItem(R.id.nav_revoke_consent).isVisible());
        ConsentInformation consent = ConsentInformation.getInstance(main);
        // A known status other than UNKNOWN is set first, so the assert below proves the revoke
        // action reset it.
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        // Counts the requests already made to this path, so the wait below passes only on one made
        // after the revoke.
        int updates = LocalServers.requests("/app/guncelleme/").size();
        select(main, R.id.nav_revoke_consent);
        assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());
        waitFor("the consent check to run again", 10000,
                () -> LocalServers.requests("/app/guncelleme/").size() > updates);
    }

    @Test
    public void noConsentEntryWithAdsOff() {
        // With ads set to 1 in the server config, the launch leaves adsMode at 1.
        LocalServers.config.put("ads", "1");
        MainActivity main = launchMain();
        assertEquals(1, main.adsMode);
        // Without ads there is no consent to revoke (consentInfo stays null; its action would crash).
        assertFalse(main.navigationView.getMenu().findItem(R.id.nav_revoke_consent).isVisible());
    }

    @Test
    public void privacyPageInNotAllowedMode() {
        // Storing hasNotAgreedPrivacyPolicy as false and country 0 starts MainActivity in the
        // not-allowed mode, where the FAQ entry is hidden.
        app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putBoolean("hasNotAgreedPrivacyPolicy", false).commit();
        LocalServers.config.put("country", "0");
        MainActivity main = launchMain();
        assertFalse(main.navigationView.getMenu().findItem(R.id.nav_faq).isVisible());
        // An error page instead of the address leaves the page empty, without a crash.
        LocalServers.broken.put("/app/iletisim/myt.js", 500);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        PrivacyActivity failed = next(main, PrivacyActivity.class);
        // Waits for the request itself, then gives the failed reply 500 ms to be handled before
        // checking that nothing was loaded.
        waitFor("the address request", 10000, () -> !LocalServers.requests("/app/iletisim/").isEmpty());
        run(500);
        assertEquals(null, shadowOf((WebView) failed.findViewById(R.id.webView1)).getLastLoadedUrl());

        // With replies restored, a second open of the same entry fetches the address and loads the
        // served privacy page.
        LocalServers.broken.clear();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        PrivacyActivity privacy = next(main, PrivacyActivity.class);
        WebView web = privacy.findViewById(R.id.webView1);
        waitFor("the privacy page", 10000, () -> LocalServers.url("/privacy.html").equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
