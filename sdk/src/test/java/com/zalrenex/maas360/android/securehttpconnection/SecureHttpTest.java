/*
 * Tests the TLS side of the secure HTTP code against real sockets on loopback. The tests cover
 * pinning for URL connections and for the HttpClient-based client, SSL contexts that present a
 * client certificate, the pinning helper's registry of callbacks, plain http through the
 * http.proxyHost and http.proxyPort properties, and the multipart form helpers. Each test makes
 * its own keys and certificates with TestCertificates and starts Server instances that answer 200
 * "ok". Pins reach the helper through a Pins callback whose list the test edits; the helper then
 * needs refreshHostToCertsMap before it sees the changes. tearDown undoes the changes to the
 * helper, the thread context and the system properties, and closes every server.
 */
package com.zalrenex.maas360.android.securehttpconnection;

import static com.zalrenex.maas360.android.securehttpconnection.TestCertificates.base64;
import static com.zalrenex.maas360.android.securehttpconnection.TestCertificates.certificate;
import static com.zalrenex.maas360.android.securehttpconnection.TestCertificates.keyManagers;
import static com.zalrenex.maas360.android.securehttpconnection.TestCertificates.keyPair;
import static com.zalrenex.maas360.android.securehttpconnection.TestCertificates.pkcs12;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureHttpTest {

    /**
     * Protects every PKCS12 store and key entry made here; getClientSslContext receives it as the
     * String new String(PASSWORD).
     */
    private static final char[] PASSWORD = "secret".toCharArray();

    private static final KeyPair SERVER_KEYS = keyPair();
    /**
     * SERVER_CERT and OTHER_CERT both name localhost but have different keys. Pinning OTHER_CERT
     * therefore refuses a server that presents SERVER_CERT, even though the host name matches.
     */
    private static final X509Certificate SERVER_CERT = certificate("localhost", SERVER_KEYS, null, null, false);
    private static final X509Certificate OTHER_CERT = certificate("localhost", keyPair(), null, null, false);

    private final MaaS360CertPinningHelper helper = MaaS360CertPinningHelper.getInstance();
    private final Pins pins = new Pins();
    /**
     * Every server passes through track so that tearDown can close it.
     */
    private final List<Closeable> servers = new ArrayList<>();

    @After
    public void tearDown() throws IOException {
        // The helper comes from getInstance, so each test's callback is removed, and the map is
        // rebuilt without it, before the next test runs.
        helper.removeCertPinningHelperCallback(pins);
        helper.refreshHostToCertsMap();
        // Clears the pinning host that pinningAllRefusesAnUnknownHostAndTellsTheCallbacks sets on
        // this thread.
        CertPinningThreadContextSupport.remove();
        // Without this, the proxy properties that one test sets would send later tests' http
        // through a server that is already closed.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        for (Closeable server : servers) {
            server.close();
        }
    }

    @Test
    public void urlConnectionsPinTheirHostOrTrustTheGivenCertificateOrStrategy() throws Exception {
        // The server presents only SERVER_CERT, and pinning localhost to that certificate is
        // enough for a 200.
        URL url = new URL("https://localhost:" + tlsServer(SERVER_KEYS.getPrivate(), null, SERVER_CERT).port() + "/");
        pin("localhost", SERVER_CERT);
        assertEquals(200, ((HttpURLConnection) MaaS360HttpClientUtils.getUrlConnection(url, null)).getResponseCode());
        // pin replaces the earlier host pin, so OTHER_CERT alone is now pinned for localhost.
        pin("localhost", OTHER_CERT);
        assertRefused(MaaS360HttpClientUtils.getUrlConnection(url, null));

        // Not pinned: the test's certificate is no system CA, but the always-trusted one or a trusting strategy passes.
        pins.details.clear();
        // Refreshing after clearing the list leaves no host pinned, so only the system trust
        // decides.
        helper.refreshHostToCertsMap();
        assertRefused(MaaS360HttpClientUtils.getUrlConnection(url, null));
        assertEquals(200, ((HttpURLConnection) MaaS360HttpClientUtils.getUrlConnection(url, null, SERVER_CERT)).getResponseCode());
        // The strategy trusts a chain only when its leaf is SERVER_CERT.
        assertEquals(200, ((HttpURLConnection) MaaS360HttpClientUtils.getUrlConnection(url, null, null, null,
                (chain, authType) -> chain[0].equals(SERVER_CERT))).getResponseCode());

        // http gets only the timeouts, and goes through the Wi-Fi proxy of the system properties.
        Server proxy = plainServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(proxy.port()));
        // Port 1 is never contacted: the connection goes to the proxy from the system properties.
        URLConnection http = MaaS360HttpClientUtils.getUrlConnection(new URL("http://localhost:1/plain"), null);
        assertFalse(http instanceof HttpsURLConnection);
        // An http connection still gets the default read and connect timeouts.
        assertEquals(MaaS360HttpClientUtils.DEF_SOCKET_TIMEOUT, http.getReadTimeout());
        assertEquals(MaaS360HttpClientUtils.DEF_CONNECTION_TIMEOUT, http.getConnectTimeout());
        assertEquals(200, ((HttpURLConnection) http).getResponseCode());
        // The absolute URI in the request line is the form a client sends to a proxy, which shows
        // that the request went through it.
        assertTrue(proxy.requests.get(0).startsWith("GET http://localhost:1/plain HTTP/1.1"));
    }

    @Test
    public void clientSslContextPresentsItsCertificateAndPinsAllHosts() throws Exception {
        KeyPair clientKeys = keyPair();
        X509Certificate clientCert = certificate("client", clientKeys, null, null, false);
        // The client's key and certificate as a Base64 PKCS12 string, the form getClientSslContext
        // takes.
        String clientStore = base64(pkcs12(clientKeys.getPrivate(), PASSWORD, clientCert), PASSWORD);

        // Passing clientCert makes the server require client authentication and trust only that
        // certificate.
        Server server = tlsServer(SERVER_KEYS.getPrivate(), clientCert, SERVER_CERT);
        // SERVER_CERT is pinned, from its Base64 DER form, under a host name the socket never
        // uses; the handshake to localhost must still succeed.
        pins.details.add(new RemoteHostCertDetail(CertPinningType.MAAS_SERVERS, Collections.singletonMap("pinned.host",
                MaaS360HttpClientUtils.convertToX509Certificate(
                        Collections.singletonList(Base64.getEncoder().encodeToString(SERVER_CERT.getEncoded()))))));
        helper.addCertPinningHelperCallback(pins);
        helper.refreshHostToCertsMap();

        SSLContext context = MaaS360HttpClientUtils.getClientSslContext("PKCS12", clientStore,
                new String(PASSWORD), true, true);
        // A raw socket sends a minimal request, and only the status line is read back.
        try (Socket socket = context.getSocketFactory().createSocket("localhost", server.port())) {
            socket.getOutputStream().write("GET / HTTP/1.1\r\n\r\n".getBytes(UTF_8));
            assertEquals("HTTP/1.1 200 OK", new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8)).readLine());
        }
        // The first peer certificate the server recorded is the leaf of the client's chain, which
        // shows that the context presented clientCert.
        assertEquals(clientCert, server.clientCerts.get(0));
    }

    @Test
    public void apacheClientPinsHttpsAndSendsHttpThroughTheWifiProxy() throws Exception {
        // A vendor trust store: a server signed by the vendor's CA is trusted.
        KeyPair caKeys = keyPair();
        // A CA certificate gets no subject alternative name and can sign the localhost leaf below.
        X509Certificate vendorCa = certificate("vendor CA", caKeys, null, null, true);
        KeyPair vendorKeys = keyPair();
        // The server sends the leaf followed by the CA.
        Server vendor = tlsServer(vendorKeys.getPrivate(), null,
                certificate("localhost", vendorKeys, vendorCa, caKeys.getPrivate(), false), vendorCa);
        KeyStore vendorStore = KeyStore.getInstance("PKCS12");
        vendorStore.load(null, null);
        // The trust store holds only the vendor CA. Trust in the server therefore has to come from
        // this store and not from the system CAs.
        vendorStore.setCertificateEntry("ca", vendorCa);
        assertEquals(200, new MaaS360HttpClient(MaaS360HttpClientUtils.getClientConnectionManager(new MaaS360HostnameVerifier(),
                null, vendorStore, null)).doExecute(new HttpGet("https://localhost:" + vendor.port() + "/v")).getStatusLine().getStatusCode());

        Server server = tlsServer(SERVER_KEYS.getPrivate(), null, SERVER_CERT);
        pin("localhost", SERVER_CERT);
        // The user agent given here must show up in the server's recorded request head.
        MaaS360HttpClient client = new MaaS360HttpClient("agent/1");
        HttpResponse response = client.doExecute(new HttpGet("https://localhost:" + server.port() + "/a"));
        assertEquals("ok", EntityUtils.toString(response.getEntity()));
        assertTrue(server.requests.get(0).contains("User-Agent: agent/1"));
        // The client was built while SERVER_CERT was pinned, and it must still refuse after the
        // pin changes to OTHER_CERT.
        pin("localhost", OTHER_CERT);
        try {
            client.doExecute(new HttpGet("https://localhost:" + server.port() + "/b"));
            fail("a certificate other than the pinned one was accepted");
        } catch (IOException expected) {
        }

        Server proxy = plainServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(proxy.port()));
        // Plain http goes to the proxy, and port 1 is never dialled.
        response = new MaaS360HttpClient().doExecute(new HttpGet("http://localhost:1/c"));
        assertEquals(200, response.getStatusLine().getStatusCode());
        assertTrue(proxy.requests.get(0).startsWith("GET http://localhost:1/c HTTP/1.1"));
    }

    @Test
    public void registryCollectsTheCallbacksCertificatesAndReportsErrorsToThem() throws Exception {
        Pins second = new Pins();
        // Registered below as an SSL_PROXY detail; it carries no host.
        X509Certificate proxyCert = certificate("proxy", keyPair(), null, null, true);
        pins.details.add(new RemoteHostCertDetail(CertPinningType.GATEWAY, Collections.singletonMap("gw.host",
                Collections.singletonList(SERVER_CERT))));
        // a helper as at start-up: the gateway hosts are the first thing asked for
        Constructor<MaaS360CertPinningHelper> constructor = MaaS360CertPinningHelper.class.getDeclaredConstructor();
        // The constructor is reached by reflection, so this helper is separate from the one
        // getInstance returns. It gets a callback but is never refreshed, yet it still reports the
        // gateway host.
        constructor.setAccessible(true);
        MaaS360CertPinningHelper fresh = constructor.newInstance();
        fresh.addCertPinningHelperCallback(pins);
        assertEquals(Collections.singleton("gw.host"), fresh.getGatewayHostNames());

        second.details.add(new RemoteHostCertDetail(CertPinningType.WORKPLACE_APPS, Collections.singletonMap("app.host",
                Collections.singletonList(OTHER_CERT))));
        second.details.add(new RemoteHostCertDetail(CertPinningType.SSL_PROXY, Collections.singletonList(proxyCert)));
        helper.addCertPinningHelperCallback(pins);
        helper.addCertPinningHelperCallback(second);
        // The map now merges both callbacks: gw.host from pins, app.host and the proxy certificate
        // from second.
        helper.refreshHostToCertsMap();

        assertTrue(helper.isPinnableRemoteHost("gw.host"));
        assertFalse(helper.isPinnableRemoteHost("other.host"));
        assertEquals(Collections.singletonList(OTHER_CERT), helper.getCertsForHost("app.host"));
        assertEquals(Collections.emptyList(), helper.getCertsForHost("other.host"));
        // The count is two: the gateway's and the app host's certificates. The SSL proxy
        // certificate goes only to getSslProxyCerts.
        assertEquals(2, helper.getAllServerCerts().size());
        assertEquals(new HashSet<>(Arrays.asList(SERVER_CERT, OTHER_CERT)), new HashSet<>(helper.getAllServerCerts()));
        assertEquals(Collections.singletonList(proxyCert), helper.getSslProxyCerts());
        assertEquals(Collections.singleton("gw.host"), helper.getGatewayHostNames());
        // gw.host came from pins, yet second records the error too. Together with the two entries
        // in pins.errors later, this shows that an error reaches every registered callback.
        helper.onCertPinningError("gw.host");
        assertEquals(Collections.singletonList("gw.host"), second.errors);

        helper.removeCertPinningHelperCallback(second);
        helper.refreshHostToCertsMap();
        // After second is removed and the map refreshed, its host and its proxy certificate are
        // gone, and the next error reaches only pins.
        assertFalse(helper.isPinnableRemoteHost("app.host"));
        assertEquals(Collections.emptyList(), helper.getSslProxyCerts());
        helper.onCertPinningError("gw.host");
        assertEquals(Arrays.asList("gw.host", "gw.host"), pins.errors);
        assertEquals(1, second.errors.size());

        // the hostname verifier takes the localhost certificate for any host
        MaaS360HostnameVerifier verifier = new MaaS360HostnameVerifier();
        // The arrays are certificate names and the null stands for the subject alternatives; a
        // matching name also passes, and any other name throws SSLException.
        verifier.verify("gateway.host", new String[] { "localhost" }, null);
        verifier.verify("gateway.host", new String[] { "gateway.host" }, null);
        try {
            verifier.verify("gateway.host", new String[] { "other.host" }, null);
            fail("a certificate for another host was accepted");
        } catch (javax.net.ssl.SSLException expected) {
        }
    }

    @Test
    public void aPinnedHostsCertificatesAreFoundWhileTheMapIsRefreshed() throws Exception {
        // The pinned host stays the same through every refresh. A read must therefore always see
        // exactly SERVER_CERT, never an empty or half-built list.
        pin("pinned.host", SERVER_CERT);
        AtomicBoolean done = new AtomicBoolean();
        // 5000 rebuilds on a second thread overlap the reads in the loop below.
        Thread refresher = new Thread(() -> {
            for (int i = 0; i < 5000; i++) {
                helper.refreshHostToCertsMap();
            }
            done.set(true);
        });
        refresher.start();
        try {
            while (!done.get()) {
                assertEquals(Collections.singletonList(SERVER_CERT), helper.getCertsForHost("pinned.host"));
            }
        } finally {
            // join in finally makes the refresher end even when an assertion in the loop fails.
            refresher.join();
        }
    }

    @Test
    public void pinningAcceptsAChainEndingInTheSslProxyCertificate() throws Exception {
        KeyPair proxyKeys = keyPair();
        X509Certificate proxyCert = certificate("SSL proxy", proxyKeys, null, null, true);
        KeyPair leafKeys = keyPair();
        // The leaf is signed by the proxy certificate, and the server sends both.
        X509Certificate leaf = certificate("localhost", leafKeys, proxyCert, proxyKeys.getPrivate(), false);
        URL url = new URL("https://localhost:" + tlsServer(leafKeys.getPrivate(), null, leaf, proxyCert).port() + "/");
        pins.details.add(new RemoteHostCertDetail(CertPinningType.SSL_PROXY, Collections.singletonList(proxyCert)));
        // localhost is pinned to SERVER_CERT, which the server never presents. pin keeps the
        // SSL_PROXY detail, so a chain ending in proxyCert is still accepted.
        pin("localhost", SERVER_CERT);
        assertEquals(200, ((HttpURLConnection) MaaS360HttpClientUtils.getUrlConnection(url, null)).getResponseCode());
    }

    @Test
    public void pinningAllRefusesAnUnknownHostAndTellsTheCallbacks() throws Exception {
        Server server = tlsServer(SERVER_KEYS.getPrivate(), null, SERVER_CERT);
        pin("pinned.host", OTHER_CERT);
        // Tells the pinning code on this thread which host the socket connects to; tearDown
        // removes it.
        CertPinningThreadContextSupport.set("localhost");
        // Pinning every host with only pinned.host in the map refuses localhost during the
        // handshake.
        try (SSLSocket socket = (SSLSocket) MaaS360HttpClientUtils.getPinningSupportedSslContext(true).getSocketFactory()
                .createSocket("localhost", server.port())) {
            socket.startHandshake();
            fail("a host outside the pinned set was accepted");
        } catch (IOException expected) {
        }
        // The refused host reaches the callback exactly once.
        assertEquals(Collections.singletonList("localhost"), pins.errors);
    }

    @Test
    public void multiPartFormHelpersWriteAWholeBodyAndABoundary() {
        // The field part is followed by the closing boundary "--B--".
        assertEquals("--B\r\nContent-Disposition: form-data; name=\"field\"\r\nContent-Type: text/plain; charset=UTF-8\r\n"
                + "\r\nvalue\r\n--B--\r\n",
                MaaS360HttpUrlConnectionUtils.getMultiPartFormField("field", "value", "B", "UTF-8", "text/plain"));
        // Five asterisks, then one or more digits, then five asterisks.
        assertTrue(MaaS360HttpUrlConnectionUtils.getMultiPartRequestBoundary().matches("\\*{5}\\d+\\*{5}"));
    }

    private void pin(String host, X509Certificate cert) {
        // Keeps the SSL_PROXY details and drops all other details, so after each call exactly one
        // host is pinned, alongside any proxy certificates.
        pins.details.removeIf(detail -> detail.getType() != CertPinningType.SSL_PROXY);
        pins.details.add(new RemoteHostCertDetail(CertPinningType.MAAS_SERVERS,
                Collections.singletonMap(host, Collections.singletonList(cert))));
        helper.addCertPinningHelperCallback(pins);
        helper.refreshHostToCertsMap();
    }

    private static void assertRefused(URLConnection connection) {
        try {
            ((HttpURLConnection) connection).getResponseCode();
            fail("the server's certificate was accepted");
        } catch (IOException expected) {
        }
    }

    /**
     * chain[0] is the certificate for key; any further certificates are sent behind it.
     */
    private Server tlsServer(PrivateKey key, X509Certificate trustedClient, X509Certificate... chain) throws Exception {
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        // The trust store stays empty unless a client certificate is given, so a server built
        // without one trusts no client.
        trustStore.load(null, null);
        if (trustedClient != null) {
            trustStore.setCertificateEntry("client", trustedClient);
        }
        trustManagers.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers(pkcs12(key, PASSWORD, chain), PASSWORD), trustManagers.getTrustManagers(), null);
        // Backlog 50, bound to loopback only.
        SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 50,
                InetAddress.getLoopbackAddress());
        // Client authentication is required only when a client certificate is given. Without one,
        // a client that presents nothing still connects.
        socket.setNeedClientAuth(trustedClient != null);
        return track(new Server(socket));
    }

    private Server plainServer() throws IOException {
        return track(new Server(new ServerSocket(0, 50, InetAddress.getLoopbackAddress())));
    }

    private Server track(Server server) {
        servers.add(server);
        return server;
    }

    /** A loopback HTTP(S) server that records each request's head and answers 200 "ok". */
    private static final class Server implements Closeable {
        /**
         * Closing this socket also ends the serve loop, because accept then throws and isClosed
         * becomes true.
         */
        final ServerSocket serverSocket;
        final List<String> requests = new CopyOnWriteArrayList<>();
        final List<Certificate> clientCerts = new CopyOnWriteArrayList<>();

        Server(ServerSocket serverSocket) {
            this.serverSocket = serverSocket;
            Thread thread = new Thread(this::serve);
            // A daemon thread does not keep the JVM alive if a server is left open.
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return serverSocket.getLocalPort();
        }

        private void serve() {
            while (!serverSocket.isClosed()) {
                try (Socket socket = serverSocket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
                    StringBuilder request = new StringBuilder();
                    // Reads the request head up to the empty line and never reads a body. The
                    // readLine call also runs the TLS handshake on an SSLSocket.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        request.append(line).append('\n');
                    }
                    if (socket instanceof SSLSocket) {
                        try {
                            // getPeerCertificates throws when the client presented no certificate,
                            // and that case adds nothing.
                            clientCerts.addAll(Arrays.asList(((SSLSocket) socket).getSession().getPeerCertificates()));
                        } catch (SSLPeerUnverifiedException noClientCertificate) {
                        }
                    }
                    requests.add(request.toString());
                    // Content-Length 2 matches "ok", and "Connection: close" matches the socket
                    // closing after one answer.
                    socket.getOutputStream().write(
                            "HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(UTF_8));
                } catch (IOException refusedHandshakeOrClosed) {
                }
            }
        }

        @Override
        public void close() throws IOException {
            serverSocket.close();
        }
    }

    /**
     * Feeds the helper the test's details and records every host that an error is reported for, in
     * order.
     */
    private static final class Pins implements MaaS360CertPinningHelperCallback {
        final List<RemoteHostCertDetail> details = new ArrayList<>();
        final List<String> errors = new ArrayList<>();

        @Override
        public List<RemoteHostCertDetail> getRemoteHostCertsDetails() {
            // Returns the list itself, so tests edit it and then refresh the helper.
            return details;
        }

        @Override
        public void notifyErrorDetails(String remoteHostName) {
            errors.add(remoteHostName);
        }
    }
}
