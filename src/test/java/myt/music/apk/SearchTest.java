/*
 * Drives the search screen end to end against LocalServers: typing, a shared link via the splash
 * and on resume, paging by scroll, suggestions, and back. The static helpers are used by other
 * tests as well. songs() builds the ids the local server serves, and searches() filters recorded
 * results requests by their decoded key. waitForRows() blocks until the adapter holds exactly the
 * given ids in a visible list. snackbar() reads the current snackbar text.
 */
package myt.music.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServers;
import myt.music.apk.activities.MainActivity;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Search (typed, by a shared link), paging, suggestions while typing, and back. */
public class SearchTest extends AppTest {

    static List<String> songs(int from, int to) {
        List<String> ids = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Both bounds are inclusive and padded to six digits: songs(22, 25) is four ids,
            // lsong000022 to lsong000025.
            ids.add(String.format("lsong%06d", i));
        }
        return ids;
    }

    /** The requests for the results page with this (already normalised) key, oldest first. */
    static List<RecordedRequest> searches(String key) {
        List<RecordedRequest> out = new ArrayList<>();
        for (RecordedRequest r : LocalServers.requests("/results?")) {
            // queryParameter decodes the value, so the key "Nora Fields" matches a sent
            // "Nora+Fields".
            if (key.equals(r.getRequestUrl().queryParameter("search_query"))) {
                out.add(r);
            }
        }
        return out;
    }

    static void waitForRows(MainActivity main, List<String> ids) {
        // All three conditions must hold: the adapter exists, the ids match in order, and the list
        // is shown rather than the error view.
        waitFor("the rows " + ids, 15000, () -> main.videoAdapter != null
                && ListsTest.ids(main).equals(ids) && main.resultList.getVisibility() == View.VISIBLE);
    }

    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Null means no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    /** Taps the row of the search box's open dropdown at the position, as a finger would. */
    static void pick(AutoCompleteTextView box, int position) {
        // The dropdown is a private platform field read by reflection, so this depends on the
        // field being named "mPopup".
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        // performItemClick goes through the list's click listener, the same path as a touch, so
        // the box fills in the text and runs its item handler.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void typedQueriesSearchTheResultsPageAndNoHitsEndInTheErrorView() {
        MainActivity main = launchMain();
        AutoCompleteTextView box = main.findViewById(R.id.etSearch);
        box.setText("Nora Fields");
        // The Done action starts the search as the keyboard's key would.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForRows(main, songs(22, 25));
        assertEquals("/results?search_query=Nora+Fields", searches("Nora Fields").get(0).getPath());
        assertTrue(MainActivity.isSearchActive);

        box.setText("Deniz");
        main.findViewById(R.id.btSearch).performClick();
        waitForRows(main, songs(13, 16));
        // Exactly one request means the first HTML stage found hits and no fallback ran.
        assertEquals(1, searches("Deniz").size());

        box.setText("zzqx");
        main.findViewById(R.id.btSearch).performClick();
        TextView error = main.findViewById(R.id.error_tv);
        // "zzqx" has no hits, so all four stages go out; running 500 ms more and recounting shows
        // none follows.
        waitFor("the four stages", 15000, () -> searches("zzqx").size() == 4);
        run(500);
        List<RecordedRequest> stages = searches("zzqx");
        assertEquals(4, stages.size());
        assertEquals(View.VISIBLE, error.getVisibility());
        for (int i = 0; i < 4; i++) {
            // The first two stages lack pbj and the last two carry pbj=1.
            assertEquals(i >= 2, "1".equals(stages.get(i).getRequestUrl().queryParameter("pbj")));
        }
        assertEquals(View.INVISIBLE, main.findViewById(R.id.waitProgress).getVisibility());
    }

    @Test
    public void aSharedLinkSearchesItsVideoIdFromTheSplashAndOnTheMainScreen() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Dinle: https://www.youtube.com/watch?v=lsong000007&t=5");
        Intent intent = startFromSplash(send);
        // Only the video id reaches the main screen; the "Dinle: " prefix and "&t=5" are dropped.
        assertEquals("lsong000007", intent.getStringExtra("toBeSearched"));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = screen.get();
        waitForRows(main, songs(7, 7));
        assertEquals(1, searches("lsong000007").size());
        // No "/app/cache/" request is made, so a start with a search key does not fetch the home
        // lists.
        assertTrue(LocalServers.requests("/app/cache/").isEmpty());

        // The main screen searches a shared link once when it resumes with a new one.
        main.setIntent(new Intent(send).putExtra(Intent.EXTRA_TEXT, "https://youtu.be/lsong000013?si=abc"));
        // Pausing and resuming makes the screen read the intent set above and search its id.
        screen.pause().resume();
        assertEquals("lsong000013", main.sharedVideoId);
        waitForRows(main, songs(13, 13));
        assertEquals(1, searches("lsong000013").size());

        // Coming back from an ad or another app leaves the list as it is.
        screen.pause().resume();
        run(500);
        assertEquals(1, searches("lsong000013").size());
    }

    @Test
    public void scrollingToTheEndAppendsTheContinuationPage() {
        MainActivity main = launchMain();
        AutoCompleteTextView box = main.findViewById(R.id.etSearch);
        box.setText("Blue Harbor");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The first page has ten rows; showing the last one, index 9, asks for the continuation.
        waitFor("the first page", 15000, () -> main.videoAdapter != null && ListsTest.ids(main).size() == 10);
        main.resultList.scrollToPosition(9);
        waitForRows(main, songs(1, 12));
        RecordedRequest next = searches("Blue Harbor").get(1);
        // The continuation request adds ctoken=next10 to the same key, and its rows are appended,
        // giving songs 1 to 12.
        assertEquals("/results?search_query=Blue+Harbor&ctoken=next10", next.getPath());
    }

    @Test
    public void typingAsksForSuggestionsAndPickingOneSearchesIt() {
        MainActivity main = launchMain();
        waitFor("the playlists", 10000, () -> main.listsModel != null);
        run(200);
        AutoCompleteTextView box = main.findViewById(R.id.etSearch);
        box.setText("Vel");
        waitFor("the suggestions", 10000, () -> box.getAdapter().getCount() == 2
                && "Velvet Orchard".equals(box.getAdapter().getItem(0)));
        assertEquals("Velvet Sky", box.getAdapter().getItem(1));
        // The suggestion request is sent with hl=en, ds=yt and output=firefox around the typed
        // text.
        assertEquals("/complete/search?hl=en&ds=yt&q=Vel&output=firefox",
                LocalServers.requests("/complete/search").get(0).getPath());

        // The tap and the short run open the dropdown and lay out its rows, so pick() has child
        // views to click.
        box.performClick();
        run(200);
        pick(box, 1);
        waitForRows(main, songs(20, 20));
        // Picking the second row puts its text in the box and searches it once.
        assertEquals("Velvet Sky", box.getText().toString());
        assertEquals(1, searches("Velvet Sky").size());
    }

    @Test
    public void backRestoresThePreviousQueryAndTwoQuickPressesExit() {
        MainActivity main = launchMain();
        // Records the home list before searching, to compare once back restores it.
        List<String> home = ListsTest.ids(main);
        AutoCompleteTextView box = main.findViewById(R.id.etSearch);
        box.setText("Nora");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForRows(main, songs(22, 25));

        main.onBackPressed();
        assertFalse(main.isFinishing());
        // Two cache requests mean the home lists were fetched again on back, once more than at
        // launch.
        waitFor("the home list again", 15000, () -> LocalServers.requests("/app/cache/").size() == 2
                && ListsTest.ids(main).size() == home.size());
        assertTrue(ListsTest.ids(main).containsAll(home));
        assertFalse(MainActivity.isSearchActive);
        // The first back stays on the screen and shows this exit hint.
        waitFor("the exit hint", 5000, () -> "Çıkış yapmak için 2 kere dokunun.".equals(snackbar(main)));

        main.onBackPressed();
        // Two quick presses finish the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
