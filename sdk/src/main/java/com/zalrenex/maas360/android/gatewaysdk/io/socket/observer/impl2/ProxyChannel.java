/*
 * Bridges two sockets as a pair of HTTP proxy channels, one channel's state type being its
 * partner's second type parameter, so a request-side channel using RequestState pairs with a
 * response-side one using ResponseState. Incoming bytes go through packetReceived to the
 * subclass's handlePacket, which uses the shared helpers here to parse lines, headers, initial
 * lines and chunk sizes. Partial lines and headers carry across packets in mSeq, mHttpHeaders and
 * the pending header fields. When traffic goes via a gateway with a key, payloads pass through an
 * AES-CTR cipher whose IV counter a paired channel inherits, and compressed bodies can be
 * inflated. Backpressure and closing are coordinated across the pair: a saturated side pauses its
 * partner's reading, and a closed side asks its partner to close after flushing.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.impl2;

import com.zalrenex.maas360.android.gatewaysdk.io.service.NIOService;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.ChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder.SocketChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.SocketObserver;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.AppendableCharSequence;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.ByteWrapper;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.NIOUtils;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.http.DefaultHttpHeaders;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.http.HttpHeaders;
import com.zalrenex.maas360.android.gatewaysdk.sdk.MaaS360GatewaySDK;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;

abstract class ProxyChannel<S1, S2> implements SocketObserver {
  /**
   * Shared by all channels; the first instance gets id 2 because incrementAndGet runs before the
   * value is used.
   */
  private static final AtomicLong idGen = new AtomicLong(1);
  private final Long connectionId = idGen.incrementAndGet();
  /**
   * Line buffer that readLine appends to; it keeps a partial line when a packet ends mid-line, and
   * handleHeaders resets it after each complete header line.
   */
  AppendableCharSequence mSeq = new AppendableCharSequence(128);
  NIOService m_nioService;
  SocketChannel m_socketChannel;
  InetSocketAddress m_address;
  /**
   * CR LF as bytes, the same terminator as NEW_LINE_STR.
   */
  protected static final byte[] NEW_LINE =
      {13, 10};
  protected static final String NEW_LINE_STR = "\r\n";
  protected static final Charset US_ASCII = Charset.forName("US-ASCII");
  protected boolean m_isSsl = false;
  protected boolean isResponseCompressed = false;
  private Inflater inflater;
  HttpHeaders mHttpHeaders;
  String mHeaderName;
  String mHeaderValue;
  boolean viaGateway = false;
  MaaS360GatewaySDK.GatewayConnectionInfo currGateway = null;
  /**
   * -1 means no counter has been taken yet, so initCipher draws the next value from the gateway's
   * shared counter; a channel built from a partner starts with the partner's value, so both derive
   * the same IV.
   */
  long ivCounter = -1;
  private Cipher m_cipher;
  protected long contentLength = -1;
  protected long contentServed = 0;
  protected int chunkSize;
  S1 currentState;
  /**
   * The type parameters are swapped so that the partner's own state type is this channel's S2.
   */
  ProxyChannel<S2, S1> m_pairedChannel;
  protected SocketChannelResponder m_responder;
  /**
   * Stored in lowercase; isHopByHopHeader compares them ignoring case.
   */
  protected static final List<String> HOP_BY_HOP_HEADERS = Arrays.asList("connection",
      "keep-alive", "proxy-authenticate", "proxy-authorization", "te", "trailers", "upgrade");

  protected enum RequestState {
    DISCONNECTED,
    SKIP_CONTROL_CHARS,
    READ_INITIAL,
    READ_HEADERS,
    READ_VARIABLE_LENGTH_CONTENT,
    READ_FIXED_LENGTH_CONTENT,
    READ_CHUNK_SIZE,
    READ_CHUNKED_CONTENT,
    READ_CHUNK_DELIMITER,
    READ_CHUNK_FOOTER,
    READ_COMPLETED,
    PAIRING
  }

  protected enum ResponseState {
    WAITING_CONNECTION,
    CONNECTED,
    SKIP_CONTROL_CHARS,
    READ_INITIAL,
    READ_HEADERS,
    READ_VARIABLE_LENGTH_CONTENT,
    READ_FIXED_LENGTH_CONTENT,
    READ_CHUNK_SIZE,
    READ_CHUNKED_CONTENT,
    READ_CHUNK_DELIMITER,
    READ_CHUNK_FOOTER,
    WAITING_DISCONNECT,
    DISCONNECTED,
    KEPT_ALIVE
  }

  ProxyChannel(NIOService nioService, SocketChannel socketChannel, InetSocketAddress address) {
    this.m_nioService = nioService;
    this.m_socketChannel = socketChannel;
    this.m_address = address;
  }

  /**
   * Copies the gateway routing and IV counter from the partner before initializing the cipher, so
   * encryption here uses the partner's IV; the other constructor leaves m_cipher null, which makes
   * doCipher a pass-through until initCipher is called.
   */
  ProxyChannel(ProxyChannel<S2, S1> pairedChannel) {
    this.m_pairedChannel = pairedChannel;
    m_nioService = pairedChannel.m_nioService;
    viaGateway = pairedChannel.viaGateway;
    currGateway = pairedChannel.currGateway;
    ivCounter = pairedChannel.ivCounter;
    initCipher(javax.crypto.Cipher.ENCRYPT_MODE);
  }

  @Override
  public void setResponder(ChannelResponder responder) {
    m_responder = (SocketChannelResponder) responder;
  }

  public SocketChannelResponder getResponder() {
    return m_responder;
  }

  public Long getConnectionId() {
    return connectionId;
  }

  protected void become(final S1 newState) {
    currentState = newState;
  }

  abstract void respond(byte[] data);

  abstract void respondPacket(byte[] packet);

  private static final String AES = "AES";
  private static final String TRANSFORMATION = "AES/CTR/NoPadding";

  protected void initCipher(final int mode) {
    // Without a non-empty key, no cipher is created and data passes through unchanged.
    if ((currGateway != null) && (currGateway.encKey != null) && (currGateway.encKey.length != 0)) {
      if (-1 == ivCounter) {
        ivCounter = currGateway.counter.incrementAndGet();
      }
      try {
        // The IV is the gateway's base vector combined with this channel's counter, so each
        // counter value gets its own CTR keystream.
        byte[] IV = NIOUtils.addCountToIV(currGateway.initVector, ivCounter);

        // CTR mode without padding makes update return as many bytes as it is given, so data can
        // be ciphered packet by packet.
        m_cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION);
        m_cipher.init(mode, new javax.crypto.spec.SecretKeySpec(currGateway.encKey, AES),
            new javax.crypto.spec.IvParameterSpec(IV));
      } catch (Exception e) {
        Maas360Logger.e("ProxyChannel", e,
            new String[] {"Exception caught in initCipher."});
        // Setup failures are logged and rethrown unchecked, which aborts the caller.
        throw new RuntimeException(e);
      }
    }
  }

  byte[] doUncompression(final byte[] buffer, final boolean isLast) {
    int offset = 0;
    if (inflater == null) {
      // true selects raw deflate data with no zlib header or checksum; the inflater is created
      // lazily and kept, so a stream split over several packets inflates continuously.
      inflater = new Inflater(true);
      offset = 0;
    }
    if (buffer != null) {
      inflater.setInput(buffer, offset, buffer.length - offset);
    }
    // Output is drained in 512-byte steps until the inflater asks for more input or the stream has
    // ended (bytes after its end are dropped); a corrupt stream is only logged and whatever was
    // inflated so far is returned.
    byte[] buf = new byte[512];
    ByteArrayOutputStream inflatedBytes = new ByteArrayOutputStream();
    try {
      while (!inflater.needsInput() && !inflater.finished()) {

        int byteCount;
        byteCount = inflater.inflate(buf);
        inflatedBytes.write(buf, 0, byteCount);
      }
    } catch (DataFormatException e) {
      Maas360Logger.e("MaaS360GatewaySDK",
          new String[] {"Exception in uncompression: " + e});
    }
    if (isLast) {
      // Frees the inflater's native memory once the last buffer has been handled.
      inflater.end();
    }
    return inflatedBytes.toByteArray();
  }

  byte[] doCipher(byte[] buffer) {
    // With no cipher, or nothing to process, the input array itself is returned.
    if (m_cipher == null) {
      return buffer;
    }
    if ((buffer == null) || (buffer.length == 0)) {
      return buffer;
    }
    try {
      return m_cipher.update(buffer);
    } catch (Exception e) {
      Maas360Logger.e("ProxyChannel", e,
          new String[] {"Exception caught in doCipher."});
      throw new RuntimeException(e);
    }
  }

  /**
   * Flushes the cipher; returns null when no cipher was set up.
   */
  byte[] doCipherFinal() {
    if (m_cipher == null) {
      return null;
    }
    try {
      return m_cipher.doFinal();
    } catch (Exception e) {
      Maas360Logger.e("ProxyChannel", e,
          new String[] {"Exception caught in doCipherFinal."});
      throw new RuntimeException(e);
    }
  }

  @Override
  public void connectionOpened() throws IOException {
  }

  @Override
  public void sslHandshakeCompleted() {
  }

  /**
   * Acts only while a responder is attached, so once connectionClosed has cleared it, both close
   * methods leave the state unchanged.
   */
  protected void close(final S1 state) {
    if (m_responder != null) {
      become(state);
      m_responder.close();
    }
  }

  protected void lingerClose(final S1 state) {
    if (m_responder != null) {
      become(state);
      m_responder.lingerCloseAfterWrite();
    }
  }

  abstract void pairEofReached();

  abstract void pairEofDetermined();

  /**
   * Drops this side's references, frees the inflater's native memory, and asks the paired side to
   * close once its pending writes are flushed, so data already queued is not cut off.
   */
  @Override
  public void connectionClosed(final Exception e) {
    m_cipher = null;
    if (inflater != null) {
      inflater.end();
    }
    m_responder = null;
    m_socketChannel = null;
    // The link is cleared before the partner is asked to close, so a second connectionClosed call
    // on this side finds no partner and does nothing more to it.
    final ProxyChannel<S2, S1> pairedChannel = m_pairedChannel;
    if (pairedChannel != null) {
      m_pairedChannel = null;
      SocketChannelResponder pairResponder = pairedChannel.getResponder();
      if ((pairResponder != null) && pairResponder.isWritable()) {
        pairResponder.closeAfterWrite();
      }
    }
  }

  @Override
  public void packetReceived(final byte[] packet) throws IOException {
    // Calls handlePacket repeatedly until the whole packet is consumed; each call must consume at
    // least one byte, or this loop never ends.
    ByteWrapper buf = new ByteWrapper(packet);
    while (buf.hasRemaining()) {
      handlePacket(buf);
    }
  }

  abstract void handlePacket(ByteWrapper buf) throws IOException;

  protected void pairConnected(final ProxyChannel<S2, S1> pairedChannel) {
  }

  protected void stopReading() {
    m_responder.stopReading();
  }

  protected void resumeReading() {
    m_responder.resumeReading();
  }

  @Override
  public void becameSaturated() {
    // When this side's output becomes saturated, the partner stops reading until becameWritable
    // resumes it.
    if (!((m_pairedChannel == null) || (m_pairedChannel.m_responder == null))) {
      m_pairedChannel.stopReading();
    }
  }

  @Override
  public void becameWritable() {
    if (!((m_pairedChannel == null) || (m_pairedChannel.m_responder == null))) {
      m_pairedChannel.resumeReading();
    }
  }

  /**
   * Reads bytes until it finds one that is neither an ISO control character nor whitespace, then
   * switches to newState; returns false if the buffer runs out first, leaving the state unchanged
   * so skipping continues with the next packet.
   */
  protected boolean skipControlCharacters(final ByteWrapper buf, final S1 newState) {
    while (buf.hasRemaining()) {
      final char c = (char) (buf.getCurrValue() & 0xFF);
      if (!Character.isISOControl(c) && !Character.isWhitespace(c)) {
        become(newState);
        buf.rewind();
        return true;
      }
    }
    return false;
  }

  protected static boolean readLine(final AppendableCharSequence seq, final ByteWrapper buf,
      final int maxLineLength) {
    // Starts from the length already buffered, so the limit applies to the whole line even when it
    // arrives across packets.
    int lineLength = seq.length();
    while (buf.hasRemaining()) {
      byte nextByte = buf.getCurrValue();
      // LF ends the line and is not stored; CR bytes are dropped, so both CRLF and bare LF endings
      // work.
      if (nextByte == 10) {
        return true;
      }
      if (nextByte == 13) {

      } else {
        // Example: with maxLineLength 8000 and 8000 characters already stored, the next non-CR
        // byte throws.
        if (lineLength++ >= maxLineLength) {
          throw new RuntimeException("An HTTP line is larger than " + maxLineLength + " bytes.");
        }
        seq.append((char) nextByte);
      }
    }
    // false means the line is still incomplete; its bytes stay in seq for the next call.
    return false;
  }

  protected static int findNonWhitespace(final CharSequence sb, final int offset) {
    int result;
    for (result = offset; result < sb.length(); ++result) {
      if (!Character.isWhitespace(sb.charAt(result))) {
        break;
      }
    }
    return result;
  }

  protected static int findWhitespace(final CharSequence sb, final int offset) {
    int result;
    for (result = offset; result < sb.length(); ++result) {
      if (Character.isWhitespace(sb.charAt(result))) {
        break;
      }
    }
    return result;
  }

  /**
   * Returns the index just past the last non-whitespace character, or 0 when the text is empty or
   * all whitespace.
   */
  protected static int findEndOfString(final CharSequence sb) {
    int result;
    for (result = sb.length(); result > 0; --result) {
      if (!Character.isWhitespace(sb.charAt(result - 1))) {
        break;
      }
    }
    return result;
  }

  /**
   * Splits on the first two whitespace runs; the third part runs to the trimmed end and may
   * contain spaces. Example: "HTTP/1.1 404 Not Found" gives "HTTP/1.1", "404", "Not Found";
   * missing parts come back as "".
   */
  protected String[] splitInitialLine(final String sb) {
    int aStart = findNonWhitespace(sb, 0);
    int aEnd = findWhitespace(sb, aStart);
    int bStart = findNonWhitespace(sb, aEnd);
    int bEnd = findWhitespace(sb, bStart);
    int cStart = findNonWhitespace(sb, bEnd);
    int cEnd = findEndOfString(sb);
    List<String> initialLine = new ArrayList<String>();
    initialLine.add(sb.substring(aStart, aEnd));
    initialLine.add(sb.substring(bStart, bEnd));
    initialLine.add(cStart < cEnd ? sb.substring(cStart, cEnd) : "");
    String[] initialLineParts = new String[initialLine.size()];
    initialLineParts = initialLine.toArray(initialLineParts);
    return initialLineParts;
  }

  protected static String[] splitHeader(final String sb) {
    final int length = sb.length();
    int nameStart;
    int nameEnd;
    int colonEnd;
    int valueStart;
    int valueEnd;
    nameStart = findNonWhitespace(sb, 0);
    // The name ends at a colon or at whitespace, so "Host : a" still yields the name "Host"; the
    // next loop then searches on for the colon.
    for (nameEnd = nameStart; nameEnd < length; nameEnd++) {
      final char ch = sb.charAt(nameEnd);
      if (ch == ':' || Character.isWhitespace(ch)) {
        break;
      }
    }
    for (colonEnd = nameEnd; colonEnd < length; colonEnd++) {
      if (sb.charAt(colonEnd) == ':') {
        colonEnd++;// +1 to consume the ':' character as well
        break;
      }
    }
    valueStart = findNonWhitespace(sb, colonEnd);
    // No value after the colon, or no colon at all, yields an empty value.
    if (valueStart == length) {
      return new String[] {sb.substring(nameStart, nameEnd), ""};
    }
    // Example: "Content-Type:  text/html  " gives "Content-Type" and "text/html".
    valueEnd = findEndOfString(sb);
    return new String[] {sb.substring(nameStart, nameEnd),
        sb.substring(valueStart, valueEnd)};
  }

  protected static final boolean isHopByHopHeader(final String header) {
    for (String hopByHopHeader : HOP_BY_HOP_HEADERS) {
      if (hopByHopHeader.equalsIgnoreCase(header)) {
        return true;
      }
    }
    return false;
  }

  private void addCurrentHeader() {
    if (mHeaderName == null) {
      return;
    }
    mHttpHeaders.add(mHeaderName, mHeaderValue);
    mHeaderValue = null;
    mHeaderName = null;
  }

  /**
   * Returns true at the blank line that ends the header block, and false when the buffer ends
   * first; partial state in mSeq, mHeaderName and mHeaderValue carries the parse over to the next
   * call.
   */
  protected boolean handleHeaders(final ByteWrapper buf) throws NumberFormatException, IOException {
    if (mHttpHeaders == null) {
      mHttpHeaders = new DefaultHttpHeaders(false);
    }
    while (readLine(mSeq, buf, 8000)) {
      if (mSeq.length() == 0) {
        addCurrentHeader();
        return true;
      }
      String headerLine = mSeq.toString();
      mSeq.reset();
      char firstChar = headerLine.charAt(0);
      // A line starting with a space or tab continues the previous header: "X: a" followed by "
      // b" gives the value "a b". The latest header is held pending until the next header line or
      // the blank line, since a continuation could still follow.
      if ((mHeaderName != null) && ((firstChar == ' ') || (firstChar == '\t'))) {
        mHeaderValue = mHeaderValue + ' ' + headerLine.trim();
      } else {
        if (mHeaderName != null) {
          addCurrentHeader();
        }
        String[] header = splitHeader(headerLine);
        mHeaderName = header[0];
        mHeaderValue = header[1];
      }
    }
    return false;
  }

  /**
   * Cuts the hex size at the first ';', whitespace or control character, which drops chunk
   * extensions. Example: "1a;name=v" gives 26. An empty or non-hex size makes parseInt throw
   * NumberFormatException.
   */
  protected static int getChunkSize(final String hex) {
    String sizeStr = hex.trim();
    for (int i = 0; i < sizeStr.length(); i++) {
      char c = sizeStr.charAt(i);
      if (c == ';' || Character.isWhitespace(c) || Character.isISOControl(c)) {
        sizeStr = sizeStr.substring(0, i);
        break;
      }
    }
    return Integer.parseInt(sizeStr, 16);
  }

}
