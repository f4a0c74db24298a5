// Local stand-in for the app's backend, search page, suggestions, download handshake, conversion
// sites and media files, used by the start example and the tests: computes each reply from the
// catalogue, the request and the settable state in LocalServers.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

final class Replies extends Dispatcher {

    private static final int PAGE = 10;
    private static final Pattern FETCH = Pattern.compile("/([^/]+)/fetch");
    private static final Pattern FILE = Pattern.compile("(/[^/]+)?/f/([\\w-]+)\\.(mp3|mp4)");
    private static final Pattern THUMB = Pattern.compile("/t/([\\w-]+)\\.png");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Catalogue cat;

    Replies(Catalogue cat) {
        this.cat = cat;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        LocalServers.requests.add(request);
        HttpUrl u = request.getRequestUrl();
        String path = u.encodedPath();
        Matcher m;
        Integer status = LocalServers.broken.get(path);
        if (status != null) {
            return text("text/html; charset=utf-8", status == 200 ? "" : "<html><body>Error " + status + "</body></html>")
                    .setResponseCode(status);
        }
        switch (path) {
            case "/app/azgirislang.php": return json(LocalServers.config);
            case "/app/cache/youtubelistesi.js": return json(list(new ArrayList<>(cat.songs.values()), true));
            case "/app/songs/songs.js": return json(songs());
            case "/app/listeler.js": return json(playlists());
            case "/app/guncelleme/myt.js": return json(LocalServers.update);
            case "/app/girismesaj/myt.js": return json(LocalServers.entryMessage);
            case "/app/ilkindirmemesaji/myt.js": return json(LocalServers.downloadMessage);
            case "/app/iletisim/myt.js": return json(obj("url", LocalServers.url("/privacy.html")));
            case "/app/sendmailbk.js": return json(LocalServers.mail);
            case "/privacy.html": return text("text/html; charset=utf-8", "<html><body><h1>Gizlilik</h1>"
                    + "<p>Bu yerel sunucu yalnızca testler için istekleri kaydeder.</p></body></html>");
            case "/down": return json(LocalServers.handshake);
            case "/results": return search(u);
            case "/complete/search": return json(Arrays.asList(param(u, "q"), cat.suggest(param(u, "q"))));
            default: break;
        }
        if (path.startsWith("/app/atemmuz/")) {
            String slug = u.pathSegments().get(2);
            for (Map.Entry<String, List<Catalogue.Song>> e : cat.lists.entrySet()) {
                if (Catalogue.slug(e.getKey()).equals(slug)) {
                    return json(list(e.getValue(), false));
                }
            }
        } else if ((m = FETCH.matcher(path)).matches()) {
            return convert(m.group(1), u);
        } else if ((m = FILE.matcher(path)).matches() && cat.songs.containsKey(m.group(2))) {
            if (m.group(3).equals("mp3")) {
                return bytes(request, "audio/mpeg", Catalogue.MP3);
            }
            String spare = HttpUrl.get((String) LocalServers.handshake.get("site_mp4_yedek")).encodedPath();
            if (m.group(1) != null && (m.group(1) + "/").equals(spare) && u.queryParameter("dl") == null) {
                return json(obj("filesize", Catalogue.MP4.length, "ok", 1));
            }
            return bytes(request, "video/mp4", Catalogue.MP4);
        } else if ((m = THUMB.matcher(path)).matches()) {
            return bytes(request, "image/png", Catalogue.png(m.group(1)));
        }
        return new MockResponse().setResponseCode(404);
    }

    /** BaseResponse of the songs, with the catalogue's promo row on the home list. */
    private Map<String, Object> list(List<Catalogue.Song> songs, boolean home) {
        List<Object> items = new ArrayList<>();
        for (Catalogue.Song s : songs) {
            items.add(item(s.id, s.title, s.artist, s.iso));
        }
        if (home && cat.promo != null) {
            Map<String, Object> promo = item("promo", cat.promo[4], "", "PT0S");
            promo.put("type", cat.promo[1]);
            promo.put("url", cat.promo[2].contains(":") ? cat.promo[2] : LocalServers.url("/" + cat.promo[2]));
            promo.put("buttontext", cat.promo[3]);
            items.add(promo);
        }
        Map<String, Object> reply = obj("items", items, "nextPageToken", "", "result", "ok");
        reply.putAll(LocalServers.lists);
        return reply;
    }

    private Map<String, Object> item(String id, String title, String artist, String iso) {
        return obj("id", obj("videoId", id), "snippet", obj("title", title, "channelTitle", artist,
                "duration", iso, "thumbnails", obj("medium", obj("url", LocalServers.url("/t/" + id + ".png")))));
    }

    private List<Object> songs() {
        List<Object> out = new ArrayList<>();
        for (Catalogue.Song s : cat.songs.values()) {
            out.add(obj("title", s.title, "url", LocalServers.url("/f/" + s.id + ".mp3"),
                    "thumbnail", LocalServers.url("/t/" + s.id + ".png"), "duration", s.clock()));
        }
        return out;
    }

    private Map<String, Object> playlists() {
        List<Object> out = new ArrayList<>();
        for (String name : cat.lists.keySet()) {
            out.add(obj("name", name, "url", LocalServers.url("/app/atemmuz/" + Catalogue.slug(name))));
        }
        return obj("listeler", out);
    }

    /**
     * One page of matches: the JSON in an HTML comment with compactVideoRenderer, or with pbj=1
     * bare JSON with videoRenderer. A ctoken ("next" + offset) gives the continuationContents form.
     */
    private MockResponse search(HttpUrl u) {
        List<Catalogue.Song> hits = cat.search(param(u, "search_query"));
        String token = u.queryParameter("ctoken");
        int from = token == null || token.replaceAll("\\D", "").isEmpty() ? 0
                : Math.min(hits.size(), Integer.parseInt(token.replaceAll("\\D", "")));
        List<Catalogue.Song> page = hits.subList(from, Math.min(hits.size(), from + PAGE));
        boolean pbj = "1".equals(u.queryParameter("pbj"));
        if (LocalServers.failing.contains(pbj ? "pbj" : "html")) {
            return text("text/html; charset=utf-8", "Service Unavailable").setResponseCode(503);
        }
        List<Object> videos = new ArrayList<>();
        for (Catalogue.Song s : page) {
            videos.add(obj(pbj ? "videoRenderer" : "compactVideoRenderer", obj("videoId", s.id,
                    "title", runs(s.title), "lengthText", obj("simpleText", s.clock()), "longBylineText", runs(s.artist))));
        }
        Map<String, Object> section = obj("contents", videos);
        if (!page.isEmpty()) {
            section.put("continuations", Collections.singletonList(
                    obj("nextContinuationData", obj("continuation", "next" + (from + page.size())))));
        }
        Map<String, Object> data = pbj ? new LinkedHashMap<>() : obj("responseContext", obj());
        if (token == null) {
            data.put("contents", obj("sectionListRenderer", obj("contents",
                    Collections.singletonList(obj("itemSectionRenderer", section)))));
        } else {
            data.put("continuationContents", obj("itemSectionContinuation", section));
        }
        if (pbj) {
            return json(Arrays.asList(obj("page", "search"), obj("response", data)));
        }
        return text("text/html; charset=utf-8", "<!DOCTYPE html><html><body><!-- " + gson.toJson(data) + " --></body></html>");
    }

    /** The first request for a song answers not ready; later ones hand out its file URLs. */
    private MockResponse convert(String site, HttpUrl u) {
        String id = u.queryParameter("v");
        boolean fails = LocalServers.failing.contains(site);
        for (String f : LocalServers.failing) {
            fails |= ("&" + u.encodedQuery() + "&").contains("&" + f + "&");
        }
        if (fails || id == null || !cat.songs.containsKey(id)) {
            return json(obj("status", "error", "ready", false, "timeout", 1));
        }
        if (LocalServers.converted.add(id)) {
            return json(obj("status", "ok", "ready", false, "timeout", 1));
        }
        String file = "//localhost:" + LocalServers.port() + "/" + site + "/f/" + id;
        return json(obj("status", "ok", "ready", true, "timeout", 1, "url", file + ".mp3",
                "video_url", file + ".mp4?q=1"));
    }

    /** The bytes, or the part a "Range: bytes=a-b" header asks for. */
    private static MockResponse bytes(RecordedRequest request, String type, byte[] data) {
        MockResponse r = new MockResponse().setHeader("Content-Type", type).setHeader("Accept-Ranges", "bytes");
        if (LocalServers.filePause > 0) {
            r.throttleBody(1024, LocalServers.filePause, TimeUnit.MILLISECONDS);
        }
        // Only a single range written as bytes=a- or bytes=a-b is served. A suffix range such as
        // bytes=-500, or a list of ranges, does not match, so the whole file comes back with 200.
        // HTTP permits this, but a server with full range support would answer 206 with just the
        // asked part.
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(request.getHeader("Range")));
        int from = 0, to = data.length - 1;
        if (m.matches()) {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            if (from > to) {
                return r.setResponseCode(416).setHeader("Content-Range", "bytes */" + data.length);
            }
            r.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        return r.setBody(new Buffer().write(data, from, to - from + 1));
    }

    private static Map<String, Object> runs(String text) {
        return obj("runs", Collections.singletonList(obj("text", text)));
    }

    private static String param(HttpUrl u, String name) {
        String value = u.queryParameter(name);
        return value == null ? "" : value;
    }

    private MockResponse json(Object body) {
        return text("application/json; charset=utf-8", gson.toJson(body));
    }

    private static MockResponse text(String type, String body) {
        return new MockResponse().setHeader("Content-Type", type).setBody(body);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
