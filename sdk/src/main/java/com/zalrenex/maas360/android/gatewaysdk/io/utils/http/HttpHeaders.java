package com.zalrenex.maas360.android.gatewaysdk.io.utils.http;

import com.zalrenex.maas360.android.gatewaysdk.io.utils.AppendableCharSequence;
import com.zalrenex.maas360.android.gatewaysdk.sdk.MaaS360GatewaySDKConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The headers of one HTTP message. Names are case-insensitive; the values of a name keep their
 * order.
 */
public abstract class HttpHeaders {

    public static final class Names {
        public static final String CONNECTION = "Connection";
        public static final String ACCEPT_ENCODING = "Accept-Encoding";

        private Names() {
        }
    }

    private static final String HOST = "Host";
    private static final String DATE = "Date";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String TRANSFER_ENCODING = "Transfer-Encoding";

    /**
     * Appends a value and keeps those already there, while set replaces them all.
     */
    public abstract void add(String name, String value);

    /**
     * The first value of the name, or null.
     */
    public abstract String get(String name);

    /**
     * A copy of the values of the name; empty when there are none.
     */
    public abstract List<String> getAll(String name);

    public abstract void set(String name, String value);

    public abstract boolean contains(String name);

    public abstract void remove(String name);

    /**
     * A copy of the names, in the order they were first added.
     */
    public abstract Set<String> names();

    /**
     * Writes each header as "Name: value" and CRLF.
     */
    public static void encode(HttpHeaders headers, AppendableCharSequence buf) {
        // Each value is written as its own header line and is never comma-joined. No blank line
        // follows the last header, so the caller ends the block.
        for (String name : headers.names()) {
            for (String value : headers.getAll(name)) {
                buf.append(name).append(": ").append(value).append("\r\n");
            }
        }
    }

    public String getHost() {
        return get(HOST);
    }

    public void setHost(String host) {
        set(HOST, host);
    }

    /**
     * The identifier of the gateway a client chose.
     */
    public String getGateway() {
        return get(MaaS360GatewaySDKConstants.MAAS360_GATEWAY_IDENTIFIER_HEADER);
    }

    public String getIgnoreAuthFailure() {
        return get(MaaS360GatewaySDKConstants.MAAS360_GATEWAY_IGNORE_AUTH_FAILURE_HEADER);
    }

    public boolean isTransferEncodingChunked() {
        for (String value : getAll(TRANSFER_ENCODING)) {
            // Codings may be spread over several values and comma lists, so "gzip, chunked" counts
            // as chunked.
            for (String coding : value.split(",")) {
                if ("chunked".equalsIgnoreCase(coding.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The Content-Length, or the default when it is missing or not a number.
     */
    public long getContentLength(long defaultValue) {
        String value = get(CONTENT_LENGTH);
        if (value != null) {
            try {
                // Surrounding spaces are allowed. A negative number still parses and is returned
                // as it is, not replaced by the default.
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                // fall through to the default
            }
        }
        return defaultValue;
    }

    public void setDate(Date date) {
        // SimpleDateFormat keeps mutable state, so each call builds its own. Locale.US keeps day
        // and month names in English, and GMT fixes the zone the HTTP date form expects.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        set(DATE, format.format(date));
    }

    /**
     * @param keepAlive whether the connection is to stay open
     * @param keepAliveByDefault whether the protocol keeps connections open without saying so (HTTP/1.1);
     *            when it does, Connection is only sent to close
     */
    public void setKeepAlive(boolean keepAlive, boolean keepAliveByDefault) {
        // Connection is written only when it differs from the protocol default: HTTP/1.1 closing
        // sends "close", and HTTP/1.0 keep-alive sends "keep-alive". In the other two cases any
        // Connection header is removed.
        if (keepAliveByDefault) {
            if (keepAlive) {
                remove(Names.CONNECTION);
            } else {
                set(Names.CONNECTION, "close");
            }
        } else {
            if (keepAlive) {
                set(Names.CONNECTION, "keep-alive");
            } else {
                remove(Names.CONNECTION);
            }
        }
    }
}
