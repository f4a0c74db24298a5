// Local stand-in for the app's backend, search page, suggestions, conversion sites and media
// files, used by the start example and the tests: the catalogue they serve (catalogue.tsv), its
// search, and the media bytes (silent MP3 frames, a shipped tiny MP4, solid-colour PNGs).
package localserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Catalogue {

    static final class Song {
        final String id, title, artist, iso;

        Song(String id, String title, String artist, String iso) {
            this.id = id;
            this.title = title;
            this.artist = artist;
            this.iso = iso;
        }

        /** The ISO duration as the results page shows it, e.g. PT3M58S gives "3:58". */
        String clock() {
            Matcher m = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(iso);
            m.matches();
            int h = num(m.group(1)), min = num(m.group(2)), s = num(m.group(3));
            return h > 0 ? String.format("%d:%02d:%02d", h, min, s) : String.format("%d:%02d", min, s);
        }

        private static int num(String s) {
            return s == null ? 0 : Integer.parseInt(s);
        }
    }

    final Map<String, Song> songs = new LinkedHashMap<>();
    final Map<String, List<Song>> lists = new LinkedHashMap<>();
    String[] promo;

    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: 100 silent frames of 417 bytes, 2.6 s. */
    static final byte[] MP3 = new byte[100 * 417];
    static {
        for (int i = 0; i < MP3.length; i += 417) {
            MP3[i] = (byte) 0xFF;
            MP3[i + 1] = (byte) 0xFB;
            MP3[i + 2] = (byte) 0x90;
        }
    }
    /** A 1 s, 16x16 H.264 clip with silent AAC, made once with ffmpeg. */
    static final byte[] MP4 = resource("clip.mp4");

    static Catalogue load() {
        Catalogue c = new Catalogue();
        for (String line : new String(resource("catalogue.tsv"), StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.split("\t");
            if (f[0].equals("song")) {
                c.songs.put(f[1], new Song(f[1], f[2], f[3], f[4]));
            } else if (f[0].equals("list")) {
                List<Song> list = new ArrayList<>();
                for (String id : f[2].split(",")) {
                    list.add(c.songs.get(id));
                }
                c.lists.put(f[1], list);
            } else if (f[0].equals("promo")) {
                c.promo = f;
            }
        }
        return c;
    }

    /** Songs whose id, title or artist holds every word of the query, ignoring case. */
    List<Song> search(String query) {
        List<Song> hits = new ArrayList<>();
        String[] words = lower(query.replace('+', ' ')).trim().split("\\s+");
        if (words[0].isEmpty()) {
            return hits;
        }
        for (Song s : songs.values()) {
            String text = lower(s.id + " " + s.title + " " + s.artist);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                hits.add(s);
            }
        }
        return hits;
    }

    /** Titles and artists that start with the prefix, ignoring case. */
    List<String> suggest(String prefix) {
        Set<String> out = new LinkedHashSet<>();
        for (Song s : songs.values()) {
            for (String t : new String[] {s.title, s.artist}) {
                if (out.size() < 10 && lower(t).startsWith(lower(prefix))) {
                    out.add(t);
                }
            }
        }
        return new ArrayList<>(out);
    }

    /** The list name as it appears in its url, e.g. "Top Hits" gives "top-hits". */
    static String slug(String name) {
        return lower(name).replaceAll("[^\\p{L}\\p{N}]+", "-");
    }

    /** A 16x16 PNG in one colour taken from the key. */
    static byte[] png(String key) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            img.setRGB(i % 16, i / 16, key.hashCode() | 0x404040);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static byte[] resource(String name) {
        try (InputStream in = Catalogue.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
