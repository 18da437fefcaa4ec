package com.zalrenex.maas360.android.gatewaysdk.io.socket.channel;

import com.zalrenex.maas360.android.gatewaysdk.io.service.NIOService;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.NIOAbstractSocket;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.SocketObserver;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.NIOUtils;

import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

/**
 * A channel registered with an NIOService, and the base of the listeners and of the socket
 * responders. The service calls the socketReadyFor* methods on its event loop.
 */
public abstract class ChannelResponder implements NIOAbstractSocket {

    protected final NIOService m_service;
    private final SelectableChannel m_channel;
    private final InetSocketAddress m_address;
    protected volatile SocketObserver m_observer;
    /**
     * Kept even before the key exists, so initialOps() can report the set that registration should
     * use.
     */
    protected int m_interestOps;
    private SelectionKey m_key;

    /**
     * A non-null observer is handed this responder at once.
     */
    public ChannelResponder(NIOService service, SelectableChannel channel, InetSocketAddress address,
            SocketObserver observer) {
        m_service = service;
        m_channel = channel;
        m_address = address;
        m_observer = observer;
        if (observer != null) {
            observer.setResponder(this);
        }
    }

    public NIOService getNIOService() {
        return m_service;
    }

    public SelectableChannel getChannel() {
        return m_channel;
    }

    /**
     * The remote address of a socket, or the bound address of a listener.
     */
    @Override
    public InetSocketAddress getAddress() {
        return m_address;
    }

    public void setObserver(SocketObserver observer) {
        m_observer = observer;
    }

    /**
     * The interest set the channel is registered with.
     */
    public abstract int initialOps();

    /**
     * Called by the service once the channel is registered with its selector.
     */
    public void setKey(SelectionKey key) {
        m_key = key;
    }

    /**
     * Before setKey() the ops are only stored. An invalid (cancelled) key is skipped, because
     * interestOps() on it throws CancelledKeyException.
     */
    protected void setInterestOps(int interestOps) {
        m_interestOps = interestOps;
        if (m_key != null && m_key.isValid()) {
            m_key.interestOps(interestOps);
        }
    }

    public void socketReadyForAccept() {
    }

    public void socketReadyForConnect() {
    }

    public void socketReadyForRead() {
    }

    public void socketReadyForWrite() {
    }

    @Override
    public boolean isOpen() {
        return m_channel.isOpen();
    }

    @Override
    public void close() {
        // A responder closed before registration has no key to cancel, but its channel is still
        // closed.
        if (m_key != null) {
            m_key.cancel();
        }
        NIOUtils.closeChannelSilently(m_channel);
    }

    /**
     * Called from the timeout watcher threads: the channel is closed on the event loop, then the
     * observer is told.
     */
    @Override
    public void timedOut() {
        // The close is handed to the service queue, so it runs on the event loop and not on the
        // calling watcher thread.
        m_service.queue(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so the null check and the call use the same observer,
                // since the volatile field can be replaced from another thread.
                SocketObserver observer = m_observer;
                close();
                if (observer != null) {
                    observer.timedOut();
                }
            }
        });
    }
}
