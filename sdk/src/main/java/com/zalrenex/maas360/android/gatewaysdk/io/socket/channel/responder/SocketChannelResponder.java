package com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder;

import com.zalrenex.maas360.android.gatewaysdk.io.service.NIOService;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.NIOSocket;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.ChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.SocketObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

/**
 * A socket on the event loop of its NIOService: reads go to the observer, writes are queued while
 * the socket cannot take them. All methods but isOpen, isTimedOut, timedOut and queue are called
 * on the event loop.
 */
public class SocketChannelResponder extends ChannelResponder implements NIOSocket {

    /**
     * Queued bytes above which the observer is told the socket is saturated.
     */
    private static final int MAX_QUEUED_BYTES = 64 * 1024;
    /**
     * One read of at most 16 KiB per readiness event.
     */
    private static final int READ_BUFFER_SIZE = 16 * 1024;

    private static final long IDLE_TIMEOUT = 60 * 1000L;
    private static final long CONNECT_TIMEOUT = 30 * 1000L;
    private static final long CLIENT_CONNECT_TIMEOUT = 60 * 1000L;
    private static final long KEEP_ALIVE_TIMEOUT = 30 * 1000L;

    /**
     * Reused for every read. Each packet is copied out, so observers may keep the array.
     */
    private final ByteBuffer m_readBuffer = ByteBuffer.allocate(READ_BUFFER_SIZE);
    private final LinkedList<ByteBuffer> m_writeQueue = new LinkedList<ByteBuffer>();
    private long m_queuedBytes;
    private boolean m_saturated;
    private boolean m_readingStopped;
    private boolean m_closeAfterWrite;
    private boolean m_lingerAfterWrite;
    private boolean m_lingering;
    private volatile boolean m_closed;
    /**
     * Volatile because isTimedOut() is called from watcher threads.
     */
    private volatile long m_lastActivityTime = System.currentTimeMillis();
    private volatile long m_timeOut = IDLE_TIMEOUT;

    public SocketChannelResponder(NIOService service, SocketChannel channel, InetSocketAddress address,
            SocketObserver observer) {
        super(service, channel, address, observer);
    }

    @Override
    public SocketChannel getChannel() {
        return (SocketChannel) super.getChannel();
    }

    @Override
    public Socket socket() {
        return getChannel().socket();
    }

    @Override
    public int initialOps() {
        updateInterestOps();
        return m_interestOps;
    }

    /**
     * Registered: a socket that is already connected (accepted, or connected at once) is opened
     * now, on the event loop.
     */
    @Override
    public void setKey(SelectionKey key) {
        super.setKey(key);
        // A channel whose connect is still pending is opened later, in socketReadyForConnect().
        if (getChannel().isConnected()) {
            opened();
        }
    }

    private void updateInterestOps() {
        int ops;
        // While a connect is pending only OP_CONNECT is set. opened() recomputes this to add read
        // and write interest.
        if (getChannel().isConnectionPending()) {
            ops = SelectionKey.OP_CONNECT;
        } else {
            ops = m_readingStopped ? 0 : SelectionKey.OP_READ;
            if (!m_writeQueue.isEmpty()) {
                ops |= SelectionKey.OP_WRITE;
            }
        }
        setInterestOps(ops);
    }

    private void opened() {
        updateInterestOps();
        updateActivityTime();
        try {
            m_observer.connectionOpened();
        } catch (Exception e) {
            close(e);
        }
    }

    @Override
    public void socketReadyForConnect() {
        try {
            // False means the connect is not complete yet. The next connect event retries it.
            if (!getChannel().finishConnect()) {
                return;
            }
        } catch (IOException e) {
            close(e);
            return;
        }
        opened();
    }

    @Override
    public void socketReadyForRead() {
        m_readBuffer.clear();
        int read;
        try {
            read = getChannel().read(m_readBuffer);
        } catch (IOException e) {
            close(e);
            return;
        }
        if (read < 0) {
            // A lingering socket has already shut its output and is only draining, so the observer
            // is not told of EOF.
            if (!m_lingering && m_observer != null) {
                m_observer.eofReached();
            }
            close();
            return;
        }
        updateActivityTime();
        // Bytes that arrive while lingering are dropped, but they still count as activity.
        if (read == 0 || m_lingering || m_observer == null) {
            return;
        }
        byte[] packet = new byte[read];
        m_readBuffer.flip();
        m_readBuffer.get(packet);
        try {
            packetRead(packet);
        } catch (Exception e) {
            close(e);
        }
    }

    /**
     * Bytes read from the socket, handed to the observer as they are.
     */
    protected void packetRead(byte[] packet) throws IOException {
        m_observer.packetReceived(packet);
    }

    @Override
    public void socketReadyForWrite() {
        try {
            while (!m_writeQueue.isEmpty()) {
                ByteBuffer buffer = m_writeQueue.getFirst();
                // The counter falls by what was actually written. After a partial write the buffer
                // stays at the head and OP_WRITE stays set.
                m_queuedBytes -= getChannel().write(buffer);
                if (buffer.hasRemaining()) {
                    return;
                }
                m_writeQueue.removeFirst();
            }
        } catch (IOException e) {
            close(e);
            return;
        }
        updateInterestOps();
        // becameWritable() is sent only after becameSaturated(), once per saturation.
        if (m_saturated) {
            m_saturated = false;
            m_observer.becameWritable();
        }
        // Completes a closeAfterWrite() that was waiting for the queue to drain.
        if (m_closeAfterWrite && m_writeQueue.isEmpty()) {
            closeNow();
        }
    }

    /**
     * Writes what the socket takes at once and queues the rest; null (a tunnel's empty first
     * packet) writes nothing.
     */
    @Override
    public WriteState write(byte[] data) {
        // After close, data is dropped and QUEUED is returned.
        if (m_closed) {
            return WriteState.QUEUED;
        }
        if (data == null) {
            return m_writeQueue.isEmpty() ? WriteState.FLUSHED : WriteState.QUEUED;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // A direct write is tried only when nothing is queued, which keeps order. Data for an
        // unconnected socket waits in the queue.
        if (m_writeQueue.isEmpty() && getChannel().isConnected()) {
            try {
                getChannel().write(buffer);
            } catch (final IOException e) {
                // Closed from the queue, so the caller's state is not changed under it.
                queue(new Runnable() {
                    @Override
                    public void run() {
                        close(e);
                    }
                });
                return WriteState.QUEUED;
            }
            if (!buffer.hasRemaining()) {
                return WriteState.FLUSHED;
            }
        }
        m_writeQueue.add(buffer);
        // Only the unwritten rest counts. For a 100000-byte write with 30000 sent at once, 70000
        // are queued, which is over 65536, so the socket becomes saturated.
        m_queuedBytes += buffer.remaining();
        updateInterestOps();
        if (!m_saturated && m_queuedBytes > MAX_QUEUED_BYTES) {
            m_saturated = true;
            m_observer.becameSaturated();
        }
        return m_saturated ? WriteState.SATURATED : WriteState.QUEUED;
    }

    public boolean isWritable() {
        return isOpen() && !m_closeAfterWrite;
    }

    @Override
    public void closeAfterWrite() {
        m_closeAfterWrite = true;
        if (m_writeQueue.isEmpty()) {
            closeNow();
        }
    }

    /**
     * Once the queue is written, the output is shut down and what the peer still sends is read and
     * dropped until it closes, so that it does not get a reset before it has read everything.
     */
    @Override
    public void lingerCloseAfterWrite() {
        m_lingerAfterWrite = true;
        closeAfterWrite();
    }

    private void closeNow() {
        if (!m_lingerAfterWrite) {
            close();
            return;
        }
        // A repeated call, or one after close, does nothing.
        if (m_lingering || m_closed) {
            return;
        }
        m_lingering = true;
        try {
            // Only the output is shut. The socket stays open until the peer's EOF, where the read
            // path closes it.
            getChannel().socket().shutdownOutput();
        } catch (IOException e) {
            close(e);
        }
    }

    public void stopReading() {
        m_readingStopped = true;
        updateInterestOps();
    }

    public void resumeReading() {
        m_readingStopped = false;
        updateInterestOps();
    }

    @Override
    public boolean isOpen() {
        return !m_closed && super.isOpen();
    }

    @Override
    public void close() {
        close(null);
    }

    /**
     * Closes the socket, dropping what is still queued, and tells the observer once.
     */
    public void close(Exception exception) {
        if (m_closed) {
            return;
        }
        // Set before the observer is called, so a close re-entered from the observer returns at
        // once.
        m_closed = true;
        super.close();
        m_writeQueue.clear();
        if (m_observer != null) {
            m_observer.connectionClosed(exception);
        }
    }

    @Override
    public void queue(Runnable runnable) {
        m_service.queue(runnable);
    }

    public void updateActivityTime() {
        m_lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Time allowed for the client's TLS handshake after a CONNECT.
     */
    public void setConnectTimeOut() {
        setTimeOut(CONNECT_TIMEOUT);
    }

    /**
     * Time the client is kept while the proxy connects to the server.
     */
    public void setClientConnectTimeOut() {
        setTimeOut(CLIENT_CONNECT_TIMEOUT);
    }

    /**
     * Time a connection may wait idle in the pool.
     */
    public void setKeepAliveTimeOut() {
        setTimeOut(KEEP_ALIVE_TIMEOUT);
    }

    private void setTimeOut(long timeOut) {
        m_timeOut = timeOut;
        // Resets the activity time, so the new limit counts from now.
        updateActivityTime();
    }

    /**
     * @param currentTimeInMillis the current time, from System.currentTimeMillis()
     */
    @Override
    public boolean isTimedOut(long currentTimeInMillis) {
        // With a 30000 ms limit and last activity at 1000, time 31001 has timed out but 31000 has
        // not.
        return currentTimeInMillis - m_lastActivityTime > m_timeOut;
    }
}
