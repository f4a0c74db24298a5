package myt.music.apk.helpers;

import android.os.Build;
import android.util.Log;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

/**
 * Creates pre-configured {@link OkHttpClient} instances, with a fixed
 * TLS configuration on devices below API 22.
 */
public class HttpClientFactory {

    /**
     * Below API 22, limits connections to TLS 1.2, 1.1 and 1.0 with a fixed
     * list of cipher suites.
     */
    public static OkHttpClient.Builder applyTlsCompat(OkHttpClient.Builder builder) {
        // Only affects devices below API 22, that is, Lollipop MR1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                builder.connectionSpecs(
                        Collections.singletonList(
                                new ConnectionSpec.Builder(ConnectionSpec.c)
                                        .tlsVersions(
                                                TlsVersion.TLS_1_2,
                                                TlsVersion.TLS_1_1,
                                                TlsVersion.TLS_1_0)
                                        .cipherSuites(
                                                CipherSuite.aX,
                                                CipherSuite.bb,
                                                CipherSuite.ai,
                                                CipherSuite.az,
                                                CipherSuite.ay,
                                                CipherSuite.aI,
                                                CipherSuite.aJ,
                                                CipherSuite.aw,
                                                CipherSuite.aG,
                                                CipherSuite.G,
                                                CipherSuite.F,
                                                CipherSuite.K)
                                        .build()));
            } catch (Exception e) {
                // If the setup fails, the error is logged and the builder is returned with its
                // default connection specs.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e);
            }
        }
        return builder;
    }

    /**
     * Creates a new {@link OkHttpClient} with 15-second timeouts and no cache.
     */
    public static OkHttpClient createClient() {
        // The three 15-second values set the connect, read and write timeouts.
        return applyTlsCompat(
                new OkHttpClient.Builder()
                        .b(true)
                        .a(true)
                        .c(true)
                        .cache(null)
                        .a(15, TimeUnit.SECONDS)
                        .c(15, TimeUnit.SECONDS)
                        .b(15, TimeUnit.SECONDS))
                .build();
    }

    /**
     * Creates a new {@link OkHttpClient} with shorter timeouts (5 and 10 seconds) and no cache.
     */
    public static OkHttpClient createShortTimeoutClient() {
        // Same as createClient, but with 5-second and 10-second timeouts and the c(...) option
        // off.
        return applyTlsCompat(
                new OkHttpClient.Builder()
                        .b(true)
                        .a(true)
                        .c(false)
                        .cache(null)
                        .a(5, TimeUnit.SECONDS)
                        .c(10, TimeUnit.SECONDS)
                        .b(10, TimeUnit.SECONDS))
                .build();
    }
}
