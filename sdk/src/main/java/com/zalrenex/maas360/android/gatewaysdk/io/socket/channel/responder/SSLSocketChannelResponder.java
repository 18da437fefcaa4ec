/*
 * Layers TLS over the plain socket responder. Until beginHandshake(), bytes pass through the
 * superclass unchanged. After it, received bytes collect in m_netIn and are unwrapped by the
 * SSLEngine into m_appIn, whose plaintext reaches the observer through the superclass's
 * packetRead; outgoing data is wrapped record by record and sent through the superclass's write.
 * process() drives the handshake, and writes made during it wait in m_pendingWrites until
 * handshakeStep sees it finish.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder;

import com.zalrenex.maas360.android.gatewaysdk.io.service.NIOService;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.SocketObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * A socket that carries plain bytes until beginHandshake(), and TLS through its SSLEngine from
 * then on: server side for the intercepted clients, client side towards servers.
 */
public class SSLSocketChannelResponder extends SocketChannelResponder {

    /**
     * A zero-length source for wraps that carry no application data, such as handshake messages
     * and close_notify; its position never moves, so one instance can be shared.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private final SSLEngine m_engine;
    private final boolean m_clientMode;
    private boolean m_sslOn;
    private boolean m_handshaking;
    /**
     * Kept in write mode between calls; any unconsumed partial record stays at its front.
     */
    private ByteBuffer m_netIn;
    private ByteBuffer m_appIn;
    private final List<byte[]> m_pendingWrites = new ArrayList<byte[]>();

    public SSLSocketChannelResponder(NIOService service, SocketChannel channel, InetSocketAddress address,
            SSLEngine engine, SocketObserver observer, boolean clientMode) {
        super(service, channel, address, observer);
        m_engine = engine;
        m_clientMode = clientMode;
    }

    /**
     * Switches the socket to TLS; the observer's sslHandshakeCompleted() follows when the handshake
     * is done. Data written meanwhile is sent after it.
     */
    public void beginHandshake() throws SSLException {
        m_engine.setUseClientMode(m_clientMode);
        // Both buffers start at the session's sizes and can grow later: m_netIn in packetRead,
        // m_appIn on overflow in unwrap.
        m_netIn = ByteBuffer.allocate(m_engine.getSession().getPacketBufferSize());
        m_appIn = ByteBuffer.allocate(m_engine.getSession().getApplicationBufferSize());
        // Set before the engine starts so that any write made while process() runs is held back.
        m_sslOn = true;
        m_handshaking = true;
        m_engine.beginHandshake();
        process();
    }

    @Override
    protected void packetRead(byte[] packet) throws IOException {
        if (!m_sslOn) {
            super.packetRead(packet);
            return;
        }
        // Grows to exactly the needed size: with position 100 of capacity 150 and an 80-byte
        // packet, a 180-byte buffer receives the old 100 bytes, then the packet.
        if (m_netIn.remaining() < packet.length) {
            ByteBuffer netIn = ByteBuffer.allocate(m_netIn.position() + packet.length);
            m_netIn.flip();
            netIn.put(m_netIn);
            m_netIn = netIn;
        }
        m_netIn.put(packet);
        process();
    }

    @Override
    public WriteState write(byte[] data) {
        if (!m_sslOn || data == null) {
            return super.write(data);
        }
        if (m_handshaking) {
            m_pendingWrites.add(data);
            return WriteState.QUEUED;
        }
        ByteBuffer src = ByteBuffer.wrap(data);
        WriteState state = WriteState.FLUSHED;
        try {
            // Each wrap consumes at most one record's worth of plaintext, so larger data loops;
            // the returned state is that of the last record written.
            while (src.hasRemaining() && isOpen()) {
                WriteState wrapped = wrap(src);
                if (wrapped == null) {
                    break;
                }
                state = wrapped;
            }
        } catch (final SSLException e) {
            // As in the superclass, the close is done from the queue so the caller's state is not
            // changed under it.
            queue(new Runnable() {
                @Override
                public void run() {
                    close(e);
                }
            });
            return WriteState.QUEUED;
        }
        return state;
    }

    /**
     * TLS sends its close_notify before the output is shut down.
     */
    @Override
    public void lingerCloseAfterWrite() {
        if (m_sslOn && isOpen()) {
            // Wrapping after closeOutbound produces the close_notify record, which is queued ahead
            // of the superclass's output shutdown.
            m_engine.closeOutbound();
            try {
                wrap(EMPTY);
            } catch (SSLException e) {
                close(e);
                return;
            }
        }
        super.lingerCloseAfterWrite();
    }

    /**
     * Runs the engine until it needs more bytes from the peer.
     */
    private void process() throws SSLException {
        while (isOpen()) {
            // Delegated tasks run here on the calling thread. NEED_WRAP stops once nothing is
            // produced; every other status tries an unwrap and stops when it makes no progress.
            switch (m_engine.getHandshakeStatus()) {
                case NEED_TASK:
                    Runnable task;
                    while ((task = m_engine.getDelegatedTask()) != null) {
                        task.run();
                    }
                    break;
                case NEED_WRAP:
                    if (wrap(EMPTY) == null) {
                        return;
                    }
                    break;
                default:
                    if (!unwrap()) {
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Returns false when nothing more can be unwrapped from the bytes at hand.
     */
    private boolean unwrap() throws SSLException {
        m_netIn.flip();
        SSLEngineResult result;
        try {
            result = m_engine.unwrap(m_netIn, m_appIn);
        } finally {
            // Compacting in finally returns m_netIn to write mode with its leftover bytes kept,
            // even if unwrap throws.
            m_netIn.compact();
        }
        // An overflow with m_appIn empty means the record does not fit at all, so capacity doubles
        // and the unwrap is retried.
        if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW && m_appIn.position() == 0) {
            m_appIn = ByteBuffer.allocate(m_appIn.capacity() * 2);
            return true;
        }
        if (m_appIn.position() > 0) {
            byte[] packet = Arrays.copyOf(m_appIn.array(), m_appIn.position());
            m_appIn.clear();
            try {
                // The superclass method is called directly because this class's override would
                // treat the plaintext as ciphertext.
                super.packetRead(packet);
            } catch (IOException e) {
                close(e);
                return false;
            }
        }
        handshakeStep(result);
        // BUFFER_UNDERFLOW (a partial record) or CLOSED yields false, so process() waits for more
        // bytes.
        return result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW
                || (result.getStatus() == SSLEngineResult.Status.OK
                        && (result.bytesConsumed() > 0 || result.bytesProduced() > 0));
    }

    /**
     * Wraps one record and writes it; null when the engine produced nothing.
     */
    private WriteState wrap(ByteBuffer src) throws SSLException {
        ByteBuffer netOut = ByteBuffer.allocate(m_engine.getSession().getPacketBufferSize());
        SSLEngineResult result = m_engine.wrap(src, netOut);
        WriteState state = null;
        if (netOut.position() > 0) {
            // The produced bytes are copied because the superclass may keep the array it is given
            // in its write queue.
            state = super.write(Arrays.copyOf(netOut.array(), netOut.position()));
        }
        handshakeStep(result);
        return state;
    }

    private void handshakeStep(SSLEngineResult result) {
        if (!m_handshaking || !isOpen()) {
            return;
        }
        // The handshake counts as done when the result reports FINISHED or the engine has stopped
        // handshaking.
        if (result.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.FINISHED
                && m_engine.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
            return;
        }
        // Cleared before the replay so that write() wraps the held data instead of holding it
        // again; the data goes out in the order it was written.
        m_handshaking = false;
        for (byte[] data : m_pendingWrites) {
            write(data);
        }
        m_pendingWrites.clear();
        // The observer is told only after the held data has been handed to the socket.
        m_observer.sslHandshakeCompleted();
    }
}
