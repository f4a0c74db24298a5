/*
 * Drives the ad paths of the main screen through AppTest's launch and looper helpers. The ad-block
 * tests call adjustAdBlockCount directly with a zeroed adBlockerHits, so the thresholds are
 * checked from a known start whatever ad loads failed during launch.
 */
package myt.music.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import localserver.LocalServers;
import myt.music.apk.activities.AdActivity;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.views.AdBlockWaitDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Consent, the startup interstitial, banner, native ads, the ad every 6th download and ad-block detection. */
public class AdsTest extends AppTest {

    /**
     * The ad-blocker warning banner counts as shown only when VISIBLE, not INVISIBLE or GONE.
     */
    private static boolean bannerShows(MainActivity main) {
        return main.findViewById(R.id.adBlockerBanner).getVisibility() == View.VISIBLE;
    }

    /** Waits for the banner that follows the startup interstitial: the last ad load of a start without native ads. */
    private static void waitForBanner(MainActivity main) {
        // The banner is looked for as the first child of adContainer, and it must be a visible
        // AdView.
        ViewGroup ads = main.findViewById(R.id.adContainer);
        waitFor("the banner", 10000, () -> ads.getChildCount() > 0 && ads.getChildAt(0) instanceof AdView
                && ads.getChildAt(0).getVisibility() == View.VISIBLE);
    }

    @Test
    public void startupInterstitialThenListBannerAndNativeAds() {
        // Set before launch, so the app reads bannergoster as 1 while it starts.
        LocalServers.lists.put("bannergoster", "1");
        MainActivity main = launchMain();
        assertFalse("the consent answer led to the startup interstitial, shown", main.startupInterstitialAd.isLoaded());
        waitForBanner(main);
        // Native ads are inserted into the adapter's own item list, at positions 0 and 6 among the
        // songs.
        waitFor("native ads at 0 and 6", 10000, () -> main.videoAdapter.items.get(0) instanceof UnifiedNativeAd
                && main.videoAdapter.items.get(6) instanceof UnifiedNativeAd);
        // The list needs a layout pass after the insert before findViewHolderForAdapterPosition
        // returns the new holder.
        run(100);
        // Confirms that VideoAdapter chose its ad view type for the inserted native ad.
        assertTrue(main.resultList.findViewHolderForAdapterPosition(0) instanceof NativeAdBinder);
    }

    @Test
    public void adBlockerWaitsBeforeDownloadAndSixthDownloadShowsAdBehindAdActivity() {
        MainActivity main = launchMain();
        waitForBanner(main);
        // Zeroing the count makes exactly five failures reach the threshold, whatever failed
        // during launch.
        main.adBlockerHits = 0;
        for (int i = 0; i < 5; i++) {
            main.adjustAdBlockCount(1); // five failed ad loads
        }
        assertTrue(bannerShows(main));
        // With five downloads already counted, the download below is the sixth, the one that
        // brings the ad.
        main.downloadCount = 5;
        downloadMp3(main, 0);
        // The dialog was shown at some point during the download, so every shown dialog is
        // searched, not only the latest.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AdBlockWaitDialog));
        // A one-element array lets the lambda hand the started intent out to the test.
        Intent[] started = new Intent[1];
        waitFor("the ad cover", 10000, () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(AdActivity.class.getName(), started[0].getComponent().getClassName());
        // Building the cover from the captured intent is what loads its ad; that successful load
        // is what hides the banner checked next.
        AdActivity cover = Robolectric.buildActivity(AdActivity.class, started[0]).setup().get();
        assertFalse("the loaded ad clears the ad-block flag", bannerShows(main));
        // The cover closes on its own; nothing in the test finishes it.
        waitFor("the cover to close", 5000, cover::isFinishing);
    }

    @Test
    public void adBlockThresholds() {
        MainActivity main = launchMain();
        main.adBlockerHits = 0;
        for (int i = 1; i <= 5; i++) {
            main.adjustAdBlockCount(1);
            // Unflagged, the banner appears on the fifth failure and not before: failures 1 to 4
            // must leave it hidden.
            assertEquals("failure " + i, i == 5, bannerShows(main));
        }
        assertTrue(prefs().getBoolean("adBlockerDetectedBefore", false));
        main.adjustAdBlockCount(-100);
        // Reading the preference with default true means it must be stored as false, not merely
        // absent, after the -100 adjustment.
        assertFalse(bannerShows(main) || main.adBlockerDetected || prefs().getBoolean("adBlockerDetectedBefore", true));

        main.adBlockerHits = 0;
        // Once flagged before, the threshold drops by one: the banner appears on the fourth
        // failure.
        main.adBlockerDetectedBefore = true;
        for (int i = 1; i <= 4; i++) {
            main.adjustAdBlockCount(1);
            assertEquals("failure " + i + " when flagged before", i == 4, bannerShows(main));
        }
    }

    private static SharedPreferences prefs() {
        // The preferences file named after the app_name string, where the app keeps
        // adBlockerDetectedBefore.
        return app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE);
    }
}
