package myt.music.apk;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import com.squareup.picasso.PicassoProvider;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import localserver.LocalServers;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.activities.splashScreen;
import myt.music.apk.constants.Constants;
import myt.music.apk.views.DownloadViewHolder;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests: starts the local servers, points the app's settings at them, resets
 * the app's static state, and drives the main looper while the app's network threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** What escaped the app's background threads: on a device each one ends the app. */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void pointAtLocalServers() {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // Only the app's own code counts: the JVM's and the local server's threads can end on a
            // connection that was closed mid-read, which no device thread of the app sees.
            for (Throwable t = e; t != null; t = t.getCause()) {
                for (StackTraceElement frame : t.getStackTrace()) {
                    if (frame.getClassName().startsWith("myt.music.apk.")) {
                        crashes.add(e);
                        return;
                    }
                }
            }
        });
        // A device creates the manifest's providers at start; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class, "myt.music.apk.com.squareup.picasso");
        LocalServers.reset();
        Constants.BACKEND_URL = LocalServers.backendUrl();
        Constants.SEARCH_URL = LocalServers.searchUrl();
        Constants.SUGGEST_URL = LocalServers.suggestUrl();
        MainActivity.instance = null;
        MainActivity.isVisible = true;
        MainActivity.isSearchActive = false;
        MainActivity.lastSearchKey = "";
        MainActivity.lastSearchFilter = "";
        MainActivity.currentPlayerLayout = null;
        MainActivity.currentPlayingHolder = null;
        MainActivity.fallbackEnabled = true;
        MainActivity.pendingAdCount = 0;
        DownloadViewHolder.currentPosition = 0;
    }

    /**
     * Lets the app's network work that a test leaves behind finish before the next test starts,
     * so that none of it lands in the next test: runs the looper until the servers have had no
     * request for longer than the conversion's 1 s wait.
     */
    @After
    public void settle() {
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        long start = quietSince;
        while (System.currentTimeMillis() - quietSince < 1200) {
            assertTrue("the app's requests never stopped", System.currentTimeMillis() - start < 30000);
            step();
            if (LocalServers.requests.size() != seen) {
                seen = LocalServers.requests.size();
                quietSince = System.currentTimeMillis();
            }
        }
        assertTrue("a background thread crashed: " + crashes, crashes.isEmpty());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper (its clock advancing) until the condition holds; fails after timeoutMs of real time. */
    protected static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            step();
        }
    }

    /** Runs the main looper for the given time of its clock, letting network threads answer meanwhile. */
    protected static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    /** Runs the main looper for the given real time, for threads that wait on the clock. */
    protected static void runRealTime(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            step();
        }
    }

    private static void step() {
        ShadowLooper.idleMainLooper(50, MILLISECONDS);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the splash screen as the launcher does, waits for the intent it starts and returns it. */
    protected static Intent startFromSplash(Intent launch) {
        splashScreen splash = Robolectric.buildActivity(splashScreen.class, launch).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the splash screen to open the next screen", 15000,
                () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app from its launcher activity and returns the main screen once its list shows rows. */
    protected static MainActivity launchMain() {
        Intent main = startFromSplash(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor("the list to show rows", 20000, () -> activity.videoAdapter != null
                && activity.resultList.getChildCount() > 0);
        return activity;
    }

    /** The list row at the adapter position. */
    protected static DownloadViewHolder row(MainActivity main, int position) {
        return (DownloadViewHolder) main.resultList.findViewHolderForAdapterPosition(position);
    }

    /** Whether a snackbar in the activity's window shows text that contains the given text. */
    protected static boolean snackbarShows(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.getId() == com.google.android.material.R.id.snackbar_text) {
                return true;
            }
        }
        return false;
    }

    /** "METHOD path" of each request whose path matches the pattern, oldest first. */
    protected static List<String> requested(String pathPattern) {
        List<String> out = new ArrayList<>();
        for (RecordedRequest r : LocalServers.requests) {
            if (r.getPath().matches(pathPattern)) {
                out.add(r.getMethod() + " " + r.getPath());
            }
        }
        return out;
    }

    /** Taps the MP3 button of the row at the adapter position (storage granted) and returns the file once the download ends. */
    protected static File downloadMp3(MainActivity main, int position) {
        grantStorage();
        DownloadViewHolder row = (DownloadViewHolder) main.resultList.findViewHolderForAdapterPosition(position);
        int count = main.downloadCount;
        row.itemView.findViewById(R.id.mp3).performClick();
        waitFor("the MP3 download", 30000, () -> main.downloadCount > count);
        File file = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                main.getString(R.string.klasormuzikler)), row.item.title.replace("/", "") + ".mp3");
        assertTrue("expected " + file, file.length() > 0);
        return file;
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to start", intent != null
                && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
