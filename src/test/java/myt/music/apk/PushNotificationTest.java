/*
 * Calls the notification-open handler directly with a JSON payload, then inspects the next
 * activity the application starts. With no main screen running, both a payload without "arama" and
 * one with it restart through the splash, clearing the task. The splash passes an "arama" value on
 * to the main screen as its "toBeSearched" extra. Once a main screen is running, the same kind of
 * payload starts nothing, and that screen searches in place.
 */
package myt.music.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.onesignal.OneSignal;
import localserver.LocalServers;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.activities.splashScreen;
import org.json.JSONObject;
import org.junit.Test;

/** Opening a push notification (the handler App registers) searches, or restarts through the splash. */
public class PushNotificationTest extends AppTest {

    /**
     * Returns null when the handler started no activity; the in-place case relies on that.
     */
    private static Intent open(String key, String value) throws Exception {
        OneSignal.notificationOpened(new JSONObject().put(key, value));
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void openedNotificationSearchesOrRestartsThroughSplash() throws Exception {
        Intent plain = open("kampanya", "1");
        assertEquals(splashScreen.class.getName(), plain.getComponent().getClassName());
        // The flag test shows the task is cleared, so the restart replaces whatever was on the
        // back stack.
        assertTrue((plain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(plain.hasExtra("toBeSearched"));

        Intent restart = open("arama", "Song Seven");
        assertEquals(splashScreen.class.getName(), restart.getComponent().getClassName());
        Intent main = startFromSplash(restart);
        assertEquals("Song Seven", main.getStringExtra("toBeSearched"));

        MainActivity running = launchMain();
        // Counts results requests before the notification, so the wait below only looks at
        // requests sent after it.
        int searches = LocalServers.requests("/results").size();
        // Null means the running screen handled the notification itself instead of starting a new
        // one.
        assertTrue(open("arama", "Song Three") == null);
        waitFor("the search in place", 10000, () -> LocalServers.requests("/results").size() > searches
                && LocalServers.requests("/results").get(searches).getPath().contains("search_query=Song+Three"));
        assertTrue(MainActivity.isSearchActive);
        assertFalse(running.isFinishing());
    }
}
