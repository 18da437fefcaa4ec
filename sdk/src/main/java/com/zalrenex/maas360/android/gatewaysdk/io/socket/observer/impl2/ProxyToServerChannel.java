/*
 * Relays one HTTP request from a paired client channel to either the origin server or an
 * enterprise gateway, and parses the reply with a state machine driven by handlePacket. The
 * constructor resolves the target, takes a pooled connection for the same route or opens a new
 * socket, and builds the whole outgoing request into initialPacket, which is written once the
 * connection (and TLS handshake, if any) is ready. In gateway mode the client request is carried
 * as chunks of a POST body produced by doCipher, and gateway status codes and error headers become
 * synthetic HTML pages. In direct mode the status line, headers, chunk framing and trailers are
 * re-emitted to the client after hop-by-hop headers are stripped. When the end of the response is
 * known, eofDetermined either offers the connection back to ProxyConnectionManager under route or
 * closes it, then tells the paired channel.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.impl2;

import android.text.TextUtils;

import com.zalrenex.maas360.android.dlpsdk.localization.SDKLocalizationHelper;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder.SSLSocketChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.ByteWrapper;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.NIOUtils;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.http.HttpHeaders;
import com.zalrenex.maas360.android.gatewaysdk.sdk.MaaS360GatewaySDK;
import com.zalrenex.maas360.android.gatewaysdk.sdk.impl.MaaS360GatewaySDKImpl;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Each instance serves one response: after eofDetermined it clears both the pair link and, when
 * pooling, m_responder, so a reused connection is driven by a new instance that calls setObserver
 * on it.
 */
public class ProxyToServerChannel extends ProxyChannel<ProxyChannel.ResponseState, ProxyChannel.RequestState> {
    
    private static final String LOG_TAG = "MaaS360GatewaySDK";
    
    /**
     * Stays -1 until handleInitialLine parses the status line; isContentAlwaysEmpty and both
     * gateway switches read it.
     */
    private int responseCode = -1;
    /**
     * Set only by startTunnelConnection; it makes writeInitialPartsAndResumeReading skip HTTP
     * parsing and stream every later byte raw to the client.
     */
    private boolean isTunneling = false;
    /**
     * True when requestConnection returned a pooled responder, in which case the constructor
     * writes the request at once instead of waiting for connectionOpened.
     */
    private boolean isCachedConn = false;
    /**
     * Suppresses the listener calls for ERR_FAILED_AUTH and ERR_FAILED_AUTH_NTLM; the listener
     * call for an outer 401 status does not check it.
     */
    private boolean ignoreAuthFailure;
    
    // Gateway response headers
    private static final String HEADER_GATEWAY_SERVICED_BY = "MEG-GW-SERVICED-BY";
    /**
     * Relay headers are read only when the gateway access method is RELAY, and only for logging.
     */
    private static final String HEADER_RELAY_SERVICED_BY = "MEG-RL-SERVICED-BY";
    private static final String HEADER_GATEWAY_ERROR_CODE = "MEG-GW-ERROR-CODE";
    private static final String HEADER_GATEWAY_ERROR_MSG = "MEG-GW-ERROR-MSG";
    /**
     * A value of 1 sets isResponseCompressed; a missing or non-numeric value throws
     * NumberFormatException, which is caught and leaves the flag as it was.
     */
    private static final String HEADER_MEG_COMPRESSED = "MEG-COMPRESSED";
    private static final String HEADER_GW_SERVICED_AT_TIMESTAMP = "MEG-GW-SERVICED-AT-TIMESTAMP";
    private static final String HEADER_RL_SERVICED_AT_TIMESTAMP = "MEG-RL-SERVICED-AT-TIMESTAMP";
    /**
     * These two values and MEG_GW_ERROR_SUBCODE are passed to the website-auth listener on
     * ERR_FAILED_AUTH_NTLM.
     */
    private static final String REQUIRED_USER_AUTH_TYPE = "REQUIRED_USER_AUTH_TYPE";
    private static final String REQUIRED_USER_REALM = "REQUIRED_USER_REALM";
    private static final String MEG_GW_ERROR_SUBCODE = "MEG-GW-ERROR-SUBCODE";

    //(Header for when error response from Gateway is due to certificate problems )
    private static final String HEADER_MEG_GW_CERT_ERROR_CODE = "MEG-GW-CERT-ERROR-CODE";
    /**
     * Parsed with Boolean.valueOf, so only the text "true" in any case turns it on; a missing
     * header gives false.
     */
    private static final String HEADER_MEG_GW_HANDLE_UNTRUSTED_CERT = "MEG-GW-HANDLE-UNTRUSTED-CERT";

    
    // response bodies for various scenarios
    private static final String UNAUTHORIZED_GATEWAY_RESPONSE_BODY_HEADER = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
    "<title>Authentication Timed Out</title></head><body><h2>Webpage not available</h2><p>The webpage could not be loaded because:</p><p>";

    /**
     * Used for certificate error codes outside 1..5; unlike responseBodyHeader these page headers
     * are fixed English and not localised.
     */
    private static final String SSL_RESPONSE_BODY_HEADER = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
            "<title>SSL Error</title></head><body><h2>Webpage not available</h2><p>The webpage could not be loaded because:</p><p>";
    
    private static final String SSL_RESPONSE_BODY_HEADER_UNTRUSTED = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
            "<title>SSL Error</title></head><body><h2>Website Certificate Not Trusted</h2><p>The webpage could not be loaded because:</p><p>";
    
    /**
     * Closes every synthetic HTML page built in this class.
     */
    private static final String responseBodyFooter = "</p></body></html>";
    
    // Server Error Codes Used
    private static final int ERR_UNKNOWN_ERROR = 1000;
    /**
     * Compared against HEADER_GATEWAY_ERROR_CODE on an outer 502; a code with no case, or a
     * missing header read as -1, ends in the "Unknown Error" page.
     */
    private static final int ERR_INTERNAL_ERROR = 1001;
    private static final int ERR_UNKNOWN_HOST = 1002;
    private static final int ERR_SSL_ERROR = 1003;
    private static final int ERR_TIME_OUT = 1004;

    
    /**
     * Both codes are only examined when the outer gateway status is 200.
     */
    private static final int ERR_FAILED_AUTH = 3001;
    private static final int ERR_FAILED_AUTH_NTLM = 3002;
    
    
    /**
     * Matched in the 502 switch and produces the "Proxy Error" page.
     */
    private static final int ERR_INBOUND_PROXY_ERROR = 2000;

    
    /**
     * Pool key for this connection. Setting it to null (non-HTTP/1.1 status line or Connection:
     * close) makes eofDetermined close the socket instead of offering it for reuse.
     */
    ProxyConnectionManager.P2SRoute route;
    
    /**
     * Built only in gateway mode, so direct requests log it as null.
     */
    private String requestId;
    
    /**
     * Host part of sslHostPort without the port; shown in the generic SSL error page and used as
     * the trusted-site lookup key.
     */
    private String sslHost;
    /**
     * Host (with port if one was given) of the requested resource, handed to the website-auth
     * listener.
     */
    private String requestHost;
    
    /**
     * Filled by formInitialPackets, written exactly once by writeInitialPartsAndResumeReading and
     * then dropped.
     */
    private byte[] initialPacket;
    
    /**
     * constructor when connection needs to be established
     */
    ProxyToServerChannel(ClientToProxyChannel pairedChannel, String[] initialLineParts, String sslHostPort, URI remoteUrl, byte[] packet, boolean reqEofDetermined, boolean ignoreAuthFailure) throws NumberFormatException, IOException {
        // The pair link from the base class must exist before startConnection, which arms a
        // timeout on the paired responder.
        super(pairedChannel);
        this.ignoreAuthFailure = ignoreAuthFailure;
        // A null remoteUrl selects a raw tunnel; formInitialPackets is not called, so
        // initialPacket stays null for tunnels.
        if (remoteUrl == null) {
            startTunnelConnection(sslHostPort);
        } else {
            // The request is assembled now so it can be written as soon as the connection is
            // ready, which for a pooled connection is a few lines below.
            startConnection(remoteUrl, sslHostPort);
            formInitialPackets(initialLineParts, sslHostPort, packet, reqEofDetermined);

            // remove port suffix from sslHostPort
            sslHost = sslHostPort;
            // For example "abc:8443" becomes "abc"; a value without a colon is kept whole.
            if (sslHost != null &&
                    sslHost.contains(":")) {
                sslHost = sslHost.substring(0, sslHost.indexOf(":"));
            }
        }
        // A pooled responder is already connected, so no connectionOpened call is awaited: its
        // events are redirected here, the state jumps to CONNECTED and the request is written
        // immediately.
        if (isCachedConn) {
            m_responder.setObserver(this);
            become(ResponseState.CONNECTED);
            m_pairedChannel.m_responder.updateActivityTime();
            writeInitialPartsAndResumeReading();
            Maas360Logger.i(LOG_TAG, "Found a connection from cache.");
        } else {
            // On a miss, startConnection has already opened a socket and left the state at
            // WAITING_CONNECTION; the request goes out from connectionOpened or
            // sslHandshakeCompleted.
            Maas360Logger.i(LOG_TAG, 
                            "Connection cache miss. Creating a new connection.");
        }
    }
    
    /**
     * Resolves by name through the platform resolver and throws UnknownHostException when the name
     * cannot be resolved.
     */
    private InetAddress getInetAddress(String remoteHost) throws UnknownHostException {
        return InetAddress.getByName(remoteHost);
    }
    
    private InetSocketAddress getSocketAddressFromURI(URI remoteUrl) throws UnknownHostException {
        int port = remoteUrl.getPort();
        if (-1 == port) {
            port = (m_isSsl) ? 443 : 80;
        }
        
        return new InetSocketAddress(getInetAddress(remoteUrl.getHost()), port);
    }
    
    /**
     * "h:8443" splits into host h and port 8443, and a non-numeric port throws
     * NumberFormatException. Without a colon the InetSocketAddress constructor tries to resolve
     * the name itself and, if that fails, yields an unresolved address instead of throwing.
     */
    private InetSocketAddress getSocketAddressFromHostPort(final String resourceHostPort, final boolean isSSL) 
            throws UnknownHostException {
        final int delimLoc = resourceHostPort.indexOf(':');
        
        if (-1 != delimLoc) {
            return new InetSocketAddress(getInetAddress(resourceHostPort.substring(0, delimLoc)),
                    Integer.parseInt(resourceHostPort.substring(delimLoc + 1)));
        } else {
            return new InetSocketAddress(resourceHostPort, (isSSL) ? 443 : 80);
        }
    }
    
    
    /**
     * Keys the route by resolved IP and port, so two host names that resolve to the same address
     * share pooled connections. mSeq is reset before and after because it is the same builder used
     * for request and response assembly.
     */
    private String getHostAndPortFromInetAddress(final InetSocketAddress address) {
        mSeq.reset();
        mSeq.append(address.getAddress().getHostAddress()).append(":").append(Integer.toString(address.getPort()));
        final String hostAndPort = mSeq.toString();
        mSeq.reset();
        return hostAndPort;
    }
    
    
    /**
     * In gateway mode TLS follows the gateway URI's scheme; in direct mode it is used exactly when
     * an SSL host:port was supplied.
     */
    private void startConnection(URI remoteUrl, String sslResourceHostPort) throws IOException {
        m_isSsl = (viaGateway)
                ? ("https".equalsIgnoreCase(currGateway.uri.getScheme()))
                        : (sslResourceHostPort != null);
        
        /**
         * if sslResourceHostPort is set,  use it to connect to server
         * Only when corp mode is off, remoteUrl is used to connect to remote server
         */
        if (!viaGateway && sslResourceHostPort != null) {
            // A direct SSL request connects to the given host:port, and remoteUrl is not used for
            // the address.
            m_address = getSocketAddressFromHostPort(sslResourceHostPort, m_isSsl);
        } else {
            // Gateway mode connects to the gateway URI whatever the target resource is.
            m_address = getSocketAddressFromURI(viaGateway ? currGateway.uri : remoteUrl);
        }

        // The route combines the resolved address with the TLS flag, so plain and TLS connections
        // to the same address are pooled separately.
        route = new ProxyConnectionManager.P2SRoute(getHostAndPortFromInetAddress(m_address), m_isSsl);
        
        // Reuse a cached connection for this route if one is available
        if (null != (m_responder = ProxyConnectionManager.getInstance().requestConnection(route))) {
            isCachedConn = true;
            return;
        }
        
        // Each new TLS connection gets a fresh SSLEngine from the service's client context.
        if (!m_isSsl) {
            m_nioService.openSocket(m_address, this);
        } else {
            m_responder = m_nioService.openSSLSocket(m_nioService.getClientSslContext().createSSLEngine(), 
                    m_address, this);
        }
        // Arms the client-side connect timeout while the server connection is pending.
        m_pairedChannel.m_responder.setClientConnectTimeOut();
        become(ResponseState.WAITING_CONNECTION);
    }
    
    /**
     * Tunnels resolve the target with a default port of 443 but do not set m_isSsl, so a plain
     * socket is opened and bytes pass through without TLS handling here.
     */
    private void startTunnelConnection(String sslResourceHostPort) throws IOException {     
        Maas360Logger.i(LOG_TAG, "Request route: TUNNELING");     
        Maas360Logger.i(LOG_TAG, "Request host: ", sslResourceHostPort);
        isTunneling = true;     
        
        m_address = getSocketAddressFromHostPort(sslResourceHostPort, true);     
        
        // The route uses m_isSsl as it currently stands, since this method does not assign it.
        route = new ProxyConnectionManager.P2SRoute(getHostAndPortFromInetAddress(m_address), m_isSsl);
        
        // Reuse a cached connection for this route if one is available
        if (null != (m_responder = ProxyConnectionManager.getInstance().requestConnection(route))) {         
            isCachedConn = true;         
            return;     
        }     
        
        m_nioService.openSocket(m_address, this);     
        m_pairedChannel.m_responder.setClientConnectTimeOut();     
        become(ResponseState.WAITING_CONNECTION); 
    }
    
    private static String getHostPort(String completeUrl, String sslHostPort) {
        if (sslHostPort != null) {
            return sslHostPort;
        }
        String hostPort = null;
        try {
            URI uri = new URI(completeUrl);
            hostPort = uri.getHost();
            if (uri.getPort() != -1) {
                 hostPort = hostPort + ":" + uri.getPort();
            }
        } catch (URISyntaxException e) {
            throw new RuntimeException("Error in parsing URI " + completeUrl, e);
        }
        return hostPort;
    }
    
    private static String getRelativeUrlString(String completeUrl) {
        int numberOfCharsToSkip = 0;
        try {
            URI uri = new URI(completeUrl);
            if (uri.getScheme() == null) {
                return completeUrl;
            }
            numberOfCharsToSkip += uri.getScheme().length() + 3; //3 for ://
            numberOfCharsToSkip += uri.getHost().length();
            if (uri.getPort() != -1) {
                numberOfCharsToSkip += String.valueOf(uri.getPort()).length() + 1;
        }
        } catch (URISyntaxException e) {
            throw new RuntimeException("Error in parsing URI " + completeUrl, e);
        }
        String relativeUrl = completeUrl.substring(numberOfCharsToSkip);
        if (TextUtils.isEmpty(relativeUrl)) {
            relativeUrl = "/";
        }
        return relativeUrl;
    }
    
    private static URI getRelativeURI(URI fullPath) {
        try {
            String path = fullPath.getPath();
            if (path == null || path.isEmpty()) {
                path = "/";
            }
          
            return new URI(null, fullPath.getUserInfo(), null, -1, path, fullPath.getQuery(), fullPath.getFragment());
        } catch (URISyntaxException e) {
            throw new RuntimeException("Error in parsing URI " + fullPath, e);
        }
    }

    /**
     * The zero-size last chunk that ends the chunked POST body sent to the gateway.
     */
    private static final byte[] EmptyLastHttpContent = "0\r\n\r\n".getBytes();
    
    /**
     * Used both as the version in the gateway POST line and as the only status-line version that
     * allows pooling.
     */
    private static final String HTTP_1_1_STRING = "HTTP/1.1";
    
    /**
     * In gateway mode the output is the outer POST header block plus one chunk holding the
     * client's request line and packet; in direct mode it is the rewritten request line followed
     * by the packet as is.
     */
    private void formInitialPackets(String[] initialLineParts, String sslHostPort, byte[] packet, boolean reqEofDetermined) {
        String proxyMode = (viaGateway) ? "PROXY" : "DIRECT";

        Maas360Logger.i(LOG_TAG, "Request route: ", proxyMode);

        List<byte[]> packets = new ArrayList<byte[]>(10);
        
        if (viaGateway) {
            // The POST body is chunked: the first chunk is built below, and each later client
            // packet becomes its own chunk in respondPacket.
            mSeq.append("POST ").append(getRelativeURI(currGateway.uri).toString()).append(" ").append(HTTP_1_1_STRING).append("\r\n");
            mSeq.append("Host: ").append(currGateway.uri.getHost()).append("\r\n");
            mSeq.append("Transfer-Encoding: Chunked").append("\r\n");
            mSeq.append("Content-Type: application/octet-stream").append("\r\n");
            mSeq.append("Accept: */*").append("\r\n");
            mSeq.append("User-Agent: MaaS36Gateway/1.0").append("\r\n");
            mSeq.append("MEG-REQUESTOR-TYPE: ").append(MaaS360GatewaySDKImpl.INSTANCE.getRequestorApp().name()).append("\r\n");
            mSeq.append("Connection").append(": ").append("keep-alive").append("\r\n");
            if (currGateway.isGatewayFileShare) {
                mSeq.append("MEG-GATEWAY-WEBDAV-REQ: 1\r\n");
            }
            mSeq.append("MEG-REQUEST-TYPE: PROXY").append("\r\n");
            
            if (sslHostPort != null) {
                mSeq.append("MEG-USE-SSL: 1").append("\r\n");
            }
            
            // For example a clock value ending in ...1234567 gives "<deviceId>-1234567"; the
            // millisecond part repeats every 10,000,000 ms, so ids are not guaranteed unique.
            requestId = currGateway.deviceId + "-" + System.currentTimeMillis() % 10000000;
            
            mSeq.append("MEG-REQ-ID: ").append(requestId).append("\r\n");
            mSeq.append("MEG-DEVICE-ID: ").append(currGateway.deviceId).append("\r\n");
           
            if (currGateway.accessMethod == MaaS360GatewaySDK.GatewayConnectionInfo.AccessMethod.RELAY) {
                // The relay token is added only for the RELAY access method.
                mSeq.append("MEG-RL-AUTH-TOKEN: ").append(currGateway.rlAuthToken).append("\r\n");
            }
           
            mSeq.append("MEG-GW-AUTH-TOKEN: ").append(currGateway.gwAuthToken).append("\r\n");
            // Sends the value of ivCounter as it stands before doCipher is called further down for
            // this request.
            mSeq.append("MEG-GW-IV-OFFSET: ").append(Long.toString(ivCounter)).append("\r\n");
            mSeq.append("MEG-PROTOCOL-VERSION: ").append("5").append("\r\n");

            // Send untrust header only if site is on current gateway's trusted list
            if (currGateway.sslTrustedSites != null && currGateway.sslTrustedSites.size() != 0) {
                String host = null;
                if(sslHostPort != null) {
                    if (sslHostPort.contains(":")) {
                        host = sslHostPort.substring(0, sslHostPort.indexOf(":"));
                    }
                }

                if (currGateway.sslTrustedSites.contains(host)) {
                    mSeq.append("MEG-GW-UNTRUST-CERT: ACCEPT").append("\r\n");
                }
            }
            
            // Certificate auth is checked first; when neither flag is set the auth-method header
            // is left out.
            if (currGateway.isGatewayAuthCert) {
                mSeq.append("MEG-GW-AUTH-METHOD: CERTIFICATE").append("\r\n");
            } else if (currGateway.isDeviceCertUsedForAuth) {
                mSeq.append("MEG-GW-AUTH-METHOD: MAAS360AUTH").append("\r\n");
            }
            
            // The blank line ends the outer header block before any chunk is appended.
            mSeq.append("\r\n");
            packets.add(mSeq.toASCIIBytes());
            mSeq.reset();

            Maas360Logger.i(LOG_TAG, "Request Gateway: ", currGateway.uri.toString());
            Maas360Logger.i(LOG_TAG, "Request Id: ", requestId);
            
        }

        // When not through gateway, initialLine[1] can be a complete URI
        final String relativeUrl = getRelativeUrlString(initialLineParts[1]);
        Maas360Logger.i(LOG_TAG, "Request: ", initialLineParts[0], " ", relativeUrl);
        
        // This is the server host, where connecting or tunneling depends on the SSL params 
        requestHost = getHostPort(initialLineParts[1], sslHostPort);

        Maas360Logger.i(LOG_TAG, "Request host: ", requestHost);

        mSeq.append(initialLineParts[0]).append(" ")
            .append(relativeUrl).append(" ")
            .append(initialLineParts[2]).append("\r\n");
        final byte[] initialLine = mSeq.toASCIIBytes();
        mSeq.reset();

        if (viaGateway) {
            // The request line and packet go through doCipher together; when the client request is
            // already complete, doCipherFinal's output is appended so the whole request fits in
            // this one chunk.
            byte[] innerPacket = doCipher(NIOUtils.concat(initialLine, packet));
            
            if (reqEofDetermined) {
                innerPacket = NIOUtils.concat(innerPacket, doCipherFinal());
            }
            
            // A zero-length chunk would read as the end of the body, so empty output is not
            // framed. The size line is hex: 300 bytes gives "12c".
            if ( innerPacket != null && innerPacket.length > 0 ) {
                packets.add(Integer.toHexString(innerPacket.length).getBytes(US_ASCII));
                packets.add(NEW_LINE);
                packets.add(innerPacket);
                packets.add(NEW_LINE);
            }
            // When the request end is already known, the terminator is written now, and only this
            // first chunk is sent.
            if (reqEofDetermined) {
                packets.add(EmptyLastHttpContent);
            }
        } else {
            packets.add(initialLine);
            if (packet != null) {
                packets.add(packet);
            }
        }
        // The list is joined into one array so the request goes out in a single write.
        initialPacket = NIOUtils.concat(packets);
    }

    /**
     * Tunnels go straight to raw relaying; HTTP responses start by skipping leading control
     * characters before the status line. pairConnected then tells the client half that the server
     * side is ready.
     */
    private void writeInitialPartsAndResumeReading() {
        m_responder.write(initialPacket);
        initialPacket = null;
        become(isTunneling ? ResponseState.READ_VARIABLE_LENGTH_CONTENT : ResponseState.SKIP_CONTROL_CHARS);
        m_pairedChannel.pairConnected(this);
    }
    
    @Override
    public void connectionOpened() throws IOException {
        // Only a channel waiting for its socket accepts this callback; any other state throws.
        switch (currentState) {
        case WAITING_CONNECTION:
            become(ResponseState.CONNECTED);
            m_pairedChannel.m_responder.updateActivityTime();
            // For TLS the request is not written here but from sslHandshakeCompleted once the
            // handshake ends.
            if (m_isSsl) {
                ((SSLSocketChannelResponder) m_responder).beginHandshake();
            } else {
                writeInitialPartsAndResumeReading();
            }
            break;
            
        default:
            throw new RuntimeException("Invalid state for connectionOpened: " + currentState);
        }
    }

    @Override
    public void sslHandshakeCompleted() {
        writeInitialPartsAndResumeReading();
    }
    
    @Override
    protected void handlePacket(ByteWrapper buf) throws IOException {
        // Each state consumes what it can from buf; a handler returning false leaves its state
        // unchanged so the next packet resumes the same step.
        switch (currentState) {
        case SKIP_CONTROL_CHARS:
            skipControlCharacters(buf, ResponseState.READ_INITIAL);
            break;

        case READ_INITIAL:
            handleInitialLine(buf);
            break;

        case READ_HEADERS:
            handleHeaders(buf);
            break;

        case READ_VARIABLE_LENGTH_CONTENT:
            // Used for tunnels and for responses with no length: everything is forwarded until the
            // server closes, which arrives as eofReached.
            m_pairedChannel.respond(buf.residue());
            break;
            
        case READ_FIXED_LENGTH_CONTENT:
            // The response ends once the running count reaches contentLength; for example with
            // Content-Length 1000, packets of 600 and 400 bytes end it on the second, with reuse
            // allowed.
            final byte packet[] = buf.residue();
            contentServed += packet.length;
            m_pairedChannel.respond(packet);
            if (contentServed >= contentLength) {
                eofDetermined(true);
            }
            break;
        case READ_CHUNK_SIZE:
            handleChunkSize(buf);
            break;
    
        case READ_CHUNKED_CONTENT:
            handleChunkedContent(buf);
            break;
    
        case READ_CHUNK_DELIMITER:
            handleChunkDelimiter(buf);
            break;
    
        case READ_CHUNK_FOOTER:
            handleTrailingHeaders(buf);
            break;

        case WAITING_DISCONNECT:
            // Bytes that arrive after the response is finished are discarded.
            buf.discard();
            break;
            
        default:
            throw new RuntimeException("Invalid state for packetReceived: " + currentState);
        }
    }
    
    /**
     * Returns false until a full line has been collected in mSeq, with 8000 as the length limit
     * passed to readLine; partial bytes stay in mSeq for the next packet.
     */
    private boolean handleInitialLine(final ByteWrapper buf) throws NumberFormatException, IOException {
        if (!readLine(mSeq, buf, 8000)) {
            return false;
        }

        // Get the localised status messsages from the core MaaS360 code

        final String webpageNotAvailable = SDKLocalizationHelper.getLocalizedString("webpageNotAvailable","Webpage not available");

        final String webpageLoadFailed = SDKLocalizationHelper.getLocalizedString("webpageLoadFailed","The webpage could not be loaded because:");

        // Localised page header shared by the 504 and default pages below.
        final String responseBodyHeader = "<html>" + "<head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<title>" + webpageNotAvailable + "</title>" +"</head>"
                + "<body>" + "<h2>" + webpageNotAvailable + "</h2>" +"<p>" + webpageLoadFailed + "</p>" + "<p>";


        // "HTTP/1.1 200 OK" splits into version, code and reason; a non-numeric code makes
        // Integer.valueOf throw NumberFormatException, which propagates to the caller.
        String[] initialLine = splitInitialLine(mSeq.toString());
        if (initialLine.length < 3) {
            throw new RuntimeException("Invalid initialLine: " + initialLine);
        }
        
        responseCode = Integer.valueOf(initialLine[1]); 
        
        // Don't reuse connections where http 1.1 is NOT used
        if (!HTTP_1_1_STRING.equalsIgnoreCase(initialLine[0])) {
            // Remove the route from cache, so that it is not reused
            route = null;
        } 
        initialLine = null;
        become(ResponseState.READ_HEADERS);

        // In direct mode the status line still held in mSeq is forwarded with a CRLF appended.
        if (!viaGateway) {
            mSeq.append("\r\n");
            m_pairedChannel.respond(mSeq.toASCIIBytes());
        } else {
            // In gateway mode the outer status is not forwarded. 200 and 502 are decided after the
            // headers; every other code is answered here with a synthetic page and the connection
            // is closed without reuse.
            switch (responseCode) {
                case 200:
                case 502:
                    break;
    
                case 504:
                {
                    Maas360Logger.w(LOG_TAG, "Request Id: " + requestId, " received error: " + responseCode);
    
                    final String responseInitialLine = "HTTP/1.1 504 Gateway Timeout" ; // 504
                    final String gatewayTimeoutErrorBody = SDKLocalizationHelper.getLocalizedString("gatewayTimeoutBody","Unable to reach Enterprise Gateway. Try again. If the problem persists, contact your IT Administration for assistance.");
                    String responseBody = responseBodyHeader + gatewayTimeoutErrorBody + responseBodyFooter;
                    sendResponseToClient(responseInitialLine, responseBody);
                    eofDetermined(false);
    
                }
                break;
    
                case 401:
                {
                    Maas360Logger.w(LOG_TAG, "Request Id: " + requestId, " received error: " + responseCode);
    
                    // This listener call uses code 401 and does not check ignoreAuthFailure.
                    final String responseInitialLine = "HTTP/1.1 401 Unauthorized Gateway";
                    final String gatewayUnauthErrorBody = SDKLocalizationHelper.getLocalizedString("gatewayUnauthErrorBody","Authentication Timed Out. Enter your Corporate credentials to authenticate again.");
                    String responseBody = UNAUTHORIZED_GATEWAY_RESPONSE_BODY_HEADER + gatewayUnauthErrorBody + responseBodyFooter;
                    sendResponseToClient(responseInitialLine, responseBody);
                    eofDetermined(false);
    
                    MaaS360GatewaySDK.GatewayAuthFailureListener listener = MaaS360GatewaySDKImpl.INSTANCE.getAuthFailureListener();
                    if (listener != null) {
                        listener.handleAuthFailure(currGateway.identifier, 401);
                    }
                }
                break;
                default:
                {
                    Maas360Logger.w(LOG_TAG, "Request Id: " + requestId, " received error: " + responseCode);

                    // The original code is kept in the synthetic status line, so an outer 503
                    // gives "HTTP/1.1 503 Failed".
                    final String responseInitialLine = "HTTP/1.1 " + String.valueOf(responseCode) + " Failed";
                    final String unknownErrorBody = SDKLocalizationHelper.getLocalizedString("unknownErrorBody","Unknown Gateway Error. Try again. If the problem persists, contact your IT Administration for assistance.");
                    String responseBody =  responseBodyHeader + unknownErrorBody +  responseBodyFooter;
                    sendResponseToClient(responseInitialLine, responseBody);
                    eofDetermined(false);
                }
                break;
            }
            
        }
        // Clears the status line so mSeq is empty for header parsing.
        mSeq.reset();
        return true;
    }

    /**
     * Sends a full synthetic response to the client in one packet, written in UTF-8 as its
     * Content-Type says. Content-Length is the body's UTF-8 byte count.
     */
    private void sendResponseToClient(String initialLine, String responseBody) {
        // The body 'é' counts 2 bytes, not 1, because Content-Length is computed from the UTF-8
        // bytes rather than string length.
        mSeq.reset();
        mSeq.append(initialLine);
        mSeq.append("\r\n");
        mSeq.append("Content-Type: text/html; charset=UTF-8");
        mSeq.append("\r\n");

        mSeq.append("Content-Length: ");
        mSeq.append(String.valueOf(responseBody.getBytes(StandardCharsets.UTF_8).length));
        mSeq.append("\r\n");
        mSeq.append("\r\n");
        mSeq.append(responseBody);
        mSeq.append("\r\n");
        mSeq.append("\r\n");
        
        m_pairedChannel.respondPacket(mSeq.toString().getBytes(StandardCharsets.UTF_8));
    }
    
    /**
     * Runs in direct mode only, before headers are re-encoded for the client. Headers named in any
     * Connection value are removed first, then those isHopByHopHeader selects; a Date is added
     * when absent and keep-alive is set.
     */
    private void sanitizeHeaders() {
        if (mHttpHeaders.contains("Connection")) {
            for (String headerValue : mHttpHeaders.getAll("Connection")) {
                for (final String connectionToken : headerValue.split(",")) {
                    mHttpHeaders.remove(connectionToken);
                }
            }
        }

        Set<String> headerNames = mHttpHeaders.names();
        for (String name : headerNames) {
            if (isHopByHopHeader(name)) {
                mHttpHeaders.remove(name);
            }
        }   

        if (!mHttpHeaders.contains("Date")) {
            mHttpHeaders.setDate(new Date());
        }
        
        //reset keep alive
        mHttpHeaders.setKeepAlive(true, false);
    }
    
    /**
     * Statuses 100-199, 204, 205 and 304 carry no body, so getNextState ends the response right
     * after the headers.
     */
    private boolean isContentAlwaysEmpty() {
        if (responseCode >= 100 && responseCode < 200) {
            return true;
        }
        
        switch (responseCode) {
        case 204:
        case 205:
        case 304:
            return true;

        default:
            return false;
        }
    }
    
    /**
     * Framing is decided in this order: body-less status, chunked encoding, then Content-Length,
     * else read until close. Content-Length is stored in contentLength as a side effect; 512 leads
     * to READ_FIXED_LENGTH_CONTENT and 0 to WAITING_DISCONNECT.
     */
    private ResponseState getNextState() {
        ResponseState nextState;
        if (isContentAlwaysEmpty()) {
            nextState = ResponseState.WAITING_DISCONNECT;
            
        } else if (mHttpHeaders.isTransferEncodingChunked()) {
            nextState = ResponseState.READ_CHUNK_SIZE;
            
        } else if ((contentLength = mHttpHeaders.getContentLength(-1L)) >= 0) {
            nextState = (contentLength > 0) ?
                    ResponseState.READ_FIXED_LENGTH_CONTENT :
                        ResponseState.WAITING_DISCONNECT;
        } else {
            nextState = ResponseState.READ_VARIABLE_LENGTH_CONTENT;
        }
        
        return nextState;
    }
    
    @Override
    protected boolean handleHeaders(final ByteWrapper buf) throws NumberFormatException, IOException {
        // Returns false until the base class has collected the whole header block into
        // mHttpHeaders.
        if (!super.handleHeaders(buf)) {
            return false;
        }

        // Get the localised status messsages from the core MaaS360 code
        String webpageNotAvailable = SDKLocalizationHelper.getLocalizedString("webpageNotAvailable","Webpage not available");
        String webpageLoadFailed = SDKLocalizationHelper.getLocalizedString("webpageLoadFailed","The webpage could not be loaded because:");

        final String responseBodyHeader = "<html>" + "<head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<title>" + webpageNotAvailable + "</title>" +"</head>"
                + "<body>" + "<h2>" + webpageNotAvailable + "</h2>" +"<p>" + webpageLoadFailed + "</p>" + "<p>";

        // Page sent for ERR_FAILED_AUTH_NTLM; unlike the other pages it is already closed and gets
        // no footer.
        String ntlmAuthFailed = SDKLocalizationHelper.getLocalizedString("ntlmAuthFailure","Authentication in progress. Please wait...");
        final String ntlmResponseBodyHeader = "<html>" + "<head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<title>" +"NTLM Failure" +"</title>" +"</head>"
                + "<body>" + "<p>" + ntlmAuthFailed + "</p>" +"</body></html>";

        // Check if we can/should try to reuse the current connection while receiving the responses.
        if (route != null) { 
            // Connection: close header present
            String connection = mHttpHeaders.get("Connection");
            // The whole Connection value must equal "close" in any case for pooling to be dropped.
            if (connection != null && "close".equalsIgnoreCase(connection)) {
                route = null;
            }
        }
            
        
        // Direct mode forwards the cleaned header block followed by the blank line that ends it.
        if (!viaGateway) {
            sanitizeHeaders();
            mSeq.reset();
            HttpHeaders.encode(mHttpHeaders, mSeq);
            mSeq.append("\r\n");
            m_pairedChannel.respond(mSeq.toASCIIBytes());
        } else {
            
            // Gateway response headers are not forwarded; they are read only for logging and error
            // handling.
            String gatewayServicedBy = mHttpHeaders.get(HEADER_GATEWAY_SERVICED_BY);
            String gatewayServiceTime = mHttpHeaders.get(HEADER_GW_SERVICED_AT_TIMESTAMP);
            
            if (currGateway.accessMethod == MaaS360GatewaySDK.GatewayConnectionInfo.AccessMethod.RELAY) {
                String relayServicedBy = mHttpHeaders.get(HEADER_RELAY_SERVICED_BY);
                String relayServiceTime = mHttpHeaders.get(HEADER_RL_SERVICED_AT_TIMESTAMP);
                Maas360Logger.i(LOG_TAG, "Request Id: " + requestId + " Serviced by Gateway node: " + gatewayServicedBy + 
                                " Relay node: " + relayServicedBy + " Relay Time: " + getDateFromTimeInMillis(relayServiceTime) + 
                                " Gateway Time: " + getDateFromTimeInMillis(gatewayServiceTime));
            } else {
                Maas360Logger.i(LOG_TAG, "Request Id: " + requestId + " Serviced by Gateway node: " + gatewayServicedBy + 
                                " Gateway Time: " + getDateFromTimeInMillis(gatewayServiceTime));
            }
            
            // A 200 without a handled error code falls through to getNextState and its body is
            // relayed.
            if (responseCode == 200) {
                int gatewayErrorCode = -1; //No error code.
                
                try {
                    isResponseCompressed = Integer.valueOf(mHttpHeaders.get(HEADER_MEG_COMPRESSED)) == 1; //Compression is identified by Value of MEG-COMPRESSED Header
                    Maas360Logger.i(LOG_TAG, "Request Id: " + requestId + " Response compressed: " + String.valueOf(isResponseCompressed));
                } catch (NumberFormatException nfe) {
                   //If MEG-COMPRESSED not received, then data is not compressed
                }
                
                try {
                    gatewayErrorCode = Integer.valueOf(mHttpHeaders.get(HEADER_GATEWAY_ERROR_CODE));
                } catch (NumberFormatException nfe) {
                    //If error code not received, Gateway serviced request successfully.
                }
                
                // ERR_FAILED_AUTH only notifies the listener; the response body is still relayed
                // to the client below.
                if (gatewayErrorCode == ERR_FAILED_AUTH) {
                    Maas360Logger.w(LOG_TAG, "Request Id: " + requestId, " received error: " + ERR_FAILED_AUTH);
                    MaaS360GatewaySDK.GatewayAuthFailureListener listener = MaaS360GatewaySDKImpl.INSTANCE.getAuthFailureListener();
                    //Check if any listener is registered and ignoreAuthFailure is not set for this request.
                    if (listener != null && !ignoreAuthFailure) {
                        listener.handleAuthFailure(currGateway.identifier, 200);
                    }
                }
                
                // ERR_FAILED_AUTH_NTLM replaces the response with a synthetic 401 and closes the
                // connection instead of relaying the body.
                if (gatewayErrorCode == ERR_FAILED_AUTH_NTLM) {
                    //Website auth required, send back 401 along with auth method received from Gateway.
                    //Get authtype and realm from headers.
                    String authType = mHttpHeaders.get(REQUIRED_USER_AUTH_TYPE);
                    String realm = mHttpHeaders.get(REQUIRED_USER_REALM);
                    // Stays 0 when the sub-code header is missing or non-numeric.
                    int subErrorCode = 0;
                    try {
                        subErrorCode = Integer.valueOf(mHttpHeaders.get(MEG_GW_ERROR_SUBCODE));
                    } catch (NumberFormatException nfe) {
                        Maas360Logger.d(LOG_TAG, "Request Id: " + requestId, " Sub error code not received");
                    }
                    
                    
                    Maas360Logger.d(LOG_TAG, "Request Id: " + requestId, " WWW-Authenticate Value : " + mHttpHeaders.get("REQUIRED_WWW_AUTH_HEADER"));
                    Maas360Logger.d(LOG_TAG, "Request Id: " + requestId, " Auth type : " + authType);
                    Maas360Logger.d(LOG_TAG, "Request Id: " + requestId, " Realm Value : " + realm);
                    
                    Maas360Logger.w(LOG_TAG, "Request Id: " + requestId, " received error: " + ERR_FAILED_AUTH_NTLM);
                    Maas360Logger.w(LOG_TAG, "Request Id: " + requestId, " Sub error code: " + subErrorCode);
                    
                    MaaS360GatewaySDK.WebSiteAuthFailureListener listener = MaaS360GatewaySDKImpl.INSTANCE.getWebSiteAuthFailureListener();
                    //Check if any listener is registered and ignoreAuthFailure is not set for this request.
                    if (listener != null && !ignoreAuthFailure) {
                        listener.handleWebSiteAuthFailure(currGateway.guid, 200, requestHost, authType, realm, subErrorCode);
                    }
                    
                    final String responseInitialLine = "HTTP/1.1 401 Gateway website auth error" ; // 401
                    sendResponseToClient(responseInitialLine, ntlmResponseBodyHeader);
                    eofDetermined(false);
                    
                    mSeq.reset();
                    return true;
                }
            } else if (responseCode == 502) {
                // A missing or non-numeric error code stays -1 and selects the default "Unknown
                // Error" page.
                int gatewayErrorCode = -1;
                try {
                    gatewayErrorCode = Integer.valueOf(mHttpHeaders.get(HEADER_GATEWAY_ERROR_CODE));
                } catch (NumberFormatException nfe) {

                }
                int gatewayCertErrorCode = -1;
                String hostName = sslHost;
                String gatewayErrorMsg = mHttpHeaders.get(HEADER_GATEWAY_ERROR_MSG);
                Maas360Logger.w(LOG_TAG, "Request Id: " + requestId + " received error: "
                        + gatewayErrorCode + ", message: " + gatewayErrorMsg);
    
                // Each case appends its reason phrase, so ERR_UNKNOWN_HOST gives "HTTP/1.1 502
                // Unknown Host".
                String responseInitialLine = "HTTP/1.1 502 "; // 502
                String responseBody = responseBodyHeader + responseBodyFooter;

                switch (gatewayErrorCode) {

                case ERR_INBOUND_PROXY_ERROR:
                    responseInitialLine += "Proxy Error";
                    final String proxyErrorBody = SDKLocalizationHelper.getLocalizedString("proxyErrorBody","Proxy error occurred. Try again. If the problem persists, contact your IT Administration for assistance.");
                    responseBody =  responseBodyHeader + proxyErrorBody + responseBodyFooter;
                    break;
    
                case ERR_INTERNAL_ERROR:
                    responseInitialLine += "Internal Error" ; // 1001
                    final String internalErrorBody = SDKLocalizationHelper.getLocalizedString("internalErrorBody","Internal Gateway Error. Try again. If the problem persists, contact your IT Administration for assistance.");
                    responseBody = responseBodyHeader + internalErrorBody + responseBodyFooter;
                    break;
    
                case ERR_UNKNOWN_HOST:
                    responseInitialLine += "Unknown Host";
                    final String unknownHostErrorBody = SDKLocalizationHelper.getLocalizedString("unknownHostErrorBody","Unable to reach the Intranet website. Check if the specified URL is valid and try again. If the problem persists, contact your IT Administration for assistance.");
                    responseBody =  responseBodyHeader + unknownHostErrorBody + responseBodyFooter;
                    break;

                case ERR_SSL_ERROR:
                    try {
                        gatewayCertErrorCode = Integer.valueOf(mHttpHeaders.get(HEADER_MEG_GW_CERT_ERROR_CODE));
                    } catch (NumberFormatException nfe) {

                    }
                    boolean handleUntrustedCert =false;
                    try{
                        // Boolean.valueOf accepts null and returns false for it.
                        handleUntrustedCert = Boolean.valueOf(mHttpHeaders.get(HEADER_MEG_GW_HANDLE_UNTRUSTED_CERT));;
                    } catch (Exception e){

                    }

                    // Certificate codes 1 to 5 select the untrusted-certificate page; any other
                    // value, including -1 when the header is absent, selects the generic page that
                    // names sslHost.
                    if (gatewayCertErrorCode >= 1 && gatewayCertErrorCode <=5) {
                        responseInitialLine += "SSL Error";
                        final String sslErrorBody = SDKLocalizationHelper.getLocalizedString("sslUntrustedBody","This webpage has been blocked as per corporate policy. The security certificate presented by the website is not valid. Please contact your IT administration for further assistance.");

                        responseBody =  SSL_RESPONSE_BODY_HEADER_UNTRUSTED+sslErrorBody + responseBodyFooter;

                    } else {
                        responseInitialLine += "SSL Error";
                        final String sslErrorBody = SDKLocalizationHelper.getLocalizedString("sslErrorBody","The certificate presented by the server is not valid. MaaS360 cannot guarantee that you are indeed communicating with ") ;
                        responseBody = SSL_RESPONSE_BODY_HEADER+ sslErrorBody + sslHost + "." + responseBodyFooter;
                    }


                    // The SSL listener is called only if the code is 1 to 5, the host is
                    // non-empty, the handle flag is true, and a trusted-site list exists without
                    // this host. A host already in the list, or a null list, only logs an error.
                    if (gatewayCertErrorCode >= 1 && gatewayCertErrorCode <=5
                            && !TextUtils.isEmpty(hostName) && handleUntrustedCert) {//Untrusted certificate error

                        Maas360Logger.w(LOG_TAG, "Request Id: " + requestId, " received error: " + ERR_SSL_ERROR, " gateway error code: " + gatewayCertErrorCode);

                        //Check if Site is in current trusted list on Gateway
                        if (currGateway.sslTrustedSites != null &&
                                !currGateway.sslTrustedSites.contains(hostName)) {
                            //Site is not in trusted list. Notify listener
                            MaaS360GatewaySDK.GatewaySSLFailureListener listener = MaaS360GatewaySDKImpl.INSTANCE
                                    .getSSLFailureListener();
                            if (listener != null) {
                                listener.handleSSLFailure(hostName, gatewayCertErrorCode);
                            }
                        } else {
                            Maas360Logger.e(LOG_TAG, "Getting ssl untrusted error for trusted site: ", hostName, " for Request Id: " + requestId, " failed with SSL error: " + gatewayCertErrorCode);
                        }
                    }
                    break;

                case ERR_TIME_OUT:
                    responseInitialLine += "Resource Timeout";
                    final String resourceTimeoutErrorBody = SDKLocalizationHelper.getLocalizedString("resourceTimeoutBody","Unable to reach the Intranet website. Try again. If the problem persists, contact your IT Administration for assistance.");
                    responseBody = responseBodyHeader + resourceTimeoutErrorBody + responseBodyFooter;
                    break;
    
                default:
                    responseInitialLine += "Unknown Error";
                    final String unknownErrorBody = SDKLocalizationHelper.getLocalizedString("unknownErrorBody","Unknown Gateway Error. Try again. If the problem persists, contact your IT Administration for assistance.");
                    responseBody =   responseBodyHeader + unknownErrorBody + responseBodyFooter;
                    break;
                }
    
                // Every 502 ends with a synthetic page and closes the connection without returning
                // it to the pool.
                sendResponseToClient(responseInitialLine, responseBody);
                eofDetermined(false);
    
                mSeq.reset();
                return true;
            }
        }

        // mHttpHeaders is dropped once framing is decided. A body-less response ends here at once,
        // with reuse allowed.
        ResponseState nextState = getNextState(); 
        mSeq.reset();
        mHttpHeaders = null;
        become(nextState);
        if (nextState == ResponseState.WAITING_DISCONNECT) {
            eofDetermined(true);
        }
        return true;
    }
    
    /**
     * The size line is read with a 20-character limit, and getChunkSize parses it. In direct mode
     * the line is forwarded as received; a size of 0 moves to trailer parsing.
     */
    private boolean handleChunkSize(final ByteWrapper buf) {
        if (!readLine(mSeq, buf, 20)) {
            return false;
        }
        chunkSize = getChunkSize(mSeq.toString());
        
        if (!viaGateway) {
            mSeq.append("\r\n");
            m_pairedChannel.respond(mSeq.toASCIIBytes());
        }

        mSeq.reset();
        
        if (chunkSize == 0) {
            become(ResponseState.READ_CHUNK_FOOTER);
        } else {
            become(ResponseState.READ_CHUNKED_CONTENT);
        }
        return true;
    }

    /**
     * Forwards at most the rest of the current chunk: with 100 bytes left and 60 available, 60 are
     * sent, 40 remain and the state is kept for the next packet.
     */
    private boolean handleChunkedContent(final ByteWrapper buf) {
        
        final int toRead = Math.min(chunkSize, buf.remaining());
        if (toRead > 0) {
            m_pairedChannel.respond(buf.getBytes(toRead));
        }

        chunkSize -= toRead;
        if (chunkSize == 0) {
            become(ResponseState.READ_CHUNK_DELIMITER);
        }
        
        return true;
    }
    
    /**
     * Consumes bytes up to and including the next '\n', relying on getCurrValue to advance; a CR
     * before it is dropped. Direct mode re-sends NEW_LINE. Without a '\n' yet it returns false and
     * stays in this state.
     */
    private boolean handleChunkDelimiter(final ByteWrapper buf) {
        while (buf.hasRemaining()) {
            final byte next = buf.getCurrValue();
            if (next == '\n') {
                if (!viaGateway) {
                    m_pairedChannel.respond(NEW_LINE);
                }
                become(ResponseState.READ_CHUNK_SIZE);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Framing headers are removed from trailers because the client sees the original chunk framing
     * and must not get a conflicting length.
     */
    private static final List<String> STRIP_TRAILING_HEADERS = Arrays.asList("Content-Length", "Transfer-Encoding", "Trailer");
    
    /**
     * Matches header names case-insensitively against STRIP_TRAILING_HEADERS.
     */
    protected static final boolean toStripTrailingHeader(final String header) {
        for (final String headerToStrip : STRIP_TRAILING_HEADERS) {
            if (headerToStrip.equalsIgnoreCase(header)) {
                return true;
            }
        }
        return false;
    }

    private void sanitizeTrailingHeaders() {
        Set<String> headerNames = mHttpHeaders.names();
        for (String name : headerNames) {
            if (toStripTrailingHeader(name)) {
                mHttpHeaders.remove(name);
            }
        }   
    }
    
    /**
     * Direct mode forwards the trailers and the final blank line; gateway mode drops them. Either
     * way the response ends with reuse allowed.
     */
    private boolean handleTrailingHeaders(final ByteWrapper buf) throws NumberFormatException, IOException {
        if (!super.handleHeaders(buf)) {
            return false;
        }
        
        if (!viaGateway) {
            sanitizeTrailingHeaders();
            mSeq.reset();
            HttpHeaders.encode(mHttpHeaders, mSeq);
            mSeq.append("\r\n");
            m_pairedChannel.respond(mSeq.toASCIIBytes());
        }
        mSeq = null;
        mHttpHeaders = null;
        eofDetermined(true);
        return true;
    }
    
    @Override
    public void eofReached() {
        // The server closed its side, so the channel cannot be pooled; the pair is told once and
        // the link cleared so later calls skip it.
        close(ResponseState.WAITING_DISCONNECT);
        if (m_pairedChannel != null) {
            m_pairedChannel.pairEofReached();
            m_pairedChannel = null;
        }
    }

    @Override
    void pairEofReached() {
        // The client side has closed, so the server connection is closed too.
        close(ResponseState.WAITING_DISCONNECT);
    }
    
    /**
     * With reuse allowed and a route, the responder gets a keep-alive timeout and goes to the
     * pool. m_responder is then cleared so respondPacket silently drops any later writes from this
     * instance. Otherwise the socket is closed. The pair is notified at most once.
     */
    private void eofDetermined(final boolean reuseConnection) {
        if (reuseConnection && route != null) { 
            become(ResponseState.KEPT_ALIVE);
            
            //offer connection to pool
            m_responder.setKeepAliveTimeOut();
            ProxyConnectionManager.getInstance().offerConnection(route, m_responder);
            m_responder = null;
        } else {
            close(ResponseState.WAITING_DISCONNECT);
        }
        if (m_pairedChannel != null) {
            m_pairedChannel.pairEofDetermined();
            m_pairedChannel = null;
        }
    }
    
    /**
     * Zero-length packet that ends the request: in gateway mode respondPacket frames it as size 0
     * between two NEW_LINE sequences, the last chunk of the POST body.
     */
    private static final byte[] LAST_OUTER_PACKET = new byte[0];
    
    @Override
    public void pairEofDetermined() {
        byte[] packet = doCipherFinal();
        if (packet != null && packet.length > 0) {
            respondPacket(packet);
        }
        respondPacket(LAST_OUTER_PACKET);
    }

    @Override
    public void timedOut() {
        m_pairedChannel = null;
        if (m_responder != null) {
            m_responder.close();
        }
    }
    
    @Override
    void respond(byte[] packet) {
        packet = doCipher(packet);
        if (packet != null && packet.length > 0) {
            respondPacket(packet);
        }
    }
    
    @Override
    public void respondPacket(final byte[] packet) {
        // After pooling or closing there is no writable responder, and the packet is dropped
        // without error.
        if (m_responder == null || !m_responder.isWritable()) {
            // connection is abandoned for the current channel
            return;
        }
        
        // Writes are rejected before the connection opens and after the response has ended or been
        // pooled; every other state may write.
        switch (currentState) {
        case WAITING_CONNECTION:
        case WAITING_DISCONNECT:
        case DISCONNECTED:
        case KEPT_ALIVE:
            throw new RuntimeException("Invalid state for respond: " + currentState);

        default:            
            // In gateway mode each write is one chunk: 16 bytes go out as "10", NEW_LINE, the
            // data, NEW_LINE.
            if (viaGateway) {
                m_responder.write(NIOUtils.concat(
                                            Integer.toHexString(packet.length).getBytes(US_ASCII), 
                                            NEW_LINE,
                                            packet,
                                            NEW_LINE
                                            ));
            } else {
                m_responder.write(packet);
            }
            break;
        }
    }

    /**
     * Formats a millisecond timestamp header for logging; a missing or non-numeric value gives an
     * empty string.
     */
    private String getDateFromTimeInMillis(String timeInMillis) {
        try {
            long time = Long.parseLong(timeInMillis); 
            return new Date(time).toLocaleString();
        } catch(Exception ex) {
            return "";
        }
    }
    
}
