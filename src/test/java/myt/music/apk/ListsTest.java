/*
 * Checks what MainActivity lists in its RecyclerView in each mode, against the local server's
 * catalogue: the home list with its promo row, the songs list of the not-allowed mode, and the
 * playlists offered from the empty search box. The helpers read the adapter's MediaItem ids and
 * wait for a reload, judged by a new adapter object, an exact count of home-list requests and
 * bound rows. Failing replies are set through LocalServers.broken; tests wait for the request,
 * then a short while, to see how the failure is handled.
 */
package myt.music.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import localserver.LocalServers;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.adapters.VideoAdapter;
import myt.music.apk.models.MediaItem;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The home list, the songs list of the not-allowed mode and the curated playlists. */
public class ListsTest extends AppTest {

    /**
     * Path of the home list; the number of requests to it tells how many times the list has been
     * fetched.
     */
    private static final String HOME = "/app/cache/youtubelistesi.js";

    /**
     * Gathers the videoId of each MediaItem in adapter order, skipping row objects of other types.
     */
    static List<String> ids(MainActivity main) {
        List<String> ids = new ArrayList<>();
        for (Object item : main.videoAdapter.items) {
            if (item instanceof MediaItem) {
                ids.add(((MediaItem) item).videoId);
            }
        }
        return ids;
    }

    /**
     * Passes only when all three hold: the adapter was replaced, the home list was requested
     * exactly requests times in all, and rows are bound. Passing the current adapter as old keeps
     * the pre-reload list from satisfying it.
     */
    private static void waitForReload(MainActivity main, VideoAdapter old, int requests) {
        waitFor("the home list to reload", 15000, () -> main.videoAdapter != old
                && LocalServers.requests(HOME).size() == requests && main.resultList.getChildCount() > 0);
    }

    /**
     * Index 3 must be the promo, with type "1", and the loop requires it to be the only item with
     * a non-null type; the cast also fails if any item is not a MediaItem.
     */
    private static void assertPromoAtIndex3(MainActivity main) {
        MediaItem promo = (MediaItem) main.videoAdapter.items.get(3);
        assertEquals("Gizlilik ve kullanım", promo.title);
        assertEquals("1", promo.type);
        for (int i = 0; i < main.videoAdapter.items.size(); i++) {
            assertEquals(i == 3, ((MediaItem) main.videoAdapter.items.get(i)).type != null);
        }
    }

    @Test
    public void homeListShowsThePromoAtIndex3AndTheTitleAndSwipeReloadIt() {
        MainActivity main = launchMain();
        assertEquals(1, LocalServers.requests(HOME).size());
        // 26 rows in all, one of which is the promo checked below.
        assertEquals(26, main.videoAdapter.items.size());
        assertTrue(ids(main).containsAll(Arrays.asList("lsong000001", "lsong000025")));
        assertPromoAtIndex3(main);
        View promoRow = main.resultList.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.VISIBLE, promoRow.findViewById(R.id.tv_Forward).getVisibility());
        assertEquals("Aç", ((TextView) promoRow.findViewById(R.id.tv_ForwardText)).getText().toString());

        // The title button reloads the list: the second home request, with a new adapter.
        main.findViewById(R.id.titlebutton).performClick();
        waitForReload(main, main.videoAdapter, 2);
        assertPromoAtIndex3(main);

        // A pull-to-refresh makes the third request, and the promo keeps its place.
        main.onRefresh(); // what the SwipeRefreshLayout calls on a pull
        waitForReload(main, main.videoAdapter, 3);
        assertPromoAtIndex3(main);
        // Reloading must not leave the static search flag set.
        assertFalse(MainActivity.isSearchActive);
    }

    @Test
    public void notAllowedModeListsTheSongsAndHidesTheSearchBar() {
        // Same setup as the drawer test: policy stored as agreed and country 0 select the
        // not-allowed mode.
        app().getSharedPreferences(app().getString(R.string.app_name), 0).edit()
                .putBoolean("hasNotAgreedPrivacyPolicy", false).commit();
        LocalServers.config.put("country", "0");
        MainActivity main = launchMain();

        assertFalse(MainActivity.isAllowed);
        assertEquals(1, LocalServers.requests("/app/songs/songs.js").size());
        // In this mode the home list is never fetched; the songs list replaces it.
        assertTrue(LocalServers.requests(HOME).isEmpty());
        List<String> ids = ids(main);
        assertEquals(25, ids.size());
        // Here the ids are the MP3 addresses on the local server, not catalogue ids.
        assertEquals(LocalServers.url("/f/lsong000001.mp3"), ids.get(0));
        assertEquals(LocalServers.url("/f/lsong000025.mp3"), ids.get(24));
        assertEquals(View.GONE, main.findViewById(R.id.search_layout).getVisibility());
        // A title button that cannot be clicked cannot trigger the home reload checked in the
        // first test.
        assertFalse(main.findViewById(R.id.titlebutton).isClickable());
    }

    @Test
    public void anUnreadableSongsListIsAskedForAgainAfterAWait() {
        app().getSharedPreferences(app().getString(R.string.app_name), 0).edit()
                .putBoolean("hasNotAgreedPrivacyPolicy", false).commit();
        LocalServers.config.put("country", "0");
        LocalServers.broken.put("/app/songs/songs.js", 500);
        // Built by Robolectric from the intent startFromSplash makes, so the list arrival is
        // waited for below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startFromSplash(new Intent(Intent.ACTION_MAIN))).setup().get();
        waitFor("the songs request", 10000, () -> !LocalServers.requests("/app/songs/songs.js").isEmpty());
        // After a second there is still one request: a failed read is not asked again at once.
        run(1000);
        assertEquals(1, LocalServers.requests("/app/songs/songs.js").size());
        LocalServers.broken.clear();
        // Once the failure is cleared the rows appear, so a later request was made and read.
        waitFor("the songs", 10000, () -> main.videoAdapter != null && main.resultList.getChildCount() > 0);
    }

    @Test
    public void anUnreadablePlaylistsReplyLeavesNoPlaylists() {
        LocalServers.broken.put("/app/listeler.js", 500);
        MainActivity main = launchMain();
        waitFor("the playlists request", 10000, () -> !LocalServers.requests("/app/listeler.js").isEmpty());
        run(500);
        // After the failed reply the playlists model stays null.
        assertNull(main.listsModel);
    }

    @Test
    public void tappingTheEmptySearchBoxListsThePlaylistsAndPickingOneLoadsIt() {
        MainActivity main = launchMain();
        // The empty-box popup lists the playlists, so listsModel must be loaded before the click.
        waitFor("the playlists", 10000, () -> main.listsModel != null);
        run(200);
        AutoCompleteTextView box = main.findViewById(R.id.etSearch);
        box.performClick();
        run(200);
        assertTrue(box.isPopupShowing());
        // Three popup entries; entry 1 is shown padded with three spaces.
        assertEquals(3, box.getAdapter().getCount());
        assertEquals("   Chill", box.getAdapter().getItem(1));

        // The popup's ListView is reached through AutoCompleteTextView's private mPopup field.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        // Clicking entry 1 picks the Chill playlist.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        String url = LocalServers.url("/app/atemmuz/chill");
        waitFor("the playlist's rows", 15000, () -> main.videoAdapter.items.size() == 5);
        List<RecordedRequest> posts = LocalServers.requests("/app/atemmuz/");
        // Exactly one POST, to the playlist's own address, whose JSON body carries an empty
        // searchKey.
        assertEquals(1, posts.size());
        assertEquals("POST", posts.get(0).getMethod());
        assertEquals(url, posts.get(0).getRequestUrl().toString());
        assertTrue(LocalServers.body(posts.get(0)).contains("\"searchKey\":\"\""));
        assertEquals(new HashSet<>(Arrays.asList("lsong000004", "lsong000009", "lsong000019", "lsong000022",
                "lsong000025")), new HashSet<>(ids(main)));
        // The playlist address is kept as the last search filter, and the box text stays empty.
        assertEquals(url, MainActivity.lastSearchFilter);
        assertEquals("", box.getText().toString());
        assertNotNull(main.resultList.findViewHolderForAdapterPosition(0));
    }
}
