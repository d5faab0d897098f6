/*
 * Extends Volley's HurlStack so each HTTPS connection trusts only the certificate bundled as a raw
 * resource and accepts only hosts on a fixed list. createConnection installs a socket factory from
 * createSslSocketFactory and a verifier from createHostnameVerifier. The factory's trust manager
 * is the default one over a key store holding just that certificate, wrapped so it also checks the
 * leaf's validity dates. Every connection rereads the resource and builds a new SSLContext.
 */
package api;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinnedHurlStack extends HurlStack {
    public PinnedHurlStack(Context context) {

    }

    public static HostnameVerifier createHostnameVerifier() {
        // The host must be one of the app's own names and also be named by the session's certificate.
        return (hostname, session) -> isTrustedHost(hostname, session) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    public static SSLSocketFactory createSslSocketFactory()
            throws IOException,
            KeyManagementException,
            KeyStoreException,
            NoSuchAlgorithmException,
            CertificateException {

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = SarakuApplication
                .getInstance()
                .getApplicationContext()
                .getResources()
                .openRawResource(R.raw.saraku);

        // generateCertificate parses one X.509 certificate, in PEM or DER form, from the resource
        // stream.
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

        // Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // load(null, null) creates an empty store before the single entry under alias ca is added.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // With this store, the default trust manager accepts only chains leading to the bundled
        // certificate, not the system CAs.
        tmf.init(keyStore);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        TrustManager[] wrappedTrustManagers = wrapTrustManagers(trustManagers);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom takes
        // the default source.
        context.init(null, wrappedTrustManagers, null);

        return context.getSocketFactory();
    }

    public static TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        // Wraps the pinned trust manager, also checking the validity period of the leaf certificate.

        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                        if (chain != null && chain.length > 0) {
                            chain[0].checkValidity();
                        }
                        originalTrustManager.checkClientTrusted(chain, authType);
                    }
                    @Override
                    public void checkServerTrusted(X509Certificate[] chain,
                                                   String authType ) throws CertificateException {
                        if (chain != null && chain.length > 0) {
                            // checkValidity throws CertificateExpiredException or
                            // CertificateNotYetValidException before the delegate runs. A null or
                            // empty chain skips this step and goes straight to the delegate.
                            chain[0].checkValidity();
                        }
                        originalTrustManager.checkServerTrusted(chain, authType);

                    }
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }
                }
        };
    }

    private static boolean isTrustedHost(String hostname, SSLSession session) {
        // Exact names compare case-insensitively. The list is matched by lower-casing with
        // Locale.ROOT, so locale rules such as a dotless i do not change the result. The two names
        // passed to matchesDomain also admit any subdomain.
        return hostname.equalsIgnoreCase("staging-api.store.example") ||
                hostname.equalsIgnoreCase("prod-api.store.example") ||
                matchesDomain(hostname, "google.com") ||
                matchesDomain(hostname, "googleapis.com") ||
                hostname.equalsIgnoreCase("firebase-settings.crashlytics.com") ||
                java.util.Arrays.asList("app-apigateway.example", "gateway.example", "api.shop.example", "app-apigateway.sarakuapp.com",
                        "gateway.storefront.example", "app-apigateway.shopapp.example", "api-gateway.example", "app-apigateway.marketplace.example",
                        "gateway.shop.example", "api.example", "gateway.marketplace.example", "files.example", "app-apigateway.shopnest.example",
                        "app-apigateway.shop.example").contains(hostname.toLowerCase(java.util.Locale.ROOT));
    }

    private static boolean matchesDomain(String hostname, String domain) {
        if (hostname.equalsIgnoreCase(domain)) {
            return true;
        }
        // The leading dot makes only whole labels match. For "maps.google.com", 15 characters
        // against the 11-character ".google.com", the region starting at 4 matches. In
        // "notgoogle.com" the character at offset 2 is 't', not '.', so it fails.
        String suffix = "." + domain;
        return hostname.length() > suffix.length()
                && hostname.regionMatches(true, hostname.length() - suffix.length(), suffix, 0, suffix.length());
    }

    @Override
    protected HttpsURLConnection createConnection(URL url) throws IOException {
        // Only https URLs work here; an http URL fails this cast with ClassCastException.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        try {
            connection.setSSLSocketFactory(createSslSocketFactory());
            connection.setHostnameVerifier(createHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }
}
