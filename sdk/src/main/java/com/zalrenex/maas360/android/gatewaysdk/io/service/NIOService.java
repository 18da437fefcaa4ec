package com.zalrenex.maas360.android.gatewaysdk.io.service;

import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.ChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder.ProxyServerSocketChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder.SSLSocketChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder.ServerSocketChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder.SocketChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.SocketObserver;
import com.zalrenex.maas360.android.gatewaysdk.io.utils.NIOUtils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * One selector and the thread that runs its event loop. Every socket event, and every Runnable
 * given to queue(), runs on that thread.
 */
public class NIOService {

    private static final String LOG_TAG = "NIOService";

    private final Selector m_selector;
    private final ConcurrentLinkedQueue<Runnable> m_queue = new ConcurrentLinkedQueue<Runnable>();
    private volatile SSLContext m_serverSslContext;
    private volatile SSLContext m_clientSslContext;
    private volatile boolean m_running;
    /**
     * Set by start() and never cleared, so after stop() the service cannot be started again.
     */
    private Thread m_thread;

    /**
     * @param serverSslContext identity shown to the intercepted clients
     * @param clientSslContext used for the connections to servers and gateways
     */
    public NIOService(SSLContext serverSslContext, SSLContext clientSslContext) throws IOException {
        m_serverSslContext = serverSslContext;
        m_clientSslContext = clientSslContext;
        m_selector = Selector.open();
    }

    /**
     * A further event loop using the SSL contexts of the given service.
     */
    public NIOService(NIOService service) throws IOException {
        this(service.getServerSslContext(), service.getClientSslContext());
    }

    public synchronized void start() {
        // A second call does nothing, including a call after stop().
        if (m_thread != null) {
            return;
        }
        m_running = true;
        m_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runLoop();
            }
        }, LOG_TAG);
        // A daemon thread, so a service that is never stopped does not keep the process alive.
        m_thread.setDaemon(true);
        m_thread.start();
    }

    /**
     * Ends the event loop, which closes every channel of this service on its way out.
     */
    public void stop() {
        Thread thread;
        synchronized (this) {
            thread = m_thread;
            m_running = false;
        }
        // m_running is already false, so the woken loop exits at its next check instead of
        // blocking in select() again.
        m_selector.wakeup();
        // Joining from the loop's own thread would wait on itself, so that case just returns and
        // the loop exits after the current pass.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                // Waits at most 5 seconds. On timeout stop() returns while channels may still be
                // closing.
                thread.join(5000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void refreshSSLContext(SSLContext serverSslContext, SSLContext clientSslContext) {
        m_serverSslContext = serverSslContext;
        m_clientSslContext = clientSslContext;
    }

    public SSLContext getServerSslContext() {
        return m_serverSslContext;
    }

    public SSLContext getClientSslContext() {
        return m_clientSslContext;
    }

    public boolean inEventLoop() {
        return Thread.currentThread() == m_thread;
    }

    /**
     * Runs the Runnable on the event loop.
     */
    public void queue(Runnable runnable) {
        m_queue.add(runnable);
        // Makes a blocked select() return so the task runs without waiting for socket activity. A
        // wakeup with no select in progress makes the next select return at once, so no task is
        // missed.
        m_selector.wakeup();
    }

    /**
     * Listens on the loopback interface, at the port of the given address, or at any free port
     * when the address is null.
     */
    public ServerSocketChannelResponder openProxyServerSocket(InetSocketAddress address) throws IOException {
        ServerSocketChannel channel = ServerSocketChannel.open();
        try {
            channel.socket().bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                    address == null ? 0 : address.getPort()));
            channel.configureBlocking(false);
        } catch (IOException e) {
            // Closing on failure keeps a half-built channel from leaking. The caller still gets
            // the original exception.
            NIOUtils.closeChannelSilently(channel);
            throw e;
        }
        ServerSocketChannelResponder responder = new ProxyServerSocketChannelResponder(this, channel,
                (InetSocketAddress) channel.socket().getLocalSocketAddress());
        register(responder);
        return responder;
    }

    /**
     * @param proxy whether the socket is one of the proxy's; nothing here depends on it
     */
    public SocketChannelResponder registerSocketChannel(SocketChannel channel, InetSocketAddress address,
            SocketObserver observer, boolean proxy) throws IOException {
        channel.configureBlocking(false);
        SocketChannelResponder responder = new SocketChannelResponder(this, channel, address, observer);
        register(responder);
        return responder;
    }

    /**
     * The socket stays plain until the responder's beginHandshake(); then the engine works in
     * client or server mode as clientMode says.
     */
    public SSLSocketChannelResponder registerSSLSocketChannel(SocketChannel channel, InetSocketAddress address,
            SSLEngine engine, SocketObserver observer, boolean clientMode) throws IOException {
        channel.configureBlocking(false);
        SSLSocketChannelResponder responder = new SSLSocketChannelResponder(this, channel, address, engine,
                observer, clientMode);
        register(responder);
        return responder;
    }

    /**
     * Starts a connection; the observer's connectionOpened() comes later from the event loop.
     */
    public SocketChannelResponder openSocket(InetSocketAddress address, SocketObserver observer) throws IOException {
        return registerSocketChannel(connect(address), address, observer, false);
    }

    /**
     * Starts a connection whose TLS, in client mode, begins with the responder's beginHandshake().
     */
    public SSLSocketChannelResponder openSSLSocket(SSLEngine engine, InetSocketAddress address,
            SocketObserver observer) throws IOException {
        return registerSSLSocketChannel(connect(address), address, engine, observer, true);
    }

    private SocketChannel connect(InetSocketAddress address) throws IOException {
        SocketChannel channel = SocketChannel.open();
        try {
            channel.configureBlocking(false);
            // A non-blocking connect usually returns before it completes. Completion arrives
            // later, when the key reports connectable.
            channel.connect(address);
        } catch (IOException e) {
            NIOUtils.closeChannelSilently(channel);
            throw e;
        }
        return channel;
    }

    /**
     * The selector registration is always made from the queue, so no event of the channel is
     * delivered before the caller has returned.
     */
    private void register(final ChannelResponder responder) {
        queue(new Runnable() {
            @Override
            public void run() {
                try {
                    // Registering from another thread can block until a running select() returns.
                    // Doing it on the loop avoids that.
                    responder.setKey(responder.getChannel().register(m_selector, responder.initialOps(), responder));
                } catch (Exception e) {
                    Maas360Logger.e(LOG_TAG, e, "Error registering channel");
                    // The failure is closed here rather than rethrown, so one bad channel does not
                    // end the loop.
                    close(responder, e);
                }
            }
        });
    }

    private void runLoop() {
        while (m_running) {
            runQueuedTasks();
            try {
                // Blocks until a key is ready or queue() or stop() calls wakeup().
                m_selector.select();
            } catch (IOException e) {
                // A select failure ends the loop and falls through to the shutdown below, which
                // closes every channel.
                Maas360Logger.e(LOG_TAG, e, "Exception in select");
                break;
            }
            for (SelectionKey key : m_selector.selectedKeys()) {
                handleKey(key);
            }
            // The selector only adds to the selected set. A key left in it would be handled again
            // on the next pass.
            m_selector.selectedKeys().clear();
        }
        // Registrations still queued are made first, so that their channels close with the rest.
        runQueuedTasks();
        // Each key's attachment is its responder, set when it was registered.
        for (SelectionKey key : m_selector.keys()) {
            ((ChannelResponder) key.attachment()).close();
        }
        try {
            m_selector.close();
        } catch (IOException e) {
            Maas360Logger.w(LOG_TAG, e, "Exception closing selector");
        }
    }

    private void runQueuedTasks() {
        Runnable runnable;
        // Tasks queued while this drain runs are also run before it returns.
        while ((runnable = m_queue.poll()) != null) {
            try {
                runnable.run();
            } catch (Exception e) {
                // A failing task is logged and the loop carries on. Errors are not caught here.
                Maas360Logger.e(LOG_TAG, e, "Exception in queued task");
            }
        }
    }

    private void handleKey(SelectionKey key) {
        ChannelResponder responder = (ChannelResponder) key.attachment();
        try {
            // isValid() is rechecked before each test because an earlier handler may have closed
            // the channel and cancelled the key. Reading ready ops on a cancelled key throws.
            if (key.isValid() && key.isAcceptable()) {
                responder.socketReadyForAccept();
            }
            if (key.isValid() && key.isConnectable()) {
                responder.socketReadyForConnect();
            }
            if (key.isValid() && key.isReadable()) {
                responder.socketReadyForRead();
            }
            if (key.isValid() && key.isWritable()) {
                responder.socketReadyForWrite();
            }
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception handling socket event");
            // Any handler exception closes only this responder, and the loop keeps serving the
            // rest.
            close(responder, e);
        }
    }

    private static void close(ChannelResponder responder, Exception e) {
        // Socket responders are given the cause when closed; other responders are closed without
        // one.
        if (responder instanceof SocketChannelResponder) {
            ((SocketChannelResponder) responder).close(e);
        } else {
            responder.close();
        }
    }
}
