package com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder;

import com.zalrenex.maas360.android.gatewaysdk.io.service.NIOService;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.NIOServerSocket;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.NIOSocket;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.ChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.SocketObserver;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.NIOUtils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * This class wraps a blocking ServerSocket API around a {@link ServerSocketChannel}. This allows usage of a ServerSocket in a
 * non-blocking environment.
 * 
 * Note: This class should be used ONLY by the NIOService for management of ServerSocketChannels. Avoid using it elsewhere, as blocking
 * calls will wreak precious havoc on the NIOService.
 * 
 */
public class ServerSocketChannelResponder extends ChannelResponder implements NIOServerSocket {

    /**
     * The maximum number of times we loop and call accept() in a row before giving up.
     */
    private static final int MAX_LOOPS = 8;

    public ServerSocketChannelResponder(NIOService service, ServerSocketChannel channel, InetSocketAddress address,
            SocketObserver observer) throws IOException {
        super(service, channel, address, observer);
    }

    /**
     * A listening channel only needs accept readiness; no read or write interest is set.
     */
    @Override
    public int initialOps() {
        m_interestOps = SelectionKey.OP_ACCEPT;
        return m_interestOps;
    }

    @Override
    public ServerSocketChannel getChannel() {
        // The cast holds because the constructor only accepts a ServerSocketChannel.
        return (ServerSocketChannel) super.getChannel();
    }

    /**
     * Hook for subclasses to change how an accepted channel is wrapped and registered.
     */
    protected NIOSocket registerSocket(SocketChannel channel, InetSocketAddress address) throws IOException {
        return getNIOService().registerSocketChannel(channel, address, null, /* proxy */false);
    }

    @Override
    public void socketReadyForAccept() {

        SocketChannel newClientChannel = null;
        try {

            /**
             * How many times we've tried to accept connections so far
             */
            int loopcount = 0;

            // Accepts at most 8 connections per readiness event so a busy listener cannot hold the
            // service thread; leftovers are picked up on the next event.
            while (loopcount++ < MAX_LOOPS) {
                newClientChannel = getChannel().accept();

                // In non-blocking mode accept() returns null once no connection is pending, which
                // ends this round.
                if (newClientChannel == null) {
                    return;
                }
                InetSocketAddress address = (InetSocketAddress) newClientChannel.socket().getRemoteSocketAddress();

                registerSocket(newClientChannel, address);
                newClientChannel = null;
            }
        } catch (IOException e) {
            // Only the channel being handled when the error occurred is closed; connections
            // already registered in this loop stay open.
            Maas360Logger.e("ServerSocketChannelResponder", e, "IOException in socketReadyForAccept");
            NIOUtils.closeChannelSilently(newClientChannel);
        }

    }

    @Override
    public ServerSocket socket() {
        return getChannel().socket();
    }

}
