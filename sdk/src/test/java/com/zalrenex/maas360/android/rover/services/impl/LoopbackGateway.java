/*
 * Runs a small HTTP server on a free loopback port that acts as the gateway for the service tests,
 * and adds a helper that runs the Robolectric main looper while it polls a condition. The
 * constructor builds the expected Basic Authorization header and starts the server, and every
 * request then goes to handle. handle checks the status path first, then the credentials, then the
 * site info and policy paths. The policy is written by the test thread and read on the server's
 * thread. close stops the server.
 */
package com.zalrenex.maas360.android.rover.services.impl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.roverapps.roverlink.roverlink.SiteInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tests' own gateway on loopback: GET [any path]/siteinfo/ answers the site info (gateway URI
 * [url]/gw) once the Basic credentials match, [url]/statusNNN/siteinfo/ answers status NNN, and
 * GET /gw/policy/ answers the policy body set by the test.
 */
public class LoopbackGateway {

    /**
     * The whole path must match, and the digits must follow 'status' directly:
     * '/x/status408/siteinfo/' gives group 1 = "408", while '/status-408/siteinfo/' does not
     * match.
     */
    private static final Pattern STATUS_PATH = Pattern.compile(".*/status(\\d+)/siteinfo/");

    private final HttpServer server;

    private final String authorization;

    /**
     * setPolicy writes this on the test thread and handle reads it on the server's thread, so
     * volatile makes the latest write visible there; until it is set, the policy path answers an
     * empty body.
     */
    volatile String policy = "";

    public LoopbackGateway(String user, String password) throws IOException {
        // For user "CORP\alice" and password "secret" this is "Basic " followed by the Base64 of
        // the UTF-8 bytes of "CORP\alice:secret"; handle compares the request header to this exact
        // string.
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which url() reads back, and backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context at "/" sends every path to handle, which does its own dispatch.
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        // Has no trailing slash, so callers append paths such as "/site-a" or "/gw".
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void close() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** The URL of a loopback port that nothing listens on. */
    public static String unreachableUrl() throws IOException {
        // Binds a free loopback port only to learn its number; try-with-resources closes the
        // socket before the URL is used, so nothing listens there when the URL is returned.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * The status path is checked before the credentials, so it answers its code even without an
     * Authorization header. Any other path needs the exact header or gets a 401 with a Basic
     * challenge. Any path ending in "/siteinfo/" gets the site info, whose gateway line points
     * back at this server's /gw. Only "/gw/policy/" gets the policy, and the rest get 404.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher status = STATUS_PATH.matcher(path);
        if (status.matches()) {
            respond(exchange, Integer.parseInt(status.group(1)), "text/plain", "");
        } else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"gateway\"");
            respond(exchange, 401, "text/plain", "");
        } else if (path.endsWith("/siteinfo/")) {
            respond(exchange, 200, SiteInfo.classMimeType, "gateway=" + url() + "/gw\n");
        } else if (path.equals("/gw/policy/")) {
            respond(exchange, 200, "text/plain", policy);
        } else {
            respond(exchange, 404, "text/plain", "");
        }
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String body)
            throws IOException {
        // The body is sent as raw bytes. A length of -1 tells HttpServer that no body follows,
        // because passing 0 would select chunked encoding.
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        // Closing the response body ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms give the ten seconds, not counting the time idle and the condition
        // take. idle runs tasks that other threads posted to the main looper, so their state
        // changes are in place before the condition is checked.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
