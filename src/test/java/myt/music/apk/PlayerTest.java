/*
 * Plays songs from MainActivity's rows through its ExoPlayer and checks the player bar, the row's
 * play and stop buttons and the media notification, with each way of stopping playback or opening
 * the app from that notification. Streaming is checked against the exact requests sent to the
 * local server. saveDownloads writes files into the public Music and Movies folders and then
 * clears the request log, so a test can show that playing a downloaded file sent no request.
 * waitUntilPlaying and assertStopped state the whole playing and stopped look, and notification
 * reads the app's notification by MainActivity.notificationId.
 */
package myt.music.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import localserver.LocalServers;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.activities.VideoPlayerActivity;
import myt.music.apk.activities.notificationToMainActivity;
import myt.music.apk.helpers.services.NotificationKillerService;
import myt.music.apk.views.DownloadViewHolder;
import myt.music.apk.views.PlayerDownloadDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Listening to a row in the app, the player bar and its notification. */
public class PlayerTest extends AppTest {

    @Test
    public void listenConvertsThenStreamsAndStopsFromRowCloseButtonOrNotification() throws Exception {
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        String id = row.item.videoId;

        row.mp3Play.performClick();
        waitUntilPlaying(main, row);
        assertEquals(row.item.title, main.songNameView.getText().toString());
        assertEquals(row.item.title, notification().extras.getString(Notification.EXTRA_TITLE));
        // requested gives method and path of each matching request in order: one POST to /down,
        // the fetch asked twice, then the MP3 itself.
        assertEquals(List.of("POST /down", "GET /a/fetch?v=" + id + "&k=1", "GET /a/fetch?v=" + id + "&k=1",
                "GET /a/f/" + id + ".mp3"), requested("/(down|a/).*"));

        // Stops from the row's own stop button; the close button and the notification's delete
        // intent are the other two ways below.
        row.mp3Stop.performClick();
        assertStopped(main, row);

        row.mp3Play.performClick();
        waitUntilPlaying(main, row);
        main.findViewById(R.id.close_tv).performClick();
        assertStopped(main, row);

        row.mp3Play.performClick();
        waitUntilPlaying(main, row);
        // Sending the delete intent stands for the user swiping the notification away.
        notification().deleteIntent.send();
        assertStopped(main, row);
    }

    @Test
    public void notificationOpensTheAppAndGoesWhenTheTaskIsRemoved() throws Exception {
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        row.mp3Play.performClick();
        waitUntilPlaying(main, row);

        // The content intent opens notificationToMainActivity, which finishes itself as soon as it
        // is set up.
        notification().contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(notificationToMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(notificationToMainActivity.class, opened).setup().get().isFinishing());

        // Pausing while playing starts NotificationKillerService; removing the task then cancels
        // the notification.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(NotificationKillerService.class.getName(), started.getComponent().getClassName());
        NotificationKillerService service = Robolectric.buildService(NotificationKillerService.class, started)
                .create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent(app(), MainActivity.class));
        assertNull(notification());
    }

    @Test
    public void downloadedMp3PlaysInAppWithoutThePlayerAppAndMp4OpensTheVideoPlayer() throws Exception {
        saveDownloads();
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        assertEquals(View.VISIBLE, row.downloadedPlayMp3.getVisibility());
        assertEquals(View.VISIBLE, row.tickMp4.getVisibility());
        // With checkActivities on, starting an activity nothing resolves throws, so playback has
        // to stay in the app.
        shadowOf(app()).checkActivities(true);
        // As after two earlier opens in the app: the next one plays here, the one after offers the player app.
        MainActivity.pendingAdCount = 2;

        row.downloadedPlayMp3.performClick();
        waitUntilPlaying(main, row);
        // With both files downloaded, the MP4's sound is played.
        assertEquals(row.item.mp4Path, main.exoPlayer.getCurrentMediaItem().playbackProperties.uri.getPath());
        assertEquals(List.of(), requested("/(down|[ab]/).*"));

        // The second open shows PlayerDownloadDialog instead of playing.
        row.downloadedPlayMp3.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayerDownloadDialog);
        ShadowDialog.getLatestDialog().dismiss();

        row.downloadedPlayMp4.performClick();
        // The video player gets the MP4's path in the videoUrl extra, and its back button finishes
        // it.
        VideoPlayerActivity video = next(main, VideoPlayerActivity.class);
        assertEquals(row.item.mp4Path, video.getIntent().getStringExtra("videoUrl"));
        video.findViewById(R.id.back_from_video).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void grantingStorageAgainForADownloadedMp3PlaysItHereWithoutThePlayerApp() throws Exception {
        saveDownloads();
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        shadowOf(app()).checkActivities(true);
        // With storage denied, tapping the MP3 shows an AlertDialog; its positive button asks for
        // the permission, granted through request code 1.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        row.mp3Layout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        grantStorage();
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitUntilPlaying(main, row);
        assertEquals(row.item.mp4Path, main.exoPlayer.getCurrentMediaItem().playbackProperties.uri.getPath());
    }

    @Test
    public void aVideoThatCannotPlayIsTriedOnceMoreOnly() {
        launchMain();
        // missing.mp4 is never written in this test, so every attempt to play it fails.
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(app(), VideoPlayerActivity.class)
                .putExtra("videoUrl", new File(app().getFilesDir(), "missing.mp4").getPath())).setup().get();
        Player player = ((PlayerView) video.findViewById(R.id.player_view)).getPlayer();
        // A one-slot array, since the anonymous listener may only capture effectively final
        // locals.
        int[] errors = {0};
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                errors[0]++;
            }
        });
        waitFor("the failed try and the one more", 10000, () -> errors[0] >= 2);
        // Three real seconds give any third attempt time to happen before the count is checked.
        runRealTime(3000);
        assertEquals("no more tries", 2, errors[0]);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void thumbnailPreviewsTheVideoAndPromoRowOpensItsLink() {
        MainActivity main = launchMain();
        DownloadViewHolder row = row(main, 0);
        row.songImage.performClick();
        waitFor("the preview to play", 10000, () -> row.videoPlayer.getVisibility() == View.VISIBLE
                && row.videoLoadingProgress.getVisibility() == View.GONE);
        // The preview makes the row's song current and creates the YouTube player.
        assertTrue(main.currentSong == row.item && main.youTubePlayer != null);

        // Row 3 is the promo; its forward button opens the served privacy page.
        DownloadViewHolder promo = row(main, 3);
        promo.tvForward.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(LocalServers.url("/privacy.html"), link.getDataString());
    }

    /** Saves every catalogue song as a downloaded MP3 and MP4, as earlier downloads would have. */
    private static void saveDownloads() throws Exception {
        grantStorage();
        // One served MP3 and MP4 are copied under each title, so all files share the same content.
        byte[] mp3 = served("/a/f/lsong000001.mp3");
        byte[] mp4 = served("/a/f/lsong000001.mp4");
        // Reads the catalogue shipped with LocalServers; lines starting "song" and a tab carry the
        // title in column 2.
        for (String line : new String(LocalServers.class.getResourceAsStream("catalogue.tsv").readAllBytes(), "UTF-8").split("\n")) {
            if (line.startsWith("song\t")) {
                String title = line.split("\t")[2];
                save(Environment.DIRECTORY_MUSIC, R.string.klasormuzikler, title + ".mp3", mp3);
                save(Environment.DIRECTORY_MOVIES, R.string.klasorvideolar, title + ".mp4", mp4);
            }
        }
        // Clears the log so the two fetches above are not counted as requests from the app.
        LocalServers.requests.clear();
    }

    private static void save(String type, int folder, String name, byte[] data) throws Exception {
        // The app's folder, named by a string resource, inside the public directory of the given
        // type; mkdirs leaves an existing folder as it is.
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), app().getString(folder));
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), data);
    }

    private static byte[] served(String path) throws Exception {
        // Try-with-resources closes the stream after the bytes are read.
        try (InputStream in = new URL(LocalServers.url(path)).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void waitUntilPlaying(MainActivity main, DownloadViewHolder row) {
        // Playing means all four: ExoPlayer ready, the bar visible, the row's stop button visible
        // and a notification posted.
        waitFor("the stream to play with its bar and notification", 20000, () ->
                main.exoPlayer.getPlaybackState() == Player.STATE_READY && main.playerView.getVisibility() == View.VISIBLE
                        && row.mp3Stop.getVisibility() == View.VISIBLE && notification() != null);
    }

    private static void assertStopped(MainActivity main, DownloadViewHolder row) {
        // Gives the stop 300 ms to settle, then checks the player is idle, the bar hidden, play
        // shown, stop invisible and no notification left.
        run(300);
        assertEquals(View.GONE, main.playerView.getVisibility());
        assertTrue(main.exoPlayer.getPlaybackState() == Player.STATE_IDLE);
        assertEquals(View.VISIBLE, row.mp3Play.getVisibility());
        assertEquals(View.INVISIBLE, row.mp3Stop.getVisibility());
        assertNull(notification());
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with that id is posted.
        return shadowOf(manager).getNotification(MainActivity.notificationId);
    }
}
