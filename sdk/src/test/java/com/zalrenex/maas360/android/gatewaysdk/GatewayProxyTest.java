package com.zalrenex.maas360.android.gatewaysdk;

import static com.zalrenex.maas360.android.securehttpconnection.TestCertificates.base64;
import static com.zalrenex.maas360.android.securehttpconnection.TestCertificates.certificate;
import static com.zalrenex.maas360.android.securehttpconnection.TestCertificates.keyManagers;
import static com.zalrenex.maas360.android.securehttpconnection.TestCertificates.keyPair;
import static com.zalrenex.maas360.android.securehttpconnection.TestCertificates.pkcs12;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalrenex.maas360.android.gatewaysdk.sdk.MaaS360GatewaySDK;
import com.zalrenex.maas360.android.gatewaysdk.sdk.MaaS360GatewaySDK.GatewayConnectionInfo;
import com.zalrenex.maas360.android.gatewaysdk.sdk.impl.MaaS360GatewaySDKImpl;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local gateway proxy, driven through MaaS360GatewaySDKImpl against the test's own loopback
 * origin servers and gateways.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayProxyTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes(ISO_8859_1);
    private static final char[] PASSWORD = "pwd".toCharArray();
    private static final byte[] IV = HexFormat.of().parseHex("00112233445566778899aabbccddfffe");

    private final MaaS360GatewaySDK sdk = MaaS360GatewaySDKImpl.INSTANCE;
    private final List<Closeable> servers = new ArrayList<>();
    private final List<String> outerHeads = new CopyOnWriteArrayList<>();
    private final List<String> innerRequests = new CopyOnWriteArrayList<>();
    private final List<Integer> gatewayConnections = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<GatewayReply> replies = new ConcurrentLinkedQueue<>();

    private interface Handler {
        void handle(Socket socket, int connection) throws Exception;
    }

    /** The gateway's answer, with the cipher that encrypts the inner response. */
    private interface GatewayReply {
        byte[] reply(Cipher cipher) throws Exception;
    }

    @After
    public void tearDown() throws IOException {
        sdk.stopProxy();
        List<String> identifiers = new ArrayList<>();
        for (GatewayConnectionInfo info : sdk.getProxyConnectionParams()) {
            identifiers.add(info.identifier);
        }
        sdk.removeProxyConnectionParams(identifiers);
        sdk.setGatewayPinningEnabled(false);
        sdk.setSSLFailureListener(null);
        sdk.setWebsiteAuthFailureListener(null);
        for (Closeable server : servers) {
            server.close();
        }
    }

    @Test
    public void proxyStartsOnAFreePortWhenTheGivenOneIsTakenAndStops() throws Exception {
        ServerSocket taken = serverSocket();
        int port = sdk.startProxy(taken.getLocalPort());
        assertNotEquals(taken.getLocalPort(), port);
        assertEquals(port, sdk.getProxyPort());
        new Socket(InetAddress.getLoopbackAddress(), port).close();

        sdk.stopProxy();
        assertEquals(-1, sdk.getProxyPort());
        try {
            new Socket(InetAddress.getLoopbackAddress(), port).close();
            fail("still listening");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void plainHttpReachesTheOriginOverOnePooledConnection() throws Exception {
        int origin = serve(serverSocket(), (socket, connection) -> {
            String head;
            while (!(head = readHead(socket.getInputStream())).isEmpty()) {
                String body = "connection " + connection + ": " + head.replace("\r\n", "|");
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length()
                        + "\r\n\r\n" + body).getBytes(ISO_8859_1));
            }
        });
        int port = sdk.startProxy(-1);
        for (String path : new String[] {"/a", "/b?q=1"}) {
            String response = exchange(port, "GET http://127.0.0.1:" + origin + path + " HTTP/1.1\r\nHost: 127.0.0.1:"
                    + origin + "\r\nProxy-Connection: keep-alive\r\nKeep-Alive: 300\r\n\r\n");
            assertTrue(response, response.startsWith("HTTP/1.1 200 OK\r\n"));
            assertTrue(response, response.contains("\r\nConnection: keep-alive\r\n"));
            assertTrue(response, response.endsWith("connection 1: GET " + path + " HTTP/1.1|Host: 127.0.0.1:" + origin
                    + "|Connection: keep-alive||"));
        }
    }

    @Test
    public void connectToAHostNoGatewayMatchesIsTunnelled() throws Exception {
        sdk.setProxyConnectionParams(Collections.singletonList(gateway("gw", "http://127.0.0.1:1/gw")));
        int echo = serve(serverSocket(), (socket, connection) -> {
            byte[] buffer = new byte[64];
            int read;
            while ((read = socket.getInputStream().read(buffer)) > 0) {
                socket.getOutputStream().write(buffer, 0, read);
            }
        });
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), sdk.startProxy(-1))) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(("CONNECT 127.0.0.1:" + echo + " HTTP/1.1\r\n\r\n").getBytes(ISO_8859_1));
            assertTrue(readHead(socket.getInputStream()).startsWith("HTTP/1.1 200 OK\r\n"));
            socket.getOutputStream().write("any bytes".getBytes(ISO_8859_1));
            byte[] echoed = new byte[9];
            readFully(socket.getInputStream(), echoed);
            assertEquals("any bytes", new String(echoed, ISO_8859_1));
        }
    }

    @Test
    public void connectToAGatewayHostIsInterceptedWithTheProxyCertificate() throws Exception {
        startGatewayProxy(serverSocket(), "http");
        replies.add(cipher -> outer("200 OK", "", cipher.doFinal(inner("secure page"))));
        try (SSLSocket tls = intercepted()) {
            assertEquals(sdk.getSSLCertificate(), tls.getSession().getPeerCertificates()[0]);
            tls.getOutputStream().write("GET /secure HTTP/1.1\r\nHost: intranet.corp\r\n\r\n".getBytes(ISO_8859_1));
            assertEquals(new String(inner("secure page"), ISO_8859_1), readAll(tls.getInputStream()));
        }
        assertTrue(outerHeads.get(0), outerHeads.get(0).contains("\r\nMEG-USE-SSL: 1\r\n"));
        assertTrue(innerRequests.get(0).startsWith("GET /secure HTTP/1.1\r\n"));
    }

    @Test
    public void chunkedRequestGoesEncryptedToTheGatewayAndItsCompressedAnswerComesBack() throws Exception {
        int port = startGatewayProxy(serverSocket(), "http");
        // The head comes with the first chunk in one read, once on a fresh gateway connection and
        // once on the pooled one; the next chunk-size line "5" comes in a read of its own.
        for (int i = 0; i < 2; i++) {
            replies.add(cipher -> outer("200 OK", "MEG-COMPRESSED: 1\r\n", cipher.doFinal(deflate(inner("stored")))));
            String response = exchange(port, "POST http://intranet.corp/upload HTTP/1.1\r\nHost: intranet.corp\r\n"
                    + "Transfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n", "5", "\r\nworld\r\n0\r\n\r\n");
            assertEquals(new String(inner("stored"), ISO_8859_1), response);
        }
        // Bytes after the end of the deflate stream are dropped.
        replies.add(cipher -> outer("200 OK", "MEG-COMPRESSED: 1\r\n",
                cipher.doFinal(concat(deflate(inner("stored")), "\r\n".getBytes(ISO_8859_1)))));
        assertEquals(new String(inner("stored"), ISO_8859_1), exchange(port, "GET http://intranet.corp/ HTTP/1.1\r\n"
                + "Host: intranet.corp\r\n\r\n"));

        assertEquals(Arrays.asList(1, 1, 1), gatewayConnections);
        String head = outerHeads.get(0);
        assertTrue(head, head.startsWith("POST /gw HTTP/1.1\r\nHost: 127.0.0.1\r\nTransfer-Encoding: Chunked\r\n"));
        assertTrue(head, head.contains("\r\nMEG-REQUESTOR-TYPE: APPSDK\r\n"));
        assertTrue(head, head.contains("\r\nMEG-GW-AUTH-TOKEN: gw-token\r\n"));
        assertTrue(head, head.contains("\r\nMEG-DEVICE-ID: device-1\r\n"));
        for (String request : innerRequests.subList(0, 2)) {
            assertTrue(request, request.startsWith("POST /upload HTTP/1.1\r\n"));
            assertTrue(request, request.endsWith("\r\n\r\n5\r\nhello\r\n5\r\nworld\r\n0\r\n\r\n"));
        }
    }

    @Test
    public void gatewayErrorsReachTheListenersAndTheClient() throws Exception {
        int port = startGatewayProxy(serverSocket(), "http");
        List<String> events = new CopyOnWriteArrayList<>();
        sdk.setAuthFailureListener((reason, code) -> events.add("auth " + reason + " " + code));
        sdk.setWebsiteAuthFailureListener((credentials, code, title, message, body, status) ->
                events.add("website " + credentials + " " + code + " " + title + " " + message + " " + body + " " + status));
        sdk.setSSLFailureListener((host, code) -> events.add("ssl " + host + " " + code));
        replies.add(cipher -> outer("401 Unauthorized", "", new byte[0]));
        replies.add(cipher -> outer("200 OK", "MEG-GW-ERROR-CODE: 3002\r\nREQUIRED_USER_AUTH_TYPE: NTLM\r\n"
                + "REQUIRED_USER_REALM: corp\r\nMEG-GW-ERROR-SUBCODE: 7\r\n", new byte[0]));
        replies.add(cipher -> outer("502 Bad Gateway", "MEG-GW-ERROR-CODE: 1003\r\nMEG-GW-CERT-ERROR-CODE: 2\r\n"
                + "MEG-GW-HANDLE-UNTRUSTED-CERT: true\r\n", new byte[0]));

        String request = "GET http://intranet.corp/ HTTP/1.1\r\nHost: intranet.corp\r\n\r\n";
        assertTrue(exchange(port, request).startsWith("HTTP/1.1 401 Unauthorized Gateway\r\n"));
        assertTrue(exchange(port, request).startsWith("HTTP/1.1 401 Gateway website auth error\r\n"));
        try (SSLSocket tls = intercepted()) {
            tls.getOutputStream().write("GET / HTTP/1.1\r\nHost: intranet.corp\r\n\r\n".getBytes(ISO_8859_1));
            String page = readAll(tls.getInputStream());
            assertTrue(page, page.startsWith("HTTP/1.1 502 SSL Error\r\n"));
            assertTrue(page, page.contains("This webpage has been blocked as per corporate policy."));
        }
        assertEquals(Arrays.asList("auth gw 401", "website guid-1 200 intranet.corp NTLM corp 7", "ssl intranet.corp 2"),
                events);
    }

    @Test
    public void generatedErrorPageCarriesItsLocalizedTextInUtf8() throws Exception {
        int port = startGatewayProxy(serverSocket(), "http");
        replies.add(cipher -> outer("401 Unauthorized", "", new byte[0]));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            String response = exchange(port, "GET http://intranet.corp/ HTTP/1.1\r\nHost: intranet.corp\r\n\r\n");
            int start = response.indexOf("\r\n\r\n") + 4;
            String body = new String(response.substring(start, start + Integer.parseInt(header(response,
                    "Content-Length"))).getBytes(ISO_8859_1), UTF_8);
            assertTrue(body, body.endsWith("<p>Zeit\u00fcberschreitung der Anmeldung. Geben Sie Ihre "
                    + "Unternehmensanmeldedaten erneut ein.</p></body></html>"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void gatewayConfigurationChoosesTheGatewayForAHost() {
        GatewayConnectionInfo first = gateway("first", "https://gw1.test/gw");
        first.blockedHostPatterns = Collections.singletonList(Pattern.compile("secret\\.corp"));
        GatewayConnectionInfo second = gateway("second", "https://gw2.test/gw");
        sdk.setProxyConnectionParams(Arrays.asList(first, second));

        assertEquals(new HashSet<>(Arrays.asList(first, second)), new HashSet<>(sdk.getProxyConnectionParams()));
        assertSame(second, sdk.getProxyConnectionParams("second"));
        assertEquals(new HashSet<>(Arrays.asList(first, second)), new HashSet<>(sdk.getMatchingGateways("www.corp")));
        assertSame(second, sdk.getMatchingGateway("secret.corp"));
        assertNull(sdk.getMatchingGateway("www.other"));

        sdk.removeProxyConnectionParams(Collections.singletonList("second"));
        assertNull(sdk.getProxyConnectionParams("second"));
        assertNull(sdk.getMatchingGateway("secret.corp"));
        assertSame(first, sdk.getMatchingGateway("www.corp"));

        sdk.stopRequestProxyToGateway();
        assertFalse(sdk.shouldProxyRequestsToGateway());
        sdk.startRequestProxyToGateway();
        assertTrue(sdk.shouldProxyRequestsToGateway());
    }

    @Test
    public void tlsGatewayIsPinnedAndSeesTheClientCertificate() throws Exception {
        KeyPair gatewayKeys = keyPair();
        X509Certificate gatewayCert = certificate("gateway", gatewayKeys, null, null, false);
        KeyPair clientKeys = keyPair();
        X509Certificate clientCert = certificate("client", clientKeys, null, null, false);
        List<Certificate> clientChains = new CopyOnWriteArrayList<>();
        SSLContext gatewayContext = SSLContext.getInstance("TLS");
        gatewayContext.init(keyManagers(pkcs12(gatewayKeys.getPrivate(), PASSWORD, gatewayCert), PASSWORD),
                new X509TrustManager[] {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                clientChains.add(chain[0]);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        SSLServerSocket gatewaySocket = (SSLServerSocket) gatewayContext.getServerSocketFactory()
                .createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        gatewaySocket.setNeedClientAuth(true);

        sdk.setClientCertificate(base64(pkcs12(clientKeys.getPrivate(), PASSWORD, clientCert), PASSWORD));
        sdk.setClientCertificatePwd(new String(PASSWORD));
        gatewayServer(gatewaySocket, "https");
        sdk.setGatewayPinningEnabled(true);
        sdk.setGatewayPinningCerts(Collections.singletonList(gatewayCert));
        try {
            int port = sdk.startProxy(-1);
            String request = "GET http://intranet.corp/ HTTP/1.1\r\nHost: intranet.corp\r\n\r\n";
            for (int i = 0; i < 3; i++) {
                replies.add(cipher -> outer("200 OK", "Connection: close\r\n", cipher.doFinal(inner("pinned"))));
            }
            assertEquals(new String(inner("pinned"), ISO_8859_1), exchange(port, request));
            assertEquals(Collections.singletonList(clientCert), clientChains);

            sdk.setGatewayPinningCerts(Collections.singletonList(clientCert));
            assertEquals("", exchange(port, request));
            sdk.setProxyPinningCerts(Collections.singletonList(gatewayCert));
            assertEquals(new String(inner("pinned"), ISO_8859_1), exchange(port, request));

            // A new client certificate is taken when startProxy refreshes the running proxy.
            KeyPair newClientKeys = keyPair();
            X509Certificate newClientCert = certificate("client2", newClientKeys, null, null, false);
            sdk.setClientCertificate(base64(pkcs12(newClientKeys.getPrivate(), PASSWORD, newClientCert), PASSWORD));
            assertEquals(port, sdk.startProxy(-1));
            assertEquals(new String(inner("pinned"), ISO_8859_1), exchange(port, request));
            assertEquals(newClientCert, clientChains.get(clientChains.size() - 1));
        } finally {
            sdk.setProxyPinningCerts(new ArrayList<>());
            sdk.setGatewayPinningCerts(new ArrayList<>());
            sdk.setClientCertificate(null);
            sdk.setClientCertificatePwd(null);
        }
    }

    /** Starts the proxy with one gateway for corp and its subdomains, served by the test's own gateway. */
    private int startGatewayProxy(ServerSocket socket, String scheme) throws Exception {
        gatewayServer(socket, scheme);
        return sdk.startProxy(-1);
    }

    private void gatewayServer(ServerSocket socket, String scheme) {
        int port = serve(socket, (gateway, connection) -> {
            InputStream in = gateway.getInputStream();
            String head;
            while (!(head = readHead(in)).isEmpty()) {
                outerHeads.add(head);
                gatewayConnections.add(connection);
                long offset = Long.parseLong(header(head, "MEG-GW-IV-OFFSET"));
                innerRequests.add(new String(ctr(offset).doFinal(readChunked(in)), ISO_8859_1));
                gateway.getOutputStream().write(replies.remove().reply(ctr(offset)));
            }
        });
        sdk.setRequestorApp(MaaS360GatewaySDK.RequestorApp.APPSDK);
        sdk.setProxyConnectionParams(Collections.singletonList(gateway("gw", scheme + "://127.0.0.1:" + port + "/gw")));
    }

    private static GatewayConnectionInfo gateway(String identifier, String uri) {
        GatewayConnectionInfo info = new GatewayConnectionInfo();
        info.identifier = identifier;
        info.uri = URI.create(uri);
        info.accessMethod = GatewayConnectionInfo.AccessMethod.GATEWAY;
        info.allowedHostPatterns = Collections.singletonList(Pattern.compile("(.*\\.)?corp"));
        info.blockedHostPatterns = Collections.emptyList();
        info.gwAuthToken = "gw-token";
        info.guid = "guid-1";
        info.deviceId = "device-1";
        info.sslTrustedSites = new ArrayList<>();
        info.encKey = KEY;
        info.initVector = IV;
        return info;
    }

    /** The gateway's cipher: AES/CTR with the IV advanced by the offset the proxy sent. */
    private static Cipher ctr(long offset) throws Exception {
        byte[] counter = new BigInteger(1, IV).add(BigInteger.valueOf(offset)).toByteArray();
        byte[] iv = new byte[16];
        System.arraycopy(counter, Math.max(0, counter.length - 16), iv, Math.max(0, 16 - counter.length),
                Math.min(16, counter.length));
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] inner(String body) {
        return ("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes(ISO_8859_1);
    }

    private static byte[] outer(String status, String headers, byte[] body) {
        byte[] head = ("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length + "\r\n\r\n")
                .getBytes(ISO_8859_1);
        byte[] all = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(data);
        deflater.finish();
        byte[] buffer = new byte[1024];
        return Arrays.copyOf(buffer, deflater.deflate(buffer));
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    private static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            if (line.startsWith(name + ": ")) {
                return line.substring(name.length() + 2);
            }
        }
        return null;
    }

    /** A CONNECT to intranet.corp:443 through the proxy, then TLS trusting only the proxy's certificate. */
    private SSLSocket intercepted() throws Exception {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), sdk.getProxyPort());
        socket.setSoTimeout(10000);
        socket.getOutputStream().write("CONNECT intranet.corp:443 HTTP/1.1\r\n\r\n".getBytes(ISO_8859_1));
        assertTrue(readHead(socket.getInputStream()).startsWith("HTTP/1.1 200 OK\r\n"));
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("proxy", sdk.getSSLCertificate());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(socket, "intranet.corp", 443, true);
        tls.startHandshake();
        return tls;
    }

    /** Sends the parts to the proxy, each in a write of its own, and reads the answer until the proxy closes. */
    private static String exchange(int port, String... parts) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    Thread.sleep(300);
                }
                out.write(parts[i].getBytes(ISO_8859_1));
            }
            return readAll(socket.getInputStream());
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException reset) {
            // A refused request ends in a reset; what was read counts.
        }
        return new String(out.toByteArray(), ISO_8859_1);
    }

    /** The head up to and with the blank line, read a byte at a time; "" at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0) {
            head.append((char) c);
        }
        return head.toString().endsWith("\r\n\r\n") ? head.toString() : "";
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int size;
        while ((size = Integer.parseInt(readLine(in), 16)) > 0) {
            byte[] chunk = new byte[size + 2];
            readFully(in, chunk);
            body.write(chunk, 0, size);
        }
        while (!readLine(in).isEmpty()) {
            // trailers
        }
        return body.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                throw new IOException("end of stream");
            }
            line.append((char) c);
        }
        return line.toString().trim();
    }

    private static void readFully(InputStream in, byte[] bytes) throws IOException {
        for (int offset = 0, read; offset < bytes.length; offset += read) {
            if ((read = in.read(bytes, offset, bytes.length - offset)) < 0) {
                throw new IOException("end of stream");
            }
        }
    }

    private ServerSocket serverSocket() throws IOException {
        return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Serves each accepted connection on a thread of its own; connections are counted from 1. */
    private int serve(ServerSocket server, Handler handler) {
        servers.add(server);
        AtomicInteger connections = new AtomicInteger();
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    int connection = connections.incrementAndGet();
                    Thread worker = new Thread(() -> {
                        try (Socket accepted = socket) {
                            handler.handle(accepted, connection);
                        } catch (Exception ignored) {
                            // the connection ends
                        }
                    });
                    worker.setDaemon(true);
                    worker.start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }
}
