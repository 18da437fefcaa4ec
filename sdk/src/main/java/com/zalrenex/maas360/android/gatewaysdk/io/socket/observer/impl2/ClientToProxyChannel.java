/*
 * Parses HTTP proxy requests that local clients send over a server-side SSL engine, and relays
 * them to a paired ProxyToServerChannel. Each incoming buffer goes to handlePacket, whose switch
 * on currentState walks through the request line, the headers and then the body, which is
 * fixed-length, chunked or passed through raw. A CONNECT request is answered with 200. When the
 * target host matches a gateway, the same socket starts parsing again after an inner SSL
 * handshake. After the headers, a route is chosen from the matching gateways, the headers are
 * rewritten and re-encoded, and startPairing creates the server channel. Body bytes that arrive
 * before pairConnected are buffered and replayed then, while server bytes come back through
 * respond and are deciphered before being written to the client.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.impl2;

import android.text.TextUtils;

import com.zalrenex.maas360.android.gatewaysdk.io.service.NIOService;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.NIOSocket;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder.SSLSocketChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.AppendableCharSequence;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.ByteWrapper;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.NIOUtils;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.http.HttpHeaders;
import com.zalrenex.maas360.android.gatewaysdk.sdk.MaaS360GatewaySDK;
import com.zalrenex.maas360.android.gatewaysdk.sdk.impl.MaaS360GatewaySDKImpl;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.net.ssl.SSLException;

/**
 * Class handling the connection initiated by client applications
 */
public class ClientToProxyChannel extends ProxyChannel<ProxyChannel.RequestState, ProxyChannel.ResponseState> {

    /**
     * Request line split into method, target and version. It is set in handleInitialLine and
     * nulled once handed to the server channel or once a CONNECT is seen.
     */
    String[] mInitialLineParts;
    
    /**
     * Target host:port from a CONNECT request. When it is non-null it takes precedence over
     * mRemoteUrl for gateway matching.
     */
    String mSslHostPort;
    
    /**
     * Parsed target of a non-CONNECT request, used for host matching when there is no CONNECT
     * target.
     */
    URI mRemoteUrl;
    
    /**
     * State that pairConnected switches to once the server side is ready; startPairing sets it.
     */
    RequestState nextStateAfterConnect;
    
    /**
     * Bytes of buffered early body beyond which reading from the client is paused until pairing
     * finishes.
     */
    private static final int MAX_POST_BUFFER_SIZE = 32 * 1024;

    /**
     * Running total of bytes added to mOverflowPackets. It only ever grows, so pairConnected can
     * tell afterwards whether reading was paused.
     */
    private int mOverflowPacketSize = 0;
    
    /**
     * Body packets received while pairing. The list is created lazily and replayed in order by
     * pairConnected.
     */
    private List<byte[]> mOverflowPackets;
    
    private static final String CONNECT = "CONNECT";
    
    /**
     * Set from a request header in handleHeaders and passed to ProxyToServerChannel; only a value
     * that parses to 1 makes it true.
     */
    private boolean ignoreAuthFailure = false;
    
    /**
     * Create a new connection for the client
     * @param socketChannel corresponding socket
     * @param address address
     */
    public ClientToProxyChannel(NIOService nioService,SocketChannel socketChannel, InetSocketAddress address) throws IOException {
        super(nioService,socketChannel, address);
        // Parsing starts by skipping control characters that may precede the request line.
        become(RequestState.SKIP_CONTROL_CHARS);
        
        // The client link is wrapped in an SSL engine from the server SSL context, with this
        // channel passed in as its handler.
        m_nioService.registerSSLSocketChannel(m_socketChannel, m_address, m_nioService.getServerSslContext().createSSLEngine(), this, false);
        // The timeout handler tracks this request until connectionClosed removes it.
        ProxyTimeoutHandler.getInstance().addClientRequest(this);
    }
    
    @Override
    public void connectionClosed(Exception e) {
        // After DISCONNECTED is set, a respondPacket call that reaches its state check throws
        // instead of writing.
        become(RequestState.DISCONNECTED);
        Maas360Logger.d("ClientToProxyChannel", new String[]{"Connection closed."});
        ProxyTimeoutHandler.getInstance().removeClientRequest(this);
        super.connectionClosed(e);
    }

    @Override
    protected void pairConnected(ProxyChannel<ResponseState, RequestState> pairedChannel) {
        // Enters the body state chosen by handleHeaders or by handleConnectOkResponse.
        become(nextStateAfterConnect);
        // The pair must be set before the replay below, because the body handlers forward through
        // m_pairedChannel.
        m_pairedChannel = pairedChannel;

        if (mOverflowPackets != null) {
            try {
                for (byte[] packet : mOverflowPackets) {
                    // Buffered packets are fed back through packetReceived in arrival order, now
                    // that currentState is no longer PAIRING.
                    packetReceived(packet);
                }
                mOverflowPackets = null;   // Release buffered packets; mOverflowPacketSize is kept
            } catch (Exception e) {
                Maas360Logger.e("ClientToProxyChannel", e,
                        new String[]{
                        "Exception in pairConnected. CLosing connection."
                        });

                // A failed replay closes the client connection.
                m_responder.close(e);
            }
        }
        // The total is never lowered, so this holds only if addToOverflowPackets stopped reading.
        // For example, 40000 buffered bytes exceed 32768.
        if (mOverflowPacketSize > MAX_POST_BUFFER_SIZE) {
            super.resumeReading();
        }
    }

    private void addToOverflowPackets(final byte[] packet) {
        // A null or empty residue is ignored, so no empty entries are replayed.
        if (packet == null || packet.length == 0)
            return;
        
        if (mOverflowPackets == null) {
            mOverflowPackets = new ArrayList<byte[]>(4);
        }

        mOverflowPackets.add(packet);
        mOverflowPacketSize += packet.length;
        // Once the buffered bytes pass the limit (for example 20000 + 15000 = 35000 > 32768),
        // client reads stop to bound memory while pairing.
        if (mOverflowPacketSize > MAX_POST_BUFFER_SIZE) {
            stopReading();
        }
    }

    @Override
    protected void handlePacket(final ByteWrapper buf) throws IOException {
        // Each call handles the current parse step. The handlers consume bytes from buf and move
        // currentState on with become.
        switch (currentState) {
            case SKIP_CONTROL_CHARS:
                skipControlCharacters(buf, RequestState.READ_INITIAL);
                break;
            case READ_INITIAL:
                handleInitialLine(buf);
                break;
            case READ_HEADERS:
                handleHeaders(buf);
                break;
            case PAIRING:
                // While the server channel is connecting, the rest of the buffer is held for
                // replay.
                addToOverflowPackets(buf.residue());
                break;
            case READ_VARIABLE_LENGTH_CONTENT:
                // Bytes go to the server unparsed. This state is used for direct relays and for
                // tunnels to hosts with no gateway.
                m_pairedChannel.respond(buf.residue());
                break;
            case READ_FIXED_LENGTH_CONTENT:
                {
                    byte[] packet = buf.residue();
                    // Counts forwarded body bytes. For example, with contentLength 1000, packets
                    // of 600 and 400 reach 1000, and the last packet is forwarded before the end
                    // is signalled.
                    contentServed += packet.length;
                    
                    m_pairedChannel.respond(packet);
                    if (contentServed >= contentLength) {
                        eofDetermined();
                    }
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
            case READ_COMPLETED:
                // Bytes arriving after a completed request are dropped.
                buf.discard();
                break;
            default:
                // Any state without a case here, such as DISCONNECTED, is treated as an error.
                throw new RuntimeException("Invalid state for packetReceived: " + currentState);
        }
    }

    /**
     * Reply correct code for connect response
     * @param remoteHostPort - Destination host:port
     */
    private void handleConnectOkResponse(final String remoteHostPort) throws IOException {
        // mSeq is shared scratch space, so it is reset before and after building the reply and no
        // parse text leaks into it.
        mSeq.reset();
        mSeq.append("HTTP/1.1 200 OK\r\nHost: ");
        mSeq.append(remoteHostPort);
        mSeq.append("\r\nProxy-agent: MEGAndroidProxy/1.0\r\n");
        mSeq.append("Connection: Keep-Alive\r\n");
        mSeq.append("Proxy-Connection: Keep-Alive\r\n");
        mSeq.append("\r\n");

        byte[] response = mSeq.toASCIIBytes();
        mSeq.reset();

        // The returned status tells whether the reply was fully flushed, which decides how the
        // handshake starts below.
        NIOSocket.WriteState status = m_responder.write(response);

        // Hosts with no matching gateway get a raw tunnel: pairing starts with no initial packet,
        // and later bytes pass through unparsed.
        if (null == MaaS360GatewaySDKImpl.INSTANCE.getMatchingGateway(getHostNameFromHostAndPort(mSslHostPort))) {
            startPairing(null, RequestState.READ_VARIABLE_LENGTH_CONTENT);
            return;
        }

        // For gateway hosts the proxy terminates the inner TLS itself. It marks the channel as SSL
        // and restarts request parsing for the decrypted inner request.
        m_isSsl = true;
        become(RequestState.SKIP_CONTROL_CHARS);
        // The handshake starts at once only if the 200 reply was flushed; otherwise it is handed
        // to m_responder.queue.
        if (status == NIOSocket.WriteState.FLUSHED) {
            ((SSLSocketChannelResponder)m_responder).beginHandshake();
            m_responder.setConnectTimeOut();
        } else {
            m_responder.queue(new Runnable() {

                @Override
                public void run() {
                    try {
                        ((SSLSocketChannelResponder)m_responder).beginHandshake();
                        m_responder.setConnectTimeOut();
                    } catch (SSLException e) {
                        Maas360Logger.e("ClientToProxyChannel", e,
                                new String[]{
                                "Error in beginHandshake. CLosing connection."
                                });
    
                        // A handshake failure closes the client connection.
                        m_responder.close(e);

                    }
                }
            });
        }
    }
    
    private static String getHostNameFromHostAndPort(final String hostPort) {
        // Strips the port: "example.com:443" gives "example.com". Input with no colon is returned
        // unchanged.
        int delimLoc = hostPort.indexOf(':');
        if (-1 == delimLoc)
            return hostPort;
        
        return hostPort.substring(0, delimLoc);
    }
    
    /**
     * Compute routing information
     */
    private void computeRouteAfterReadHeaders() {
        // A CONNECT target is preferred over the host of the request URI.
        String hostName = (null != mSslHostPort) ? getHostNameFromHostAndPort(mSslHostPort) : mRemoteUrl.getHost();
        
        List<MaaS360GatewaySDK.GatewayConnectionInfo> matchingGateways = MaaS360GatewaySDKImpl.INSTANCE.getMatchingGateways(hostName);
        // A single match routes the request through that gateway.
        if (matchingGateways.size() == 1 ) {
            currGateway = matchingGateways.get(0);
            viaGateway = true;
        } else if ( matchingGateways.size() > 1) {
           // Multiple domains matched: Choose the selected gateway or if absent choose first match.
            String gatewayIdentifier = mHttpHeaders.getGateway();
            if (!TextUtils.isEmpty(gatewayIdentifier)) {
                // Find the domain info for the selected gateway
                currGateway = MaaS360GatewaySDKImpl.INSTANCE.getProxyConnectionParams(gatewayIdentifier);
                if (currGateway == null) {
                    // Unable to find required gateway: Choose the first match;
                    currGateway = matchingGateways.get(0);
                }
            } else {
                // No gateway identifier: Use the first one
                currGateway = matchingGateways.get(0);
            }
            viaGateway = true;
        } else {
            // No domain match so relay direct
            currGateway = null;
            viaGateway = false;
        }
        
        // Gateway routes that are not file shares fall back to direct when the SDK says not to
        // proxy to gateways. viaGateway being true guarantees currGateway is non-null here.
        if ((viaGateway) && !(currGateway.isGatewayFileShare)) {
        	MaaS360GatewaySDK gatewaySdk = MaaS360GatewaySDKImpl.INSTANCE;
        	if (!gatewaySdk.shouldProxyRequestsToGateway()) {
                    // Gateway proxying is switched off: relay direct
                    viaGateway = false;
                    currGateway = null;
            }
        }
        
        // The cipher is set up in decrypt mode on every route before pairing, because respond
        // later passes server bytes through doCipher.
        this.initCipher(Cipher.DECRYPT_MODE);
    }

    /**
     * Read url
     * @return url
     */
    private URI parseURI() {
        try {
            URI uri = new URI(mInitialLineParts[1]);
            if (uri.getHost() != null && uri.getHost().startsWith(".")) {
                String newHost = uri.getHost().substring(".".length());
                uri = new URI(uri.getScheme(), uri.getUserInfo(), newHost, uri.getPort(), uri.getPath(),
                        uri.getQuery(), uri.getFragment());
                mInitialLineParts[1] = uri.toASCIIString();
            }
            return uri;
        } catch (final Exception e1) {
            try {
                // When strict URI parsing fails, absolute http targets are re-parsed via URL and
                // rebuilt with the multi-argument URI constructor, which quotes illegal
                // characters.
                if (mInitialLineParts[1].startsWith("http")) {
                    final URL url = new URL(mInitialLineParts[1]);
                    String host = url.getHost();
                    if (host != null && host.startsWith(".")) {
                        host = host.substring(".".length());
                    }
                    final URI newUri = new URI(url.getProtocol(), url.getUserInfo(), host, url.getPort(), 
                            url.getPath(),
                            url.getQuery(), url.getRef());
                    mInitialLineParts[1] = newUri.toASCIIString();
                    return newUri;
                } else {
                    // Relative targets are split at the first '?', and each part is URL-decoded
                    // and rebuilt so URI re-encodes it. For example, "/a%20b?q=1" gives path "/a
                    // b" and query "q=1".
                    String path = null;
                    String query = null;
                    if (mInitialLineParts[1].contains("?")) {
                        path = mInitialLineParts[1].substring(0, mInitialLineParts[1].indexOf("?"));
                        query = mInitialLineParts[1].substring(mInitialLineParts[1].indexOf("?") + 1);
                    } else {
                        path = mInitialLineParts[1];
                    }
                    final URI newUri = new URI(null, null, null, -1, URLDecoder.decode(path, "UTF-8"),
                            (query != null ? URLDecoder.decode(query, "UTF-8") : null), null);
                    mInitialLineParts[1] = newUri.toASCIIString();
                    return newUri;
                }
            } catch (final Exception e2) {
                // An unparseable target surfaces as a RuntimeException.
                throw new RuntimeException("Error in parsing URI " + mInitialLineParts[1], e2);
            }
        }
    }

    /**
     * Handle request line
     * @param buf current buffer
     * @throws NumberFormatException
     * @throws IOException
     */
    private boolean handleInitialLine(final ByteWrapper buf) throws NumberFormatException,
            IOException {
        // Returns false until a full line of at most 8000 characters has been read into mSeq.
        if (!readLine(mSeq, buf, 8000)) {
            return false;
        }

        String initialLine = mSeq.toString();
        mSeq.reset();

        mInitialLineParts = splitInitialLine(initialLine);

        // The method, target and version are all required.
        if (mInitialLineParts.length < 3) {
            throw new RuntimeException("Invalid initialLine: " + initialLine);
        }

        if (!CONNECT.equals(mInitialLineParts[0])) {
            //Read URL and modify the initial line if required
            mRemoteUrl = parseURI();
            //Read headers
            become(RequestState.READ_HEADERS);
        } else {
            // A CONNECT inside an already-terminated inner TLS session is rejected.
            if (m_isSsl) {
                throw new RuntimeException("Recursive CONNECT received.");
             }
            // The rest of the buffer after the CONNECT line is discarded before the 200 reply is
            // sent.
            buf.discard();
            mSslHostPort = mInitialLineParts[1];
            mInitialLineParts = null;
            handleConnectOkResponse(mSslHostPort);
        }
        return true;
    }

    private void sanitizeHeaders() {
        //1. Remove sdch from accept-encoding
        String acceptEncoding = mHttpHeaders.get("Accept-Encoding");
        if (acceptEncoding != null && !acceptEncoding.isEmpty()) {
            // For example, "gzip,deflate,sdch" becomes "gzip,deflate".
            String noSdch = acceptEncoding.replace(",sdch", "").replace("sdch", "");
            mHttpHeaders.set(HttpHeaders.Names.ACCEPT_ENCODING, noSdch);
        }

        //2. Remove Connection and Proxy-Connection Entry
        String proxyConnectionKey = "Proxy-Connection";
        if (mHttpHeaders.contains(proxyConnectionKey)) {
            mHttpHeaders.remove(proxyConnectionKey);
        }

        if (mHttpHeaders.contains(HttpHeaders.Names.CONNECTION)) {
            // Every comma-separated token listed in Connection is removed as a header name.
            for (String headerValue : mHttpHeaders.getAll(HttpHeaders.Names.CONNECTION)) {
                for (String connectionToken : headerValue.split(",")) {
                    mHttpHeaders.remove(connectionToken);
                }
            }
        }

        //3. Remove leading . from host
        String host = mHttpHeaders.getHost();
        if (host != null && host.startsWith(".")) {
            mHttpHeaders.setHost(host.substring(".".length()));
        }

        //4. Remove hop-by-hop headers
        final Set<String> headerNames = mHttpHeaders.names();
        for (final String name : headerNames) {
            if (isHopByHopHeader(name)) {
                mHttpHeaders.remove(name);
            }
        }

        //5. Set connection keep-alive
        mHttpHeaders.set(HttpHeaders.Names.CONNECTION, "keep-alive");
    }

    /**
     * Handle headers
     * @param buf current buffer
     * @throws IOException error reading buffer
     */
    @Override
    protected boolean handleHeaders(final ByteWrapper buf) throws NumberFormatException,
            IOException {
        // Returns false until the whole header block is read.
        if (!super.handleHeaders(buf)) {
            return false;
        }

        //Sanitize headers.
        sanitizeHeaders();

        //Read domain name to route to
        computeRouteAfterReadHeaders();
        
        try {
        	// A missing or non-numeric value leaves the default false; only 1 sets it.
        	ignoreAuthFailure = 
        			(Integer.valueOf(mHttpHeaders.
        			getIgnoreAuthFailure()).intValue() == 1);
        } catch (Exception ex) {
        	// Missing or malformed header: keep default
        }
        
        //Find where next to go, toServer or pairing.
        RequestState stateAfterConnect;
        // Direct routes forward the body raw. Gateway routes parse it so the end of the request is
        // known.
        if (!viaGateway) {
            stateAfterConnect = RequestState.READ_VARIABLE_LENGTH_CONTENT;
        } else if (mHttpHeaders.isTransferEncodingChunked()) {
            // Body bytes already in this buffer are held for replay after pairing.
            addToOverflowPackets(buf.residue());
            stateAfterConnect = RequestState.READ_CHUNK_SIZE;
        } else {
            // Without Content-Length the length is 0, so the request is treated as having no body.
            contentLength = mHttpHeaders.getContentLength(0);
            final byte[] packet = buf.residue();
            if (contentLength > 0) {
                addToOverflowPackets(packet);
                stateAfterConnect = RequestState.READ_FIXED_LENGTH_CONTENT;
            } else {
                // READ_COMPLETED is also passed to ProxyToServerChannel as the no-more-body flag.
                stateAfterConnect = RequestState.READ_COMPLETED;
            }
        }

        // The sanitized headers are re-encoded, then a blank line ends the head sent to the
        // server.
        mSeq.reset();
        HttpHeaders.encode(mHttpHeaders, mSeq);
        mSeq.append("\r\n");

        startPairing(NIOUtils.concat(mSeq.toASCIIBytes(), buf.residue()), stateAfterConnect);
        return true;
    }
    
    private void startPairing(final byte[] packet, RequestState stateAfterConnect) throws NumberFormatException, IOException {
        // In PAIRING, handlePacket buffers incoming bytes and respondPacket rejects writes.
        become(RequestState.PAIRING);
        nextStateAfterConnect = stateAfterConnect;

        //Release request parsing state that is no longer used, before a cached server connection parses
        //the buffered body in the constructor; the head is already in packet, and mSeq stays for the
        //chunk-size and trailing-header steps.
        mSeq.reset();
        mHttpHeaders = null;

        //Start new connection to server.
        m_pairedChannel = new ProxyToServerChannel(this, mInitialLineParts, 
                mSslHostPort, mRemoteUrl, packet, (stateAfterConnect == RequestState.READ_COMPLETED),
                ignoreAuthFailure);
        
        // The request fields now belong to the server channel and are cleared, so routing must
        // already be computed before this call.
        mRemoteUrl = null;
        mSslHostPort = null;
        mInitialLineParts = null;
    }

    private boolean handleChunkSize(final ByteWrapper buf) {
        //Read till new line and get chunk size
        //Move to chunked content or footer state; a line split over two reads goes on in mSeq
        final AppendableCharSequence seq = mSeq;
        // Returns false until the chunk-size line is complete, with a 20-character limit passed to
        // readLine.
        if (!readLine(seq, buf, 20)) {
            return false;
        }
        chunkSize = getChunkSize(seq.toString());

        // The size line is forwarded to the server with CRLF appended.
        seq.append("\r\n");

        m_pairedChannel.respond(seq.toASCIIBytes());
        seq.reset();

        // A size of 0 marks the last chunk, after which trailing headers follow.
        become(chunkSize == 0 ? RequestState.READ_CHUNK_FOOTER : RequestState.READ_CHUNKED_CONTENT);
        return true;
    }

    private boolean handleChunkedContent(final ByteWrapper buf) {
        // Forwards at most the rest of the current chunk. For example, chunkSize 100 with 60 bytes
        // available forwards 60 and leaves 40 for the next buffer.
        int toRead = Math.min(chunkSize, buf.remaining());

        if (toRead > 0) {
            m_pairedChannel.respond(buf.getBytes(toRead));
            chunkSize -= toRead;
            if (chunkSize == 0) {
                become(RequestState.READ_CHUNK_DELIMITER);
            }
        }
        return true;
    }

    private boolean handleChunkDelimiter(ByteWrapper buf) {
        // Scans for the LF that ends the chunk data; only NEW_LINE is forwarded for it.
        while (buf.hasRemaining()) {
            final byte next = buf.getCurrValue();
            if (next == '\n') {
                m_pairedChannel.respond(ProxyChannel.NEW_LINE);
                become(RequestState.READ_CHUNK_SIZE);
                return true;
            }
        }
        // If the buffer ends before an LF, the channel stays in this state for the next buffer.
        return false;
    }

    private boolean handleTrailingHeaders(final ByteWrapper buf) throws NumberFormatException, IOException {
        final AppendableCharSequence seq = new AppendableCharSequence(128);
        // Reuses the base header parser for the trailer block and returns false until it is
        // complete.
        if (!super.handleHeaders(buf)) {
            return false;
        }
        seq.reset();
        HttpHeaders.encode(mHttpHeaders, seq);
        seq.append("\r\n");

        // The trailers and blank line end the chunked body, and eofDetermined then tells the
        // server channel the request is complete.
        m_pairedChannel.respond(seq.toASCIIBytes());
        mHttpHeaders = null;
        become(RequestState.READ_COMPLETED);
        
        eofDetermined();
        return true;
    }

    @Override
    public void respond(final byte[] packet) {

        // Server bytes pass through the cipher set up by initCipher, then are decompressed if the
        // server channel marked the response as compressed.
        if (m_pairedChannel.isResponseCompressed) {
            respondPacket(doUncompression(doCipher(packet), false));
        }else{
            respondPacket(doCipher(packet));
        }

    }

    @Override
    public void eofReached() {
        // On client EOF the pair is notified and dropped before the client socket closes.
        if (m_pairedChannel != null) {
            m_pairedChannel.pairEofReached();
            m_pairedChannel = null;
        }
        m_responder.close();
        
    }

    private void eofDetermined() {
        // If the body ends while still pairing, only the state changes; otherwise the server
        // channel is told the request is complete.
        if (currentState == RequestState.PAIRING) {
            become(RequestState.READ_COMPLETED);
        } else if (m_pairedChannel != null) {            
            m_pairedChannel.pairEofDetermined();
        }
    }
    
    @Override
    void pairEofReached() {
        if (m_responder != null) {
            // On server EOF the client connection is closed through lingerCloseAfterWrite.
            m_responder.lingerCloseAfterWrite();
        }
    }

    @Override
    public void pairEofDetermined() {
        if (m_responder != null) {
            // The response is complete, so the cipher is finalized and its last output written
            // before the close.
            if (m_pairedChannel.isResponseCompressed) {
                respondPacket(doUncompression(doCipherFinal(), true));
            }else{
                respondPacket(doCipherFinal());
            }
            m_responder.lingerCloseAfterWrite();
        }
        // The pair is dropped after its compression flag has been read above.
        m_pairedChannel = null;
    }

    @Override
    public void timedOut() {
        // A timeout closes the client side first, then passes the timeout to the server channel
        // and drops it.
        if (m_responder != null) {
            m_responder.close();
            if (m_pairedChannel != null) {
                m_pairedChannel.timedOut();
                m_pairedChannel = null;
            }
        }
    }

    @Override
    public void respondPacket(final byte[] packet) {
        if (packet == null || packet.length == 0) {
            return;
        }
        // Writes to a closed or unwritable responder are dropped silently.
        if (m_responder == null || !m_responder.isWritable()) {
            //m_responder already closed or not writable. So no need to write anything. just return
            return;
        }

        // Writing while pairing or after disconnect is treated as a state error.
        switch (currentState) {
            case PAIRING:
            case DISCONNECTED:
                throw new RuntimeException("Invalid state for respond: " + currentState);
            default:
        }

        // The activity time is updated on each write before the bytes are sent.
        m_responder.updateActivityTime();
        m_responder.write(packet);
    }
}
