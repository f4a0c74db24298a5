/*
 * Taps the MP3 and MP4 controls of list rows and checks the row's visible state, the snackbars,
 * the files on disk and the exact order of requests the local servers received. A download makes a
 * POST /down handshake, then fetch requests to conversion site a or spare site b, then a file
 * request. Server behaviour is steered through LocalServers fields such as failing, broken,
 * handshake and filePause.
 */
package myt.music.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import localserver.LocalServers;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.views.DownloadViewHolder;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Downloading a row as MP3 or MP4 through the handshake and the conversion sites. */
public class DownloadTest extends AppTest {

    @Test
    public void mp3DownloadShowsProgressCancelsWithoutAFileThenCompletes() throws Exception {
        // Storage is granted before launch so the tap starts the download without the permission
        // dialog.
        grantStorage();
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        File file = file(Environment.DIRECTORY_MUSIC, R.string.klasormuzikler, row.item.title + ".mp3");
        // A file pause keeps the transfer running long enough for progress and the cancel button
        // to be seen.
        LocalServers.filePause = 100;

        row.mp3Layout.performClick();
        waitForProgress(row.mp3Percent, row.cancelMp3);
        File part = new File(file.getPath() + ".part");
        // The partial data lives in a .part file next to the final name while the transfer runs.
        assertTrue("the bytes go to disk as they arrive", part.length() > 0);
        row.cancelMp3.performClick();
        waitFor("the cancel message", 10000, () -> snackbarShows(main, row.item.title + ".mp3 indirme işlemi iptal edildi!"));
        run(100);
        // Cancelling removes both the partial file and any final file.
        assertFalse(file.exists() || part.exists());
        assertEquals(View.VISIBLE, row.mp3Layout.getVisibility());
        assertEquals(View.GONE, row.cancelMp3.getVisibility());

        LocalServers.filePause = 0;
        row.mp3Layout.performClick();
        waitFor("the download to finish", 20000, () -> row.tickMp3.getVisibility() == View.VISIBLE
                && snackbarShows(main, row.item.title + ".mp3 indirildi."));
        String id = row.item.videoId;
        // The cancelled attempt made two fetches before its file request; the second tap repeats
        // only the handshake and the file request. The pattern must match the whole path, so
        // /app/azgirislang.php is left out: after its slash comes app, not a/.
        assertEquals(List.of("POST /down", "GET /a/fetch?v=" + id + "&k=1", "GET /a/fetch?v=" + id + "&k=1",
                "GET /a/f/" + id + ".mp3", "POST /down", "GET /a/f/" + id + ".mp3"), requested("/(down|[ab]/).*"));
        // The saved file must be byte for byte what the server serves for that path.
        assertArrayEquals(served("/a/f/" + id + ".mp3"), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void mp4FromTheSpareSiteIsSizedFirstUnavailableWhenClosedAndCancels() throws Exception {
        grantStorage();
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        // With site a failing, the MP4 has to come from site b.
        LocalServers.failing.add("a");

        row.mp4Layout.performClick();
        waitFor("the MP4 download", 20000, () -> row.tickMp4.getVisibility() == View.VISIBLE
                && snackbarShows(main, row.item.title + ".mp4 indirildi."));
        File file = file(Environment.DIRECTORY_MOVIES, R.string.klasorvideolar, row.item.title + ".mp4");
        String id = row.item.videoId;
        byte[] saved = Files.readAllBytes(file.toPath());
        // Site a's fetch carries type=mp4 and site b's does not. The file is requested twice: once
        // plain, then with dl set to the saved length; for a 3000-byte file that is dl=3000.
        assertEquals(List.of("POST /down", "GET /a/fetch?v=" + id + "&k=1&type=mp4", "GET /b/fetch?v=" + id + "&k=1",
                "GET /b/fetch?v=" + id + "&k=1", "GET /b/f/" + id + ".mp4?q=1",
                "GET /b/f/" + id + ".mp4?q=1&dl=" + saved.length), requested("/(down|[ab]/).*"));
        // The body served with dl=1 is compared with the saved file.
        assertArrayEquals(served("/b/f/" + id + ".mp4?q=1&dl=1"), saved);

        // With mp4_acik set to 0 in the handshake, an MP4 tap ends in the not-available message
        // and the button stays usable.
        LocalServers.handshake.put("mp4_acik", "0");
        DownloadViewHolder closed = row(main, 1);
        closed.mp4Layout.performClick();
        waitFor("the not-available message", 10000, () -> snackbarShows(main, main.getString(R.string.mp4_not_available)));
        run(200);
        assertEquals(View.VISIBLE, closed.mp4Layout.getVisibility());

        LocalServers.handshake.put("mp4_acik", "1");
        LocalServers.failing.clear();
        // A long pause keeps row 2's transfer running while the cancel is tapped.
        LocalServers.filePause = 2000;
        DownloadViewHolder cancelled = row(main, 2);
        cancelled.mp4Layout.performClick();
        waitForProgress(cancelled.mp4Percent, cancelled.cancelMp4);
        File video = file(Environment.DIRECTORY_MOVIES, R.string.klasorvideolar, cancelled.item.title + ".mp4");
        File part = new File(video.getPath() + ".part");
        assertTrue("the bytes go to disk as they arrive, not into memory", part.length() > 0);
        cancelled.cancelMp4.performClick();
        waitFor("the cancel message", 10000, () -> snackbarShows(main, cancelled.item.title + ".mp4 indirme işlemi iptal edildi!"));
        run(100);
        assertFalse(video.exists() || part.exists());
        assertEquals(View.VISIBLE, cancelled.mp4Layout.getVisibility());
    }

    @Test
    public void notAllowedDownloadIsHandedToTheDownloadManager() {
        grantStorage();
        // Set before launch so the app starts with these config values.
        LocalServers.config.put("country", "0");
        LocalServers.config.put("ads", "1"); // no native ad rows among the songs
        app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putBoolean("hasNotAgreedPrivacyPolicy", false).commit();
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);

        row.mp3Layout.performClick();
        ShadowDownloadManager manager = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor("the download request", 10000, () -> manager.getRequestCount() == 1);
        DownloadManager.Request request = manager.getRequest(0);
        // The request's URI is the video id itself, and the destination is MUSIC/title.mp3
        // directly, without the app's subfolder that file() adds.
        assertEquals(row.item.videoId, shadowOf(request).getUri().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                row.item.title + ".mp3").getPath(), shadowOf(request).getDestination().getPath());
        run(100);
        assertEquals(View.VISIBLE, row.tickMp3.getVisibility());
        // This path still makes exactly one handshake.
        assertEquals(1, LocalServers.requests("/down").size());
    }

    /** Conversion falls back from the site to the spare site, then to its spare hash, then gives up. */
    @Test
    public void conversionFallsBackToTheSpareSiteAndHashThenGivesUp() throws Exception {
        grantStorage();
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        String id = row.item.videoId;
        LocalServers.failing.add("a");
        // With site a and hash k=1 failing, the download only succeeds on site b with the spare
        // hash.
        LocalServers.failing.add("k=1");

        row.mp3Layout.performClick();
        waitFor("the download", 20000, () -> row.tickMp3.getVisibility() == View.VISIBLE);
        // Order traced: handshake, a k=1 fails, b k=1 fails, b k=2 twice, then the file from b.
        assertEquals(List.of("POST /down", "GET /a/fetch?v=" + id + "&k=1", "GET /b/fetch?v=" + id + "&k=1",
                "GET /b/fetch?v=" + id + "&k=2", "GET /b/fetch?v=" + id + "&k=2", "GET /b/f/" + id + ".mp3"),
                requested("/(down|[ab]/).*"));

        LocalServers.failing.add("b");
        // Clearing the log makes the second list hold only row 1's requests.
        LocalServers.requests.clear();
        DownloadViewHolder failed = row(main, 1);
        String other = failed.item.videoId;
        failed.mp3Layout.performClick();
        waitFor("the final message", 10000, () -> snackbarShows(main, "İndirme sunucularında geçici bir hata"));
        // With both sites failing the chain stops after b k=2, and no file request is made.
        assertEquals(List.of("POST /down", "GET /a/fetch?v=" + other + "&k=1", "GET /b/fetch?v=" + other + "&k=1",
                "GET /b/fetch?v=" + other + "&k=2"), requested("/(down|[ab]/).*"));
        run(200);
        assertEquals(View.VISIBLE, failed.mp3Layout.getVisibility());
        // The row returns to idle: button shown, loading bar hidden.
        assertEquals(View.INVISIBLE, failed.downLoadingBar.getVisibility());
    }

    /** A handshake reply too short to hold the sites reloads the config and retries. */
    @Test
    public void shortHandshakeReloadsTheConfigAndRetries() {
        grantStorage();
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        // The sites are copied aside so they can be put back after the short reply.
        Map<String, Object> sites = new HashMap<>(LocalServers.handshake);
        LocalServers.handshake.clear();
        int configs = LocalServers.requests("/app/azgirislang.php").size();

        row.mp3Layout.performClick();
        waitFor("the config reload", 10000, () -> LocalServers.requests("/app/azgirislang.php").size() > configs
                && snackbarShows(main, main.getString(R.string.errorunkown)));
        LocalServers.handshake.putAll(sites);
        // The retry needs no second tap: once the sites are restored, the pending download
        // completes.
        waitFor("the retried download", 20000, () -> row.tickMp3.getVisibility() == View.VISIBLE);
        // Two handshakes in all: the short one and the retry.
        assertEquals(2, LocalServers.requests("/down").size());
    }

    /** An error page from the file server is reported, not saved as the song or the video. */
    @Test
    public void anErrorPageFromTheFileServerIsNotSavedAsTheDownload() {
        grantStorage();
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        // The file server answers MP3 with 404 and MP4 with 500.
        LocalServers.broken.put("/a/f/" + row.item.videoId + ".mp3", 404);
        LocalServers.broken.put("/a/f/" + row.item.videoId + ".mp4", 500);

        row.mp3Layout.performClick();
        waitFor("the MP3 error", 20000, () -> snackbarShows(main, "İndirme işlemi sırasında bir hata oluştu."));
        row.mp4Layout.performClick();
        // MP3 and MP4 failures are reported with different messages.
        waitFor("the MP4 error", 20000, () -> snackbarShows(main, main.getString(R.string.errorone)));
        run(200);
        assertFalse(file(Environment.DIRECTORY_MUSIC, R.string.klasormuzikler, row.item.title + ".mp3").exists());
        assertFalse(file(Environment.DIRECTORY_MOVIES, R.string.klasorvideolar, row.item.title + ".mp4").exists());
        assertFalse(row.tickMp3.getVisibility() == View.VISIBLE || row.tickMp4.getVisibility() == View.VISIBLE);
    }

    /** A handshake reply that does not parse is only retried; a settings reload that fails frees the row. */
    @Test
    public void anUnreadableHandshakeIsOnlyRetriedAndAFailedSettingsReloadFreesTheRow() {
        grantStorage();
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        LocalServers.broken.put("/down", 500);
        row.mp3Layout.performClick();
        waitFor("the error message", 10000, () -> snackbarShows(main, main.getString(R.string.errorunkown)));
        run(1000);
        // During the second of looper time after the failed handshake, no conversion request was
        // made.
        assertEquals(List.of(), requested("/a/.*"));
        LocalServers.broken.clear();
        waitFor("the retried download", 20000, () -> row.tickMp3.getVisibility() == View.VISIBLE);
        // After the automatic retry, exactly one file request was made.
        assertEquals(1, LocalServers.requests("/a/f/").size());

        DownloadViewHolder other = row(main, 1);
        Map<String, Object> sites = new HashMap<>(LocalServers.handshake);
        LocalServers.handshake.clear();
        // A short handshake needs a config reload, and that reload fails here.
        LocalServers.broken.put("/app/azgirislang.php", 500);
        other.mp3Layout.performClick();
        waitFor("the row to be freed", 10000, () -> other.mp3Layout.getVisibility() == View.VISIBLE
                && other.downLoadingBar.getVisibility() != View.VISIBLE);
        LocalServers.broken.clear();
        LocalServers.handshake.putAll(sites);
        other.mp3Layout.performClick();
        // A fresh tap works once the servers answer normally.
        waitFor("the download tapped again", 20000, () -> other.tickMp3.getVisibility() == View.VISIBLE);
    }

    /** Without storage permission the app explains, asks, and downloads once it is granted. */
    @Test
    public void storagePermissionIsAskedForAndTheDownloadStartsWhenGranted() {
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        row.mp3Layout.performClick();
        askPermission(main);
        // Denying the request leads to a toast pointing to the settings, and the row stays
        // tappable.
        main.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permissionsettings), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row.mp3Layout.getVisibility());

        row.mp3Layout.performClick();
        askPermission(main);
        // The shadow app must hold the permission before the result arrives, since the app checks
        // it again when the download starts.
        grantStorage();
        main.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        // A granted result alone starts the download, without another tap.
        waitFor("the download", 20000, () -> row.tickMp3.getVisibility() == View.VISIBLE);
        assertTrue(file(Environment.DIRECTORY_MUSIC, R.string.klasormuzikler, row.item.title + ".mp3").exists());
    }

    private static void askPermission(MainActivity main) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button of the explanation dialog is what triggers the system request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Request code 1 asks for WRITE_EXTERNAL_STORAGE only; the tests pass the same code to
        // onRequestPermissionsResult.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    private static void waitForProgress(TextView percent, View cancel) {
        // Matches exactly two digits then %, for example 42%; 5% or 100% would not match, so
        // progress must be between 10% and 99%.
        waitFor("download progress", 20000, () -> percent.getVisibility() == View.VISIBLE
                && cancel.getVisibility() == View.VISIBLE && percent.getText().toString().matches("\\d\\d%"));
    }

    private static File file(String type, int folder, String name) {
        // The public directory of the given type, the app's folder named by the string resource,
        // then the file name.
        return new File(new File(Environment.getExternalStoragePublicDirectory(type), app().getString(folder)), name);
    }

    private static byte[] served(String path) throws Exception {
        // Opens a fresh connection to the local server and reads the whole body the server gives
        // for the path.
        try (InputStream in = new URL(LocalServers.url(path)).openStream()) {
            return in.readAllBytes();
        }
    }
}
