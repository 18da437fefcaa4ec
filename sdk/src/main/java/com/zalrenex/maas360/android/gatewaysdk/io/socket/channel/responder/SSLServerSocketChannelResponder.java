/*
 * Accepts incoming connections like its parent responder but registers each accepted channel as an
 * SSL socket built from the SSLContext given at construction, which getSSLContext also exposes.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder;

import com.zalrenex.maas360.android.gatewaysdk.io.service.NIOService;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.NIOServerSocketSSL;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.NIOSocket;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.SocketObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;

public class SSLServerSocketChannelResponder extends ServerSocketChannelResponder implements NIOServerSocketSSL {

    /**
     * The SSLContext
     */
    private final SSLContext m_sslContext;


    public SSLServerSocketChannelResponder(SSLContext sslContext, NIOService service, ServerSocketChannel channel,
            InetSocketAddress address, SocketObserver socketObserver) throws IOException {
        super(service, channel, address, socketObserver);
        m_sslContext = sslContext;
    }

    @Override
    public SSLContext getSSLContext() {
        return m_sslContext;
    }

    @Override
    protected NIOSocket registerSocket(SocketChannel channel, InetSocketAddress address) throws IOException {
        // A fresh SSLEngine is created for every accepted connection, because an engine carries
        // the handshake and session state of one connection and cannot be shared between peers.
        return getNIOService().registerSSLSocketChannel(channel, address, m_sslContext.createSSLEngine(), null, false);
    }

}
