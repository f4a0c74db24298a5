// Local stand-in for the app's backend, search page, suggestions, download handshake, conversion
// sites, media files and mail server, used by the start example and the tests. One HTTPS server
// (MockWebServer with a certificate for "localhost") answers every host's paths from the
// catalogue; GreenMail receives the contact form's mail over SMTP with AUTH.
package localserver;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.HttpsURLConnection;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class LocalServers {

    /** Reply of azgirislang.php; tests may change any value, e.g. put("country", "0"). */
    public static final Map<String, Object> config = new ConcurrentHashMap<>();
    /** Reply of the download handshake (Hashler) at downUrl. */
    public static final Map<String, Object> handshake = new ConcurrentHashMap<>();
    /** guncelleme/myt.js; "zorunlular" and "iptaledilebilirler" hold String[]. */
    public static final Map<String, Object> update = new ConcurrentHashMap<>();
    /** girismesaj/myt.js and ilkindirmemesaji/myt.js; put("active", "1") shows them. */
    public static final Map<String, Object> entryMessage = new ConcurrentHashMap<>();
    public static final Map<String, Object> downloadMessage = new ConcurrentHashMap<>();
    /** Fields added to the home list and playlist replies ("bannergoster"). */
    public static final Map<String, Object> lists = new ConcurrentHashMap<>();
    /** sendmailbk.js. */
    public static final Map<String, Object> mail = new ConcurrentHashMap<>();
    /**
     * Conversion sites ("a", "b") or hashes ("k=1", "k=2") that answer status "error"; "html" or
     * "pbj" make that form of the search page answer 503.
     */
    public static final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** Paths (e.g. "/app/sendmailbk.js") that answer this status with an HTML error page; 200 answers an empty body. */
    public static final Map<String, Integer> broken = new ConcurrentHashMap<>();
    /** Milliseconds the server waits after each KB of a served file (0: none), to watch or cancel a download. */
    public static volatile long filePause;
    /** Every request received, oldest first. */
    public static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    static final Set<String> converted = ConcurrentHashMap.newKeySet();
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static HandshakeCertificates serverCertificates;
    private static MockWebServer web;
    private static GreenMail smtp;

    private LocalServers() {
    }

    /** Starts both servers once per class loader (later calls reuse them) and sets trust. */
    public static synchronized void start() {
        if (web != null) {
            return;
        }
        try {
            trust();
            web = new MockWebServer();
            web.useHttps(serverCertificates.sslSocketFactory(), false);
            web.setProtocolNegotiationEnabled(false);
            web.setDispatcher(new Replies(Catalogue.load()));
            web.start(InetAddress.getByName("localhost"), 0);
            smtp = new GreenMail(ServerSetup.SMTP.createCopy("localhost").dynamicPort());
            smtp.setUser("sender@localhost", "sender@localhost", "senderpass");
            smtp.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        reset();
    }

    /**
     * Trusts the server's certificate: writes it to a PKCS12 trust store named by
     * javax.net.ssl.trustStore (OkHttp) and sets the default socket factory of HttpsURLConnection
     * (Mp3Task, ExoPlayer). The certificate is made once per JVM; a later class loader (another
     * Robolectric sandbox) reloads it from the store. Call it before any TLS use.
     */
    public static synchronized void trust() throws Exception {
        if (serverCertificates != null) {
            return;
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("localserver.keystore");
        HeldCertificate held;
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                store.load(in, PASSWORD);
            }
            X509Certificate certificate = (X509Certificate) store.getCertificate("server");
            held = new HeldCertificate(new KeyPair(certificate.getPublicKey(),
                    (PrivateKey) store.getKey("server", PASSWORD)), certificate);
        } else {
            held = new HeldCertificate.Builder().commonName("localhost")
                    .addSubjectAlternativeName("localhost").build();
            store.load(null, PASSWORD);
            store.setKeyEntry("server", held.keyPair().getPrivate(), PASSWORD,
                    new Certificate[] {held.certificate()});
            store.setCertificateEntry("localhost", held.certificate());
            File file = File.createTempFile("localserver", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, PASSWORD);
            }
            path = file.getPath();
            System.setProperty("localserver.keystore", path);
        }
        System.setProperty("javax.net.ssl.trustStore", path);
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        serverCertificates = new HandshakeCertificates.Builder().heldCertificate(held).build();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(held.certificate()).build().sslSocketFactory());
    }

    /** Restores every reply to its default and forgets requests, conversions and mail. */
    public static synchronized void reset() {
        if (web == null) {
            start();
            return;
        }
        requests.clear();
        failing.clear();
        broken.clear();
        filePause = 0;
        converted.clear();
        fill(config, "country", "TR", "language", "tr", "countryName", "Türkiye",
                "yonlendirilenUygulama", "", "odullu", "-", "indirme_gecisi", "-", "native_1", "-",
                "native_2", "-", "acilis_gecisi", "-", "banner", "-", "ads", "2", "riskli", "0",
                "downUrl", url("/down"), "searchUrl", searchUrl(), "mp3player", "mp3.calar.player",
                "mp3playerimage", "-", "zamankontrol", "" + System.currentTimeMillis() / 1000,
                "realIP", "localhost", "aramacachesil", "0", "benzercachesil", "0",
                "birpassbk1", "0", "arabulpasskoy", "0", "fbiprepass2", "0");
        fill(handshake, "site", url("/a/"), "site_yedek", url("/b/"), "site_mp4", url("/a/"),
                "site_mp4_yedek", url("/b/"), "hash", "k=1", "hash_yedek", "k=2", "mp4_acik", "1");
        fill(update, "zorunlular", new String[0], "iptaledilebilirler", new String[0],
                "packageName", "myt.music.apk", "title", "Yeni sürüm", "urltext", "Güncelle",
                "description", "Uygulamanın yeni sürümü hazır.",
                "description_pro", "Uygulamanın yeni sürümü hazır.");
        fill(entryMessage, "active", "0", "id", "1", "type", "1", "title", "Duyuru",
                "text", "Yerel sunucudan bir duyuru.", "urltext", "Gizlilik", "url", url("/privacy.html"),
                "leftbutton", "Kapat", "rightbutton", "Aç", "imageUrl", "-");
        fill(downloadMessage, "active", "0", "id", "1", "type", "4", "title", "İlk indirme",
                "text", "İlk indirmeniz tamamlandı.", "urltext", "-", "url", "-",
                "leftbutton", "Kapat", "rightbutton", "Tamam", "imageUrl", "-");
        fill(lists, "bannergoster", "0");
        fill(mail, "host", "localhost", "port", "" + smtp.getSmtp().getPort(),
                "sender", "sender@localhost", "senderpass", "senderpass", "receiver", "receiver@localhost");
        try {
            smtp.purgeEmailFromAllMailboxes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** https://localhost:port + path, e.g. url("/down"). */
    public static String url(String path) {
        return "https://localhost:" + web.getPort() + path;
    }

    /** Value for Constants.BACKEND_URL. */
    public static String backendUrl() {
        return url("/app/");
    }

    /** Value for Constants.SEARCH_URL. */
    public static String searchUrl() {
        return url("/results");
    }

    /** Value for Constants.SUGGEST_URL. */
    public static String suggestUrl() {
        return url("/complete/search");
    }

    public static int port() {
        return web.getPort();
    }

    public static int smtpPort() {
        return smtp.getSmtp().getPort();
    }

    /** Requests whose path (with query) starts with the prefix, e.g. "/app/azgirislang.php". */
    public static List<RecordedRequest> requests(String pathPrefix) {
        List<RecordedRequest> out = new ArrayList<>();
        for (RecordedRequest r : requests) {
            if (r.getPath().startsWith(pathPrefix)) {
                out.add(r);
            }
        }
        return out;
    }

    /** A request's body as text; it can be read any number of times. */
    public static String body(RecordedRequest request) {
        return request.getBody().clone().readUtf8();
    }

    /** The mails received over SMTP, oldest first. */
    public static MimeMessage[] mails() {
        return smtp.getReceivedMessages();
    }

    private static void fill(Map<String, Object> map, Object... keysAndValues) {
        map.clear();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
    }
}
