/*
 * Drives MainActivity's update check, its entry message, the post-download message and share
 * prompt, the rating dialog and the stored download count against the local server. Each test
 * fills the LocalServers maps (update, entryMessage, downloadMessage, broken) or the shared
 * preferences before launching or before calling checkForUpdate, then waits for a dialog with
 * shown and reads its text views with text. Request counts taken before an action let a wait pass
 * only on requests made after it. The pause test checks that onPause adds to the stored count just
 * the session downloads not added at an earlier pause.
 */
package myt.music.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;
import java.util.List;
import localserver.LocalServers;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.views.MessageDialog;
import myt.music.apk.views.MessageDialog2;
import myt.music.apk.views.RatingDialog;
import myt.music.apk.views.UpdateDialog2;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check, the entry and post-download messages, the rating dialog and the share prompt. */
public class MessagesTest extends AppTest {

    /**
     * The app's preferences file, named by app_name, which holds msgId and downloadCount.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** The latest shown dialog of the given type, or null. */
    private static <T extends Dialog> T shown(Class<T> type) {
        // Walks from newest to oldest so the latest match wins; dialogs already dismissed fail
        // isShowing and are skipped.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void updateDialogShowsAtStartWhenThisVersionIsListed() {
        // With versions listed under iptaledilebilirler the update dialog shows at start and stays
        // cancelable, unlike the zorunlular case in checkForUpdateBranches.
        LocalServers.update.put("iptaledilebilirler", new String[] {"4.0", "5.0"});
        launchMain();
        waitFor("the update dialog", 10000, () -> shown(UpdateDialog2.class) != null);
        UpdateDialog2 dialog = shown(UpdateDialog2.class);
        assertEquals("Yeni sürüm", text(dialog, R.id.titleheader));
        assertEquals(" Güncelle", text(dialog, R.id.txt_title));
        assertEquals("Uygulamanın yeni sürümü hazır.", text(dialog, R.id.desc_text));
        assertTrue(shadowOf(dialog).isCancelable());
        // While the update dialog is shown the entry message is not requested.
        assertTrue(LocalServers.requests("/app/girismesaj/").isEmpty());
    }

    @Test
    public void entryMessageShowsAndClosingStoresItsId() {
        // active "1" turns the message on; id "3" is what closing it stores as msgId.
        LocalServers.entryMessage.put("active", "1");
        LocalServers.entryMessage.put("id", "3");
        launchMain();
        waitFor("the entry message", 10000, () -> shown(MessageDialog2.class) != null);
        MessageDialog2 dialog = shown(MessageDialog2.class);
        assertEquals("Duyuru", text(dialog, R.id.titleheader));
        assertEquals("Yerel sunucudan bir duyuru.", text(dialog, R.id.txtMain));
        dialog.findViewById(R.id.close).performClick();
        run(100);
        assertFalse(dialog.isShowing());
        assertEquals(3, prefs().getInt("msgId", 0));
    }

    @Test
    public void anUnreadableEntryMessageIsAskedForAgainAfterAWait() {
        LocalServers.broken.put("/app/girismesaj/myt.js", 500);
        launchMain();
        waitFor("the entry message request", 10000, () -> !LocalServers.requests("/app/girismesaj/").isEmpty());
        // Still one request after a second: a failed reply waits before asking again.
        run(1000);
        assertEquals(1, LocalServers.requests("/app/girismesaj/").size());
        LocalServers.broken.clear();
        LocalServers.entryMessage.put("active", "1");
        waitFor("the entry message", 10000, () -> shown(MessageDialog2.class) != null);
    }

    @Test
    public void downloadsBringSharePromptPostDownloadMessageAndRatingOnBack() {
        // 49 stored, so the first download here makes 50, the count that brings the share prompt.
        prefs().edit().putInt("downloadCount", 49).commit();
        LocalServers.downloadMessage.put("active", "1");
        MainActivity main = launchMain();
        downloadMp3(main, 0);
        MessageDialog2 share = shown(MessageDialog2.class);
        assertTrue("49 stored + 1 download shows the share prompt", share != null);
        assertEquals("Arkadaşlarına Öner", text(share, R.id.titleheader));
        share.dismiss();
        // The session count before this download was 0, so the post-download message is not
        // fetched yet.
        assertTrue(LocalServers.requests("/app/ilkindirmemesaji/").isEmpty());

        // The message is fetched when the count before the finished download is 1: the second one.
        downloadMp3(main, 1);
        waitFor("the post-download message", 10000, () -> shown(MessageDialog.class) != null);
        assertEquals("İlk indirmeniz tamamlandı.", text(shown(MessageDialog.class), R.id.txtMain));
        assertTrue("51 shows no share prompt", shown(MessageDialog2.class) == null);
        shown(MessageDialog.class).dismiss();

        // Back after a download shows the rating dialog; its back button closes it and leaves the
        // activity open.
        main.onBackPressed();
        RatingDialog rating = shown(RatingDialog.class);
        assertTrue("back after a download shows the rating dialog", rating != null);
        rating.findViewById(R.id.backBt).performClick();
        assertFalse(main.isFinishing());
    }

    @Test
    public void checkForUpdateBranches() {
        MainActivity main = launchMain();
        // With only zorunlular listing a version, the update is mandatory and its dialog cannot be
        // cancelled.
        LocalServers.update.put("zorunlular", new String[] {"5.0"});
        main.checkForUpdate(true);
        waitFor("the mandatory update dialog", 10000, () -> shown(UpdateDialog2.class) != null);
        assertFalse("mandatory only: not cancellable", shadowOf(shown(UpdateDialog2.class)).isCancelable());
        shown(UpdateDialog2.class).dismiss();

        // Description "-" means no dialog. The wait also needs OkHttp's dispatcher to have no
        // running calls, so the reply has been handled before the check.
        LocalServers.update.put("description", "-");
        int updates = LocalServers.requests("/app/guncelleme/").size();
        main.checkForUpdate(true);
        waitFor("the answer to be handled", 10000, () -> LocalServers.requests("/app/guncelleme/").size() > updates
                && main.httpClient.dispatcher().runningCallsCount() == 0);
        run(100);
        assertTrue("description \"-\" shows no dialog", shown(UpdateDialog2.class) == null);

        // zorunlular now lists 4.0 and description is still "-", so the check goes on to request
        // the entry message and shows no update dialog.
        LocalServers.update.put("zorunlular", new String[] {"4.0"});
        int entries = LocalServers.requests("/app/girismesaj/").size();
        main.checkForUpdate(true);
        waitFor("the entry message request", 10000, () -> LocalServers.requests("/app/girismesaj/").size() > entries);
        assertTrue(shown(UpdateDialog2.class) == null);

        // Status 200 on this path gives an empty reply; after one more request the server-busy
        // toast is shown.
        LocalServers.broken.put("/app/guncelleme/myt.js", 200);
        main.checkForUpdate(true);
        waitFor("an empty reply, asked once more, to give the server-busy toast", 10000,
                () -> main.getString(R.string.serverbusyerror).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onPauseAddsOnlyDownloadsSinceTheLastPause() {
        prefs().edit().putInt("downloadCount", 40).commit();
        MainActivity main = launchMain();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Worked case from 40 stored: session counts 0, 3, 3, 5 store 40, 43 (+3), 43 (nothing new
        // since the last pause), 45 (+2).
        int[] sessionCounts = {0, 3, 3, 5};
        int[] stored = {40, 43, 43, 45};
        for (int i = 0; i < sessionCounts.length; i++) {
            main.downloadCount = sessionCounts[i];
            instrumentation.callActivityOnPause(main);
            instrumentation.callActivityOnResume(main);
            assertEquals("pause " + (i + 1), stored[i], prefs().getInt("downloadCount", 0));
        }
    }
}
