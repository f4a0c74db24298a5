/*
 * Checks MainActivity's search helpers directly, plus the retry order of a live search against
 * LocalServers. Hand-built page strings go through parseSearchResponse, and rows() flattens the
 * parsed items into "id title channel duration" strings for comparison. Durations go from page
 * text to ISO, to milliseconds, then to clock text. moved() builds item lists from letter and
 * digit names to watch the promo swap. The network tests read LocalServers' recorded requests and
 * its failing set. They point Constants.SEARCH_URL at a closed port, then set it back.
 */
package myt.music.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import localserver.LocalServers;
import myt.music.apk.activities.MainActivity;
import myt.music.apk.constants.Constants;
import myt.music.apk.models.BaseResponse;
import myt.music.apk.models.VideoItem;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules that search rests on: reading the results page, durations, key normalisation, shared links, retry stages, the promo slot. */
public class SearchRulesTest extends AppTest {

    /** A result in the page's JSON; a null argument leaves that field out. */
    private static String video(String renderer, String id, String title, String length, String byline) {
        // Single quotes keep the template readable, and the final replace turns every one into a
        // double quote, so a title or byline passed in must not contain one. The length argument
        // is inserted raw and must already be a JSON value, such as {"simpleText":"3:58"}.
        return ("{'" + renderer + "':{" + (id == null ? "" : "'videoId':'" + id + "',")
                + "'title':{'runs':[{'text':'" + title + "'}]},'lengthText':" + length
                + (byline == null ? "" : ",'longBylineText':{'runs':[{'text':'" + byline + "'}]}") + "}}").replace('\'', '"');
    }

    /**
     * An empty token still yields a continuations entry, just with an empty continuation string.
     */
    private static String section(String token, String... videos) {
        return "{\"contents\":[" + String.join(",", videos) + "],\"continuations\":[{\"nextContinuationData\":"
                + "{\"continuation\":\"" + token + "\"}}]}";
    }

    private static List<String> rows(BaseResponse parsed) {
        List<String> out = new ArrayList<>();
        for (VideoItem v : parsed.items) {
            // The duration column is the ISO form the parser stores, e.g. "PT3M58S" for a page
            // text of "3:58".
            out.add(v.id.videoId + " " + v.snippet.title + " " + v.snippet.channelTitle + " " + v.snippet.duration);
        }
        return out;
    }

    @Test
    public void parseSearchResponseReadsTheHtmlJsonAndContinuationForms() {
        // get() without setup() leaves onCreate unrun; only the parsing and formatting methods are
        // used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        String simple = "{\"simpleText\":\"3:58\"}";
        // The JSON hides inside an HTML comment after a script, and a stray "--" follows the
        // comment's end. Of the six entries, one uses simpleText and one uses runs for its length.
        // The others have no byline, no id, an empty id, or are a non-video shelf. The second
        // section carries an empty token.
        String html = "<html><script>var a = 1;</script><!-- {\"responseContext\":{},\"contents\":{\"sectionListRenderer\":"
                + "{\"contents\":[{\"itemSectionRenderer\":" + section("TOKEN1",
                        video("compactVideoRenderer", "v1", "One", simple, "A"),
                        video("compactVideoRenderer", "v2", "Two", "{\"runs\":[{\"text\":\"1:02:03\"}]}", "B"),
                        video("compactVideoRenderer", "v3", "No byline", simple, null),
                        video("compactVideoRenderer", null, "No id", simple, "C"),
                        video("compactVideoRenderer", "", "Empty id", simple, "C"),
                        "{\"shelfRenderer\":{}}")
                + "},{\"itemSectionRenderer\":" + section("") + "}]}}} --><p>-- end</p></html>";
        BaseResponse parsed = main.parseSearchResponse(html, true);
        // Only v1 and v2 survive, so rows lacking a byline or a non-empty id, and the shelf, are
        // dropped. "1:02:03" becomes "PT1H02M03S".
        assertEquals(Arrays.asList("v1 One A PT3M58S", "v2 Two B PT1H02M03S"), rows(parsed));
        // The thumbnail URL is built from the video id with the mqdefault image.
        assertEquals("https://i.ytimg.com/vi/v1/mqdefault.jpg", parsed.items.get(0).snippet.thumbnails.medium.url);
        // TOKEN1 is kept although the second section's token came later, so an empty token does
        // not overwrite a set one.
        assertEquals("TOKEN1", main.nextPageToken);

        // This is the JSON page form: an array whose response nests the sections under
        // twoColumnSearchResultsRenderer, read with false and using videoRenderer entries.
        String json = "[{\"page\":\"search\"},{\"response\":{\"contents\":{\"twoColumnSearchResultsRenderer\":"
                + "{\"primaryContents\":{\"sectionListRenderer\":{\"contents\":[{\"itemSectionRenderer\":"
                + section("TOKEN2", video("videoRenderer", "v4", "Four", simple, "D")) + "}],\"hideBottomSeparator\":true}}}}}}]";
        assertEquals(Arrays.asList("v4 Four D PT3M58S"), rows(main.parseSearchResponse(json, false)));
        assertEquals("TOKEN2", main.nextPageToken);

        // This is the continuation form, where items sit under
        // continuationContents.itemSectionContinuation instead of a section list.
        String next = "[{\"response\":{\"continuationContents\":{\"itemSectionContinuation\":"
                + section("TOKEN3", video("videoRenderer", "v5", "Five", simple, "E")) + "}}}]";
        assertEquals(Arrays.asList("v5 Five E PT3M58S"), rows(main.parseSearchResponse(next, false)));
        assertEquals("TOKEN3", main.nextPageToken);

        String htmlNext = "<html><!-- {\"responseContext\":{},\"continuationContents\":{\"itemSectionContinuation\":"
                + section("", video("compactVideoRenderer", "v6", "Six", simple, "F")) + "}} --></html>";
        assertEquals(Arrays.asList("v6 Six F PT3M58S"), rows(main.parseSearchResponse(htmlNext, true)));
        // The HTML continuation's empty token leaves TOKEN3 from the previous parse in place.
        assertEquals("TOKEN3", main.nextPageToken);
    }

    @Test
    public void durationsConvertBetweenPageTextIsoAndTheRowsClock() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        assertEquals("PT3M58S", main.formatIsoDuration("3:58"));
        // Hour-form text keeps its two-digit fields: "1:02:03" becomes PT1H02M03S, and a lone "58"
        // is read as seconds.
        assertEquals("PT1H02M03S", main.formatIsoDuration("1:02:03"));
        assertEquals("PT58S", main.formatIsoDuration("58"));
        // 3 min 58 s is 238 s, which is 238000 ms; 1 h 2 min 3 s is 3723 s.
        assertEquals(238000, MainActivity.parseDurationMillis("PT3M58S"));
        assertEquals(3723000, MainActivity.parseDurationMillis("PT1H02M03S"));
        // Missing parts count as zero: PT2H is 2 × 3600 s.
        assertEquals(7200000, MainActivity.parseDurationMillis("PT2H"));
        assertEquals(45000, MainActivity.parseDurationMillis("PT45S"));
        assertEquals(0, MainActivity.parseDurationMillis("PT0S"));
        // The clock always shows H:MM:SS with the hour unpadded. 9999 ms is truncated to 9 s, not
        // rounded up.
        assertEquals("0:03:58", main.formatDuration(238000));
        assertEquals("1:02:03", main.formatDuration(3723000));
        assertEquals("0:00:09", main.formatDuration(9999));
    }

    @Test
    public void moveAdPlaceholderToIndex3SwapsOnlyTheFirstTypedItemIntoSlot3() {
        // Only the first typed item moves, and it swaps with whatever sits at index 3. P at 0
        // swaps with "3". P at 7 swaps with "3". P at 1 swaps with "3" while Q stays put. Without
        // a typed item the list is unchanged.
        assertEquals("3 1 2 P 0", moved("P 1 2 3 0"));
        assertEquals("0 1 2 P 4 5 6 3", moved("0 1 2 3 4 5 6 P"));
        assertEquals("0 3 2 P 4 Q", moved("0 P 2 3 4 Q"));
        assertEquals("0 1 2 3 4", moved("0 1 2 3 4"));
    }

    /** Items named by letters have a type (promo rows), digits none. */
    private static String moved(String names) {
        ArrayList<VideoItem> items = new ArrayList<>();
        for (String name : names.split(" ")) {
            VideoItem item = new VideoItem();
            // The name goes into url only so the order can be read back afterwards.
            item.url = name;
            item.type = Character.isLetter(name.charAt(0)) ? "1" : null;
            items.add(item);
        }
        MainActivity.moveAdPlaceholderToIndex3(items);
        StringBuilder out = new StringBuilder();
        for (VideoItem item : items) {
            out.append(out.length() == 0 ? "" : " ").append(item.url);
        }
        return out.toString();
    }

    /** Waits for the results-page request whose query is exactly this one (as OkHttp encodes it). */
    private static RecordedRequest searched(String query) {
        // Passing the query through HttpUrl percent-encodes it as OkHttp did for the app's
        // request. Letters such as "ş" are encoded identically, so exact string comparison works.
        String encoded = HttpUrl.get(LocalServers.searchUrl() + "?" + query).encodedQuery();
        // The one-element array lets the lambda hand the matched request out.
        RecordedRequest[] found = new RecordedRequest[1];
        waitFor("a search for " + query, 10000, () -> {
            for (RecordedRequest r : LocalServers.requests("/results?")) {
                if (encoded.equals(r.getRequestUrl().encodedQuery())) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void searchKeysAreNormalisedAndSharedTextYieldsTheVideoId() {
        MainActivity main = launchMain();
        MainActivity.isSearchActive = true;
        // "!" is dropped, the letters are kept, and the space becomes "+".
        main.search("Kış Güneşi!", "");
        searched("search_query=Kış+Güneşi");
        // "&" and ";" are removed, leaving two spaces ("++"), and the trailing space is gone.
        main.search("Salt & Stone; ", "");
        searched("search_query=Salt++Stone");
        main.search("http://a.example/watch?v=x", "");
        searched("search_query=http://a.example/watch?v=x");
        // An empty key still produces a request, found here in its pbj=1 form.
        main.search("", "");
        searched("search_query=&pbj=1");

        // Each pair is the shared text and the id expected from it. A link whose host and
        // parameter name both differ yields "".
        String[][] shared = {
                {"https://www.youtube.com/watch?v=lsong000002&list=x", "lsong000002"},
                {"https://example.com/watch?x=lsong000008", ""},
                {"Listen\nhttps://youtu.be/lsong000003\nnow", "lsong000003"},
                {"https://www.youtube.com/embed/lsong000004#t", "lsong000004"},
                {"https://m.youtube.com/watch?feature=player_embedded&v=lsong000005", "lsong000005"},
                {"http://www.youtube.com/v/lsong000006?version=3", "lsong000006"},
        };
        for (String[] c : shared) {
            main.handleSharedText(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, c[0]));
            // The shared text doubles as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], main.sharedVideoId);
        }
        // Handling shared text also starts a search for the id found, here the one taken from a
        // link between other lines.
        searched("search_query=lsong000003");
        main.handleSharedText(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, "no text"));
        // An intent without EXTRA_TEXT resets the id to "".
        assertEquals("", main.sharedVideoId);
    }

    @Test
    public void failedStagesFallBackFromTheHtmlToTheJsonPageAndEndInTheErrorView() throws Exception {
        MainActivity main = launchMain();
        View error = main.findViewById(R.id.error_tv);
        MainActivity.isSearchActive = true;
        // With the HTML form failing, the first two stages fetch the plain path. The third adds
        // pbj=1 and the client-name header, and it succeeds, so the error view stays hidden.
        LocalServers.failing.add("html");
        main.search("Winter", "");
        SearchTest.waitForRows(main, Arrays.asList("lsong000024"));
        List<RecordedRequest> stages = SearchTest.searches("Winter");
        assertEquals(3, stages.size());
        assertEquals("/results?search_query=Winter", stages.get(0).getPath());
        assertEquals("/results?search_query=Winter", stages.get(1).getPath());
        assertEquals("/results?search_query=Winter&pbj=1", stages.get(2).getPath());
        assertEquals("1", stages.get(2).getHeader("x-youtube-client-name"));
        assertEquals(View.INVISIBLE, error.getVisibility());

        // Binding port 0 and closing the socket gives a port with nothing listening, so every
        // connection is refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Constants.SEARCH_URL = "https://localhost:" + closed + "/results";
        main.search("Winter", "");
        // Four refused stages end in the error view with the progress spinner hidden.
        waitFor("the error view after four refused connections", 15000, () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.waitProgress).getVisibility());

        Constants.SEARCH_URL = LocalServers.searchUrl();
        // html is still in the set, so adding pbj makes both forms fail.
        LocalServers.failing.add("pbj");
        main.search("Letters", "");
        waitFor("four stages", 15000, () -> SearchTest.searches("Letters").size() == 4);
        // Running on and recounting proves no fifth stage follows the fourth.
        run(500);
        assertEquals(4, SearchTest.searches("Letters").size());
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
