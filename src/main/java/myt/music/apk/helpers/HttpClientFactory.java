/*
 * Builds OkHttp clients in two timeout profiles, both following redirects and using no response
 * cache. Each factory method configures a fresh builder and passes it through applyTlsCompat
 * before build(), so on older devices the restricted TLS connection spec is layered onto those
 * same settings. Nothing is shared or cached between calls, and each call returns a new client.
 */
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
        // LOLLIPOP_MR1 is API 22, so only devices on API 21 or lower take this branch; on newer
        // devices the builder comes back unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                // The spec starts from MODERN_TLS and then replaces its protocol versions and
                // cipher suites. Because it is the only spec in the list, OkHttp's default
                // cleartext spec is dropped, so clients built from this builder on those devices
                // refuse plain http URLs.
                builder.connectionSpecs(
                        Collections.singletonList(
                                new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                        .tlsVersions(
                                                TlsVersion.TLS_1_2,
                                                TlsVersion.TLS_1_1,
                                                TlsVersion.TLS_1_0)
                                        .cipherSuites(
                                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                                                CipherSuite.TLS_ECDHE_ECDSA_WITH_RC4_128_SHA,
                                                CipherSuite.TLS_ECDHE_RSA_WITH_RC4_128_SHA,
                                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                                                CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                                                CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA)
                                        .build()));
            } catch (Exception e) {
                // A failure is only logged, and the builder is still returned, so client creation
                // goes on with whatever connection specs the builder already had.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e);
            }
        }
        return builder;
    }

    /**
     * Creates a new {@link OkHttpClient} with 15-second timeouts and no cache.
     */
    public static OkHttpClient createClient() {
        // Retry on connection failure is on here, so OkHttp may repeat a request after a
        // connection problem without the caller seeing it.
        return applyTlsCompat(
                new OkHttpClient.Builder()
                        .followRedirects(true)
                        .followSslRedirects(true)
                        .retryOnConnectionFailure(true)
                        .cache(null)
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS))
                .build();
    }

    /**
     * Creates a new {@link OkHttpClient} with shorter timeouts (5 and 10 seconds) and no cache.
     */
    public static OkHttpClient createShortTimeoutClient() {
        // Same as createClient, but with 5-second and 10-second timeouts and retry on connection
        // failure off.
        return applyTlsCompat(
                new OkHttpClient.Builder()
                        .followRedirects(true)
                        .followSslRedirects(true)
                        .retryOnConnectionFailure(false)
                        .cache(null)
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS))
                .build();
    }
}
