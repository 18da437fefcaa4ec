package com.zalrenex.maas360.android.securehttpconnection;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;
import ch.boye.httpclientandroidlib.conn.params.ConnRoutePNames;
import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.conn.ssl.SSLInitializationException;
import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;
import ch.boye.httpclientandroidlib.conn.ssl.TrustStrategy;
import ch.boye.httpclientandroidlib.conn.ssl.X509HostnameVerifier;
import ch.boye.httpclientandroidlib.impl.conn.PoolingClientConnectionManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;
import ch.boye.httpclientandroidlib.protocol.HTTP;

import com.zalrenex.maas360.android.utilities.ProxyUtils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds pooled Apache connection managers, SSL contexts with certificate pinning, and
 * HttpsURLConnections that share the same timeouts and proxy handling. Every method is static and
 * the class keeps no state of its own.
 */
public class MaaS360HttpClientUtils {

    private static final String LOG_TAG = MaaS360HttpClientUtils.class.getSimpleName();

    /**
     * A default time to live in milliseconds for connections of the connection manager.
     */
    public static final int DEF_CONN_MGR_TIMEOUT = (5 * 60 * 1000);

    /**
     * A default time in milliseconds to wait for a connection to be established.
     */
    public static final int DEF_CONNECTION_TIMEOUT = (5 * 60 * 1000);

    /**
     * A default time in milliseconds between packets of data before socket timeout
     */
    public static final int DEF_SOCKET_TIMEOUT = (5 * 60 * 1000);

    /**
     * A default size of the socket buffer in bytes used when sending data.
     */
    public static final int DEF_SOCKET_BUFFER_SIZE = 8 * 1024;

    /**
     * A default value to limit the total number of connections per host.
     */
    public static final int DEF_MAX_CONN_PER_ROUTE_BEAN = 5;

    /**
     * Throw IOException for No authentication challenges found using getResponseCode() method, later will be handled
     */
    public static final String IOEXCEPTION_MESSAGE_NO_AUTHENTICATION_CHALLENGES = "No authentication challenges found";

    /**
     * Constant to get/set Wifi Proxy Host
     */
    private static final String SYSTEM_PROPERTY_PROXY_HOST = "http.proxyHost";

    /**
     * Constant to get/set Wifi Proxy Port
     */
    private static final String SYSTEM_PROPERTY_PROXY_PORT = "http.proxyPort";

    /**
     * Gets the {@link SSLContext} instance using specified {@link KeyStore} and {@link TrustStrategy}.
     * Also, does certificate pinning for https requests.
     *
     * @param keyStore
     *            The {@link KeyStore} instance, this may optionally contain client certificate and credentials for two
     *            way SSL.
     * @param keystorePassword
     *            The password for the keystore. <code>null</code> if not password-protected.
     * @param trustStrategy
     *            The trust strategy, may be <code>null</code> if not specified.
     * @return The SSLContext instance initialized with cert-pinning and specified strategy.
     */
    public static SSLContext getPinningSupportedSslContext(KeyStore keyStore, String keystorePassword,
            TrustStrategy trustStrategy) {
        return getPinningSupportedSslContext(keyStore, keystorePassword, trustStrategy, false);
    }

    /**
     * Gets the {@link SSLContext} instance using specified {@link KeyStore} and {@link TrustStrategy}.
     * Also, does certificate pinning for https requests.
     *
     * @param keyStore
     *            The {@link KeyStore} instance, this may optionally contain client certificate and credentials for two
     *            way SSL.
     * @param keystorePassword
     *            The password for the keystore. <code>null</code> if not password-protected.
     * @param trustStrategy
     *            The trust strategy, may be <code>null</code> if not specified.
     * @param pinAllRequests
     *            Whether certificate pinning is applied to all hosts.
     * @return The SSLContext instance initialized with cert-pinning and specified strategy.
     */
    public static SSLContext getPinningSupportedSslContext(KeyStore keyStore, String keystorePassword,
            TrustStrategy trustStrategy, boolean pinAllRequests) {
        return getPinningSupportedSslContext(keyStore, keystorePassword, trustStrategy, null, pinAllRequests);
    }

    /**
     * Gets the {@link SSLContext} instance using specified {@link KeyStore} and {@link TrustStrategy}.
     * Also, does certificate pinning for https requests.
     *
     * @param keyStore
     *            The {@link KeyStore} instance, this may optionally contain client certificate and credentials for two
     *            way SSL.
     * @param keystorePassword
     *            The password for the keystore. <code>null</code> if not password-protected.
     * @param trustStrategy
     *            The trust strategy, may be <code>null</code> if not specified.
     * @param alwaysTrustCert
     *            Certificate that is always trusted for hosts that are not pinned.
     * @param pinAllRequests
     *            Whether certificate pinning is applied to all hosts.
     * @return The SSLContext instance initialized with cert-pinning and specified strategy.
     */
    public static SSLContext getPinningSupportedSslContext(KeyStore keyStore, String keystorePassword,
            TrustStrategy trustStrategy, X509Certificate alwaysTrustCert, boolean pinAllRequests) {
        final SSLContext context;
        try {
            // The pinning trust manager sits in a one-element array, so when a strategy is given
            // it is wrapped in place by getDecoratedTrustManagers. With a null strategy the
            // pinning manager is used as it is.
            final TrustManager[] tm = getDecoratedTrustManagers(new TrustManager[] { new MaaS360HttpPinningTrustManager(alwaysTrustCert, pinAllRequests) }, trustStrategy);
            context = SSLContext.getInstance("TLS");

            // A null keyStore gives key managers with no client certificate, so the handshake
            // offers no client authentication.
            KeyManager[] keyManagers = getKeyManagers(keyStore, keystorePassword);
            // A null SecureRandom makes the provider use its default source of randomness.
            context.init(keyManagers, tm, null);
        } catch (final Exception ex) {
            // Every checked failure, whether from algorithm lookup, key recovery or init, comes
            // out as one unchecked SSLInitializationException, so callers of these overloads
            // declare no throws.
            throw new SSLInitializationException("Failure initializing default SSL context", ex);
        }
        return context;
    }

    /**
     * Returns the {@link SSLContext} instance by initializing the specified keystore instance with password and also
     * using the trust strategy if any is specified.
     *
     * @param keyStore
     *            The keystore instance, this may optionally contain client certificate and credentials if doing for
     *            two-way SSL communication
     * @param keystorePassword
     *            The password for the keystore. <code>null</code> if not password-protected.
     * @param trustKeyStore
     *            The {@link KeyStore} instance for vendor specific trust store or <code>null</code> if needs to be using
     *            only default one.
     * @param trustStrategy
     *            The {@link TrustStrategy}, may be <code>null</code> if not specified.
     * @return The default SSLContext instance initialized with the keystore and specified trust strategy.
     */
    private static SSLContext getSslContext(KeyStore keyStore, String keystorePassword, KeyStore trustKeyStore,
            TrustStrategy trustStrategy) {
        final SSLContext context;
        try {
            // A null trustKeyStore makes the default TrustManagerFactory fall back to the
            // platform's system CA store. No pinning is applied on this path.
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustKeyStore);
            final TrustManager[] tm = getDecoratedTrustManagers(tmf.getTrustManagers(), trustStrategy);
            context = SSLContext.getInstance("TLS");

            KeyManager[] keyManagers = getKeyManagers(keyStore, keystorePassword);
            context.init(keyManagers, tm, null);
        } catch (final Exception ex) {
            throw new SSLInitializationException("Failure initializing default SSL context", ex);
        }
        return context;
    }

    /**
     * Initializing the specified keystore instance with password.
     *
     * @param keyStore
     *            The {@link KeyStore} instance, this may optionally contain client certificate and credentials for two
     *            way SSL.
     * @param keystorePassword
     *            The password for the keystore. <code>null</code> if not password-protected.
     * @return The initialized {@link KeyManager} array.
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     */
    private static KeyManager[] getKeyManagers(KeyStore keyStore, String keystorePassword) throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // A null password is passed through as a null char array, which the key manager factory
        // accepts for a keystore without a password.
        kmfactory.init(keyStore, keystorePassword != null ? keystorePassword.toCharArray() : null);
        return kmfactory.getKeyManagers();
    }

    /**
     * Returns the SSLContext instance with certificate pinning support.
     *
     * @return The {@link SSLContext} instance.
     */
    public static SSLContext getPinningSupportedSslContext() {
        // All three nulls give no client certificate, no strategy and no pinning of every host.
        // Only hosts that the pinning helper lists are pinned.
        return getPinningSupportedSslContext(null, null, null);
    }

    /**
     * Gets the {@link SSLContext} instance with certificate pinning support.
     *
     * @param pinAllRequests
     *            Whether certificate pinning is applied to all hosts.
     * @return The SSLContext instance initialized with cert-pinning.
     */
    public static SSLContext getPinningSupportedSslContext(boolean pinAllRequests) {
        return getPinningSupportedSslContext(null, null, null, pinAllRequests);
    }

    /**
     * Gets the {@link SSLContext} instance using specified {@link TrustStrategy}. Certificates that would be sent to
     * strategy based upon specified host.
     *
     * @param trustStrategy
     *            The trust strategy, may be <code>null</code> if not specified.
     * @return The SSLContext instance initialized with cert-pinning and specified strategy.
     */
    public static SSLContext getPinningSupportedSslContext(TrustStrategy trustStrategy) {
        return getPinningSupportedSslContext(null, null, trustStrategy);
    }

    /**
     * Returns the list of decorated trust managers with specified strategy.
     *
     * @param trustmanagers
     *            TrustManagers to be decorated for strategies.
     * @param strategy
     *            The strategy instance
     * @return list of decorated trust managers with strategy.
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     */
    public static TrustManager[] getDecoratedTrustManagers(final TrustManager[] trustmanagers,
            final TrustStrategy strategy) throws KeyStoreException, NoSuchAlgorithmException {
        // The passed array is changed in place and returned as well. Callers holding the original
        // array see the decorated entries. A null array or strategy returns the input unchanged.
        if (trustmanagers != null && strategy != null) {
            for (int i = 0; i < trustmanagers.length; i++) {
                final TrustManager tm = trustmanagers[i];
                // Only X509TrustManager entries can be decorated, and other kinds stay in their
                // slots as they were.
                if (tm instanceof X509TrustManager) {
                    trustmanagers[i] = new MaaS360TrustManagerDecorator((X509TrustManager) tm, strategy);
                }
            }
        }
        return trustmanagers;
    }

    /**
     * Returns the client connection manager with specified timeout and connection details.
     *
     * @param timeToLive
     *            Time to live
     * @param tunit
     *            TimeUnit for time to live.
     * @param maxConnPerRoute
     * @param hostnameVerifier
     *            the hostname verifier instance
     * @param trustStrategy
     *            the trust strategy for https connections.
     * @return the client connection manager.
     */
    public static ClientConnectionManager getClientConnectionManager(final long timeToLive, final TimeUnit tunit,
            final int maxConnPerRoute, final X509HostnameVerifier hostnameVerifier, final TrustStrategy trustStrategy) {
        return getClientConnectionManager(timeToLive, tunit, maxConnPerRoute, hostnameVerifier, trustStrategy, null, null);
    }

    /**
     * Returns the client connection manager with specified timeout and connection details.
     *
     * @param timeToLive
     *            Time to live
     * @param tunit
     *            TimeUnit for time to live.
     * @param maxConnPerRoute
     * @param hostnameVerifier
     * @param trustStrategy
     *            the trust strategy for https connections.
     * @param trustKeyStore
     *            The {@link KeyStore} instance for vendor trust store.
     * @param trustKeyStorePassword
     *            The password for the keystore. <code>null</code> if not password-protected.
     * @return the client connection manager.
     */
    public static ClientConnectionManager getClientConnectionManager(final long timeToLive, final TimeUnit tunit,
            final int maxConnPerRoute, final X509HostnameVerifier hostnameVerifier, final TrustStrategy trustStrategy, final KeyStore trustKeyStore, final String trustKeyStorePassword) {
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        // trustKeyStore is handed to getSslSocketFactory, which trusts the servers that it
        // vouches for in place of the pinning trust manager.
        registry.register(new Scheme("https", 443, getSslSocketFactory(hostnameVerifier, trustStrategy, trustKeyStore, trustKeyStorePassword)));

        // Pooled connections are retired after timeToLive in tunit, which the defaults set to
        // 300000 ms, that is 5 minutes.
        final PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager(registry, timeToLive, tunit);

        // The total pool limit is left at the library default. Only the limit per route is set
        // here, and DEF_MAX_CONN_PER_ROUTE_BEAN gives 5.
        connectionManager.setDefaultMaxPerRoute(maxConnPerRoute);
        return connectionManager;
    }

    /**
     * Returns the client connection manager with specified timeout and connection details.
     *
     * @param hostnameVerifier
     * @param trustStrategy
     *            the trust strategy for https connections.
     * @return the client connection manager.
     */
    public static ClientConnectionManager getClientConnectionManager(X509HostnameVerifier hostnameVerifier,
            TrustStrategy trustStrategy) {
        return getClientConnectionManager(DEF_CONN_MGR_TIMEOUT, TimeUnit.MILLISECONDS, DEF_MAX_CONN_PER_ROUTE_BEAN,
                hostnameVerifier, trustStrategy);
    }

    /**
     * Returns the client connection manager with specified timeout and connection details.
     *
     * @param hostnameVerifier
     * @param trustStrategy
     *            the trust strategy for https connections.
     * @param trustKeyStore
     *            The {@link KeyStore} instance for vendor trust store. <code>null</code> to use default keystore.
     * @param trustKeyStorePassword
     *            The password for the trust keystore. <code>null</code> if not password-protected.
     * @return the client connection manager.
     */
    public static ClientConnectionManager getClientConnectionManager(X509HostnameVerifier hostnameVerifier,
            TrustStrategy trustStrategy, final KeyStore trustKeyStore, final String trustKeyStorePassword) {
        return getClientConnectionManager(DEF_CONN_MGR_TIMEOUT, TimeUnit.MILLISECONDS, DEF_MAX_CONN_PER_ROUTE_BEAN,
                hostnameVerifier, trustStrategy, trustKeyStore, trustKeyStorePassword);
    }

    /**
     * Returns the SSL socket factory with specified details.
     *
     * @param hostnameVerifier
     * @param trustStrategy
     *            The strategy for ssl connections.
     * @param trustKeyStore
     *            The {@link KeyStore} instance for vendor trust store. <code>null</code> to use default keystore.
     * @param trustKeyStorePassword
     *            The password for the trust keystore. <code>null</code> if not password-protected.
     * @return the ssl socket factory.
     */
    public static SSLSocketFactory getSslSocketFactory(X509HostnameVerifier hostnameVerifier,
            TrustStrategy trustStrategy, KeyStore trustKeyStore, String trustKeyStorePassword) {
        // A vendor trust store decides trust in place of the pinning trust manager; it offers no
        // client certificate.
        return new MaaS360ApacheSSLSocketFactory(trustKeyStore != null ? getSslContext(null, null, trustKeyStore, trustStrategy)
                : getPinningSupportedSslContext(null, null, trustStrategy), hostnameVerifier);
    }

    /**
     * Gets the default http params for the client.
     *
     * @param userAgent
     *            the user-agent if specified by client.
     * @return HttpParams for the client.
     */
    @SuppressWarnings("deprecation")
    public static HttpParams getDefaultHttpParams(String userAgent) {
        HttpParams defaultParams = new BasicHttpParams();

        // Both timeouts are 5 * 60 * 1000 = 300000 ms, that is 5 minutes.
        HttpConnectionParams.setConnectionTimeout(defaultParams, DEF_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(defaultParams, DEF_SOCKET_TIMEOUT);

        // Turns off Nagle's algorithm so that small request writes are sent at once and are not
        // held back to be merged.
        HttpConnectionParams.setTcpNoDelay(defaultParams, true);
        HttpConnectionParams.setSocketBufferSize(defaultParams, DEF_SOCKET_BUFFER_SIZE);

        HttpProtocolParams.setVersion(defaultParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(defaultParams, HTTP.DEF_CONTENT_CHARSET.name());

        // The proxy is read from system properties each time the params are built, so a later
        // change to the Wi-Fi proxy only applies to params built after it.
        setWifiProxyParams(defaultParams);

        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(defaultParams, userAgent);
        }
        return defaultParams;
    }

    /**
     * Parses the given certificates data and returns the list of X.509 certificates.
     *
     * @param encodedCertsData
     *            The list of X.509 encoded certificates data in base64 string format.
     * @return The list of X509 certificates.
     */
    public static List<X509Certificate> convertToX509Certificate(List<String> encodedCertsData) {
        List<X509Certificate> certs = new ArrayList<X509Certificate>();
        // A null list throws a NullPointerException here. Entries that fail to parse are logged
        // and left out, so the result can be shorter than the input, or empty.
        for (String certData : encodedCertsData) {
            X509Certificate cert = convertToX509Certificate(certData);
            if (null != cert) {
                certs.add(cert);
            }
        }
        return certs;
    }

    /**
     * Parse the given certificate base64 encoded string and returns the X509 certificate instance.
     *
     * @param encodedCertData
     *            X.509 certificate in base64 encoded string format
     * @return X509 Certificate instance
     */
    public static X509Certificate convertToX509Certificate(String encodedCertData) {
        try {
            // Base64.DEFAULT accepts line breaks, so raw PEM body text without the header and
            // footer lines decodes as well. Malformed Base64 throws an IllegalArgumentException,
            // which is not caught by the CertificateException handler below.
            byte[] cert = Base64.decode(encodedCertData, Base64.DEFAULT);
            InputStream in = new ByteArrayInputStream(cert);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) factory.generateCertificate(in);
        } catch (CertificateException e) {
            Maas360Logger.e(LOG_TAG, e, "Error in converting encoded data to X509Certificate object");
            return null;
        }
    }

    /**
     * Get the configured {@link SSLContext} object.
     *
     * @param keyStoreType
     *            the keystore type
     * @param clientCertificate
     *            the client certificate
     * @param clientCertificatePwd
     *            password of client certificate private key
     * @param requireCertPinning
     *            to decide whether cert pinning is required or not
     * @param pinAllRequests
     * @return The {@link SSLContext} object which should be plugged in while creating the SSL connection.
     * @throws IOException
     * @throws CertificateException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     * @throws KeyManagementException
     */
    public static SSLContext getClientSslContext(String keyStoreType, String clientCertificate,
            String clientCertificatePwd, boolean requireCertPinning, boolean pinAllRequests) throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException,
            UnrecoverableKeyException, KeyManagementException {
        // getKeyStore returns null unless both the certificate and the password are non-empty. In
        // that case the context is built with no client certificate.
        KeyStore keyStore = getKeyStore(keyStoreType, clientCertificate, clientCertificatePwd);

        SSLContext sslContext;
        if (requireCertPinning) {
            // A null strategy means the pinning manager is not wrapped. The context built here
            // pins every host only when pinAllRequests is true.
            sslContext = getPinningSupportedSslContext(keyStore, clientCertificatePwd, null, pinAllRequests);
        } else {
            // The non-pinning path uses the platform default trust store, because the trust key
            // store passed is null.
            sslContext = getSslContext(keyStore, clientCertificatePwd, null, null);
        }
        return sslContext;
    }

    /**
     * Get the configured KeyStore object.
     *
     * @param keyStoreType
     *            keystore type
     * @param encodedCertificate
     *            client certificate
     * @param certificatePwd
     *            password of client certificate private key
     * @return The {@link KeyStore} object which should be plugged in while creating the SSL connection.
     * @throws KeyStoreException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    public static KeyStore getKeyStore(String keyStoreType, String encodedCertificate, String certificatePwd)
            throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = null;
        // The same password both checks the keystore's integrity and, through getKeyManagers,
        // unlocks the private key. A keystore without a password is never built here.
        if (!TextUtils.isEmpty(encodedCertificate) && !TextUtils.isEmpty(certificatePwd)) {
            keyStore = KeyStore.getInstance(keyStoreType);

            ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(Base64.decode(encodedCertificate, Base64.DEFAULT));
            keyStore.load(arrayInputStream, certificatePwd.toCharArray());
        }
        return keyStore;
    }

    /**
     * Returns the URLConnection with cert-pinning for SSL connections.
     *
     * @param url
     *            URL for the connection
     * @param proxy
     *            Proxy for the connection
     * @return URLConnection instance for the given URL
     * @throws IOException
     */
    public static URLConnection getUrlConnection(URL url, Proxy proxy) throws IOException {
        // The connection type comes from the URL scheme, so only https URLs get the pinning socket
        // factory. Plain http URLs only get the timeouts.
        URLConnection urlConnection = ProxyUtils.openURLConnectionWithWifiProxy(url, proxy);
        if (urlConnection instanceof HttpsURLConnection) {
            // Any host left on this thread by an earlier request is cleared first, so a stale host
            // cannot decide the pinning check for this URL.
            CertPinningThreadContextSupport.remove();
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(
                    new MaaS360SSLSocketFactory(getPinningSupportedSslContext().getSocketFactory()));
            ((HttpsURLConnection) urlConnection).setHostnameVerifier(new MaaS360HostnameVerifier());
            // The URL is stored for the current thread so that checkServerTrusted can look up its
            // host. This relies on the TLS handshake running on the same thread that opened the
            // connection. The trust manager clears the value once it has checked a chain.
            CertPinningThreadContextSupport.set(url);
        }

        // Both timeouts are 300000 ms, that is 5 minutes.
        urlConnection.setReadTimeout(DEF_SOCKET_TIMEOUT);
        urlConnection.setConnectTimeout(DEF_CONNECTION_TIMEOUT);
        return urlConnection;
    }

    /**
     * Return the URLConnection with cert-pinning for SSL connections
     *
     * @param url
     *            url for the connection
     * @param proxy
     *            proxy for the connection
     * @param alwaysTrustCert
     *            always trust the given entered certificate
     * @return URLConnection instance for the given URL
     * @throws IOException
     */
    public static URLConnection getUrlConnection(URL url, Proxy proxy, X509Certificate alwaysTrustCert)
            throws IOException {
        URLConnection urlConnection = ProxyUtils.openURLConnectionWithWifiProxy(url, proxy);
        if (urlConnection instanceof HttpsURLConnection) {
            CertPinningThreadContextSupport.remove();
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(
                    new MaaS360SSLSocketFactory(getPinningSupportedSslContext(null, null, null, alwaysTrustCert, false).getSocketFactory()));
            ((HttpsURLConnection) urlConnection).setHostnameVerifier(new MaaS360HostnameVerifier());
            // Set after the factory is installed, for the same per-thread host lookup as in the
            // overload without a certificate.
            CertPinningThreadContextSupport.set(url);
        }

        urlConnection.setReadTimeout(DEF_SOCKET_TIMEOUT);
        urlConnection.setConnectTimeout(DEF_CONNECTION_TIMEOUT);
        return urlConnection;
    }

    /**
     * Returns the URLConnection with cert-pinning for SSL connections
     *
     * @param url
     *            url for the connection
     * @param proxy
     *            proxy for the connection
     * @param keyStore
     *            The {@link KeyStore} instance, this may optionally contain client certificate and credentials for two
     *            way SSL.
     * @param keystorePassword
     *            The password for the keystore. <code>null</code> if not password-protected.
     * @param trustStrategy
     *            The trust strategy, may be <code>null</code> if not specified.
     * @return URLConnection instance for the given URL
     * @throws IOException
     */
    public static URLConnection getUrlConnection(URL url, Proxy proxy, KeyStore keyStore, String keystorePassword,
            TrustStrategy trustStrategy) throws IOException {
        URLConnection urlConnection = ProxyUtils.openURLConnectionWithWifiProxy(url, proxy);
        if (urlConnection instanceof HttpsURLConnection) {
            CertPinningThreadContextSupport.remove();
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(
                    new MaaS360SSLSocketFactory(getPinningSupportedSslContext(keyStore, keystorePassword, trustStrategy).getSocketFactory()));
            ((HttpsURLConnection) urlConnection).setHostnameVerifier(new MaaS360HostnameVerifier());
            // Set after the factory is installed, for the same per-thread host lookup as in the
            // other overloads.
            CertPinningThreadContextSupport.set(url);
        }

        urlConnection.setReadTimeout(DEF_SOCKET_TIMEOUT);
        urlConnection.setConnectTimeout(DEF_CONNECTION_TIMEOUT);
        return urlConnection;
    }

    /**
     * Throws IOException for No authentication challenges found using getResponseCode() method, can be ignored for
     * android versions < kitkat
     *
     * @param httpURLConnection
     * @throws IOException
     */
    public static void handleNoAuthenticationChallengesException(HttpURLConnection httpURLConnection) throws IOException {
        // On KITKAT and later this method does nothing. Below that, reading the response code
        // forces the request to be sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                httpURLConnection.getResponseCode();
            } catch (IOException e) {
                // The exception is swallowed only when its message matches exactly and a second
                // call to getResponseCode returns 401. Every other IOException is thrown again.
                if (IOEXCEPTION_MESSAGE_NO_AUTHENTICATION_CHALLENGES.equals(e.getMessage())
                        && httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Maas360Logger.i(LOG_TAG, "Silently consuming IOException for no authentication challenges found.");
                } else {
                    // Throw the original IOException
                    throw e;
                }
            }
        }
    }

    /**
     * An empty or missing host clears any earlier proxy from httpParams, so reused params follow
     * the current system setting.
     */
    public static void setWifiProxyParams(HttpParams httpParams) {
        String proxyHost = System.getProperty(SYSTEM_PROPERTY_PROXY_HOST);
        String proxyPort = System.getProperty(SYSTEM_PROPERTY_PROXY_PORT);

        try {
            if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
                Maas360Logger.d(LOG_TAG, "Setting Wifi proxy: ", proxyHost, ":", proxyPort);
                // A port that is not numeric throws a NumberFormatException. The catch below logs
                // it and leaves httpParams without a change from this call.
                HttpHost proxy = new HttpHost(proxyHost, Integer.valueOf(proxyPort));
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            } else if (!TextUtils.isEmpty(proxyHost)) {
                Maas360Logger.d(LOG_TAG, "Setting Wifi proxy: ", proxyHost);
                // Without a port, the library's default port is used for the proxy host.
                HttpHost proxy = new HttpHost(proxyHost);
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            } else {
                httpParams.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            }
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception in setting Wifi proxy params");
        }
    }
}
