/*
 * Accepts client connections for the proxy and hands each accepted channel to a new
 * ClientToProxyChannel, whose responder is returned as the registered socket. The constructor
 * builds a pool of NIOService workers and starts the ProxyTimeoutHandler and
 * ProxyConnectionManager singletons, so constructing this responder is what starts them.
 * getServiceThread chooses the NIOService for each new connection, and stopServiceThreads stops
 * the pool workers.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder;

import com.zalrenex.maas360.android.gatewaysdk.io.service.NIOService;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.NIOSocket;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.impl2.ClientToProxyChannel;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.impl2.ProxyConnectionManager;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.impl2.ProxyTimeoutHandler;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicLong;

public class ProxyServerSocketChannelResponder extends ServerSocketChannelResponder {
    /**
     * With this at zero the pool array is empty, no worker starts, and every connection runs on
     * the superclass's m_service.
     */
    private int MAX_THREADS = 0;
    private final NIOService[] m_Threads; // N NIOService threads

    public ProxyServerSocketChannelResponder(NIOService service, ServerSocketChannel channel, InetSocketAddress address)
            throws IOException {
        super(service, channel, address, null);
        m_Threads = new NIOService[MAX_THREADS];
        for (int i = 0; i < MAX_THREADS; i++) {
            m_Threads[i] = new NIOService(m_service);
            m_Threads[i].start();
        }
        ProxyTimeoutHandler.getInstance().start();
        ProxyConnectionManager.getInstance().start();
    }

    @Override
    protected NIOSocket registerSocket(SocketChannel channel, InetSocketAddress address) throws IOException {
        // using the nio service from the superclass try to create a connection between client:Proxy and Server:Proxy
        //it is possible to get a different service thread for this connection to proxy.
        ClientToProxyChannel clientToProxyChannel = new ClientToProxyChannel(getServiceThread(), channel, address);
        return clientToProxyChannel.getResponder();
    }

    private static final AtomicLong idGen = new AtomicLong(0);

    private NIOService getServiceThread() {
        if (MAX_THREADS == 0) {
            return m_service;
        }
        // Round-robin over the pool: with 4 workers the counter values 1, 2, 3, 4, 5 pick indices
        // 1, 2, 3, 0, 1; Math.abs keeps the index non-negative once the long counter wraps
        // negative.
        return m_Threads[(int) (Math.abs(idGen.incrementAndGet() % MAX_THREADS))];
    }

    public void stopServiceThreads() {
        for (int i = 0; i < m_Threads.length; i++) {
            try {
                m_Threads[i].stop();
            } catch (Exception e) {
                Maas360Logger.e("MaaS360GatewaySDK", e, "ProxyServerSocketChannelResponder:  Exception during NIOService shutdown");
            }
        }
    }
}
