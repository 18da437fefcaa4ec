/*
 * Pools idle socket responders per route, keyed by host, port and SSL setting, so later requests
 * can reuse them. offerConnection adds a channel at the tail of its route's list and evicts the
 * oldest beyond six; requestConnection removes and returns the first open, untimed-out channel. A
 * daemon thread started by start prunes closed or timed-out channels every two seconds. While the
 * pool is empty, that thread waits on the shared lock until offerConnection adds the first entry.
 * Pool changes happen under myLock, and channels are dropped through removeChannel, which calls
 * timedOut on them.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.impl2;

import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder.SocketChannelResponder;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Maintains a pool of connections.
 */
public class ProxyConnectionManager {

    private Object myLock = new Object();

    private Thread thread = null;
    private volatile boolean started = false;
    private volatile boolean shouldContinue = false;

    /**
     * Applies per route; offering a seventh channel evicts the oldest.
     */
    private static final int MAX_CONN_PER_ROUTE = 6; //managed connection

    private static final String LOG_TAG = "ProxyConnectionManager";

    /**
     * Created eagerly in the static block below; start must still be called to run the cleanup
     * thread.
     */
    private static ProxyConnectionManager INSTANCE;

    private Map<P2SRoute, LinkedList<SocketChannelResponder>> connPool;

    public static ProxyConnectionManager getInstance() {
        return INSTANCE;
    }

    static {
        INSTANCE = new ProxyConnectionManager();
    }

    private ProxyConnectionManager() {
        connPool = new HashMap<P2SRoute, LinkedList<SocketChannelResponder>>();
    }

    public void start() {
        // Calling start again while it is running does nothing; after stop, it can start a fresh
        // thread. Each start also registers another shutdown hook.
        if (started) {
            return;
        }

        shouldContinue = true;
        started = true;
        thread = new Thread() {
            
            public void run() {
                while (shouldContinue) {
                    try {
                        removeExpiredConnections();
                        boolean waiting = false;
                        synchronized (myLock) {
                            // With nothing to prune, the thread blocks until offerConnection or
                            // stop notifies it, and then prunes again at once instead of sleeping.
                            if (connPool.isEmpty()) {
                                Maas360Logger.i(LOG_TAG, new String[] {
                                        LOG_TAG + ":" + "I see no work. Sleeping."
                                        });
                                waiting = true;
                                myLock.wait();
                                Maas360Logger.i(LOG_TAG, new String[] {
                                        LOG_TAG + ":" + "Woken up."
                                        });
                            }
                        }

                        if (!waiting) {
                            Thread.sleep(2000L);
                        }
                    } catch (InterruptedException ie) {
                    } catch (Exception e) {
                        Maas360Logger.e(LOG_TAG, e,
                                new String[] { LOG_TAG + ":"
                                        + "Received exception in background thread." });
                    }
                }
            }
        };

        thread.setDaemon(true);
        thread.setName(this.getClass().getSimpleName() + " thread");
        thread.start();

        // Make sure we can clean ourself up when the JVM exits
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                stop();
            }
        }));

    }

    /**
     * Stop the background worker, and close and clear out the pooled connections.
     */
    public void stop() {
        // The flags are cleared first so the woken or interrupted thread sees them and leaves its
        // loop; notify covers the wait, and interrupt covers the two-second sleep.
        started = false;
        shouldContinue = false;
        if (null != thread) {
            //make sure the thread is unblocked as its likely waiting on the lock
            synchronized (myLock) {
                myLock.notify();
            }
            if (thread != null) {
                thread.interrupt();
            }
            
            try {
                // Waits at most one second for the thread to finish before the pooled channels are
                // cleared.
                thread.join(1000);
            } catch (InterruptedException ie) {
            }
            thread = null;
        }

        synchronized (myLock) {
            for (LinkedList<SocketChannelResponder> connections : connPool.values()) {
                for (SocketChannelResponder channel : connections) {
                    removeChannel(channel);
                }
            }
            connPool.clear();
        }
    }

    /**
     * Returns null when the route has no pooled channels or none qualifies. A channel is skipped
     * unless its NIO service reports being in its event loop; inactive channels ahead of the
     * chosen one stay in the list for the cleanup thread.
     */
    public SocketChannelResponder requestConnection(P2SRoute route) {
        SocketChannelResponder pooledChannel = null;
        long currentTime = System.currentTimeMillis();
        synchronized (myLock) {
            LinkedList<SocketChannelResponder> connections = connPool.get(route);
            if (null == connections) {
                return null;
            }
            Iterator<SocketChannelResponder> iter = connections.iterator();
            while (iter.hasNext()) {
                SocketChannelResponder channel = iter.next();
                if (!channel.getNIOService().inEventLoop()) {
                    continue;
                }
                if (isActiveChannel(channel, currentTime)) {
                    iter.remove();
                    pooledChannel = channel;
                    break;
                }
            }
            // Removing empty lists keeps connPool.isEmpty() meaningful for the cleanup thread's
            // wait.
            if (connections.isEmpty()) {
                connPool.remove(route);
            }
 
            return pooledChannel;
        }

    }

    private boolean isActiveChannel(SocketChannelResponder channel, long currentTime) {
        return (channel.isOpen() && !channel.isTimedOut(currentTime));
    }

    /**
     * Closing happens through timedOut; any exception is logged, so one failing channel does not
     * stop the rest from being removed.
     */
    private void removeChannel(SocketChannelResponder channelResponderToRemove) {
        if (channelResponderToRemove != null) {
            try {
                channelResponderToRemove.timedOut();
            } catch (Exception e) {
                Maas360Logger.e(LOG_TAG, e, new String[] {
                    "Exception in closing channel in ProxyConnectionManager" });
            }
        }
    }

    public void offerConnection(P2SRoute route, SocketChannelResponder channel) {
        SocketChannelResponder channelResponderToRemove = null;
        synchronized (myLock) {
            // Notifies only when the pool goes from empty to non-empty, which is the only time the
            // cleanup thread may be waiting.
            boolean toNotify = connPool.isEmpty();
            LinkedList<SocketChannelResponder> connections = connPool.get(route);
            if (null == connections) {
                connections = new LinkedList<SocketChannelResponder>();
                connPool.put(route, connections);
            }
            connections.addLast(channel);
            // Example: with six channels for a route, adding a seventh removes the first-added
            // one, which is closed after the lock is released.
            if (connections.size() > MAX_CONN_PER_ROUTE) {
                channelResponderToRemove = connections.removeFirst();
            }

            if (toNotify) {
                myLock.notify();
            }
        }

        if (channelResponderToRemove != null) {
            removeChannel(channelResponderToRemove);
        }
    }

    /**
     * Scratch lists reused by each pruning pass and cleared after it.
     */
    private final List<P2SRoute> routesToRemove = new ArrayList(10);
    private final List<SocketChannelResponder> channelsToRemove = new ArrayList(10);

    private void removeExpiredConnections() {
        long currentTime = System.currentTimeMillis();
        synchronized (myLock) {
            for (Map.Entry<P2SRoute, LinkedList<SocketChannelResponder>> entry : connPool
                    .entrySet()) {
                LinkedList<SocketChannelResponder> connections = entry.getValue();
                Iterator<SocketChannelResponder> iter = connections.iterator();
                while (iter.hasNext()) {
                    SocketChannelResponder channel = iter.next();
                    if (!isActiveChannel(channel, currentTime)) {
                        iter.remove();
                        channelsToRemove.add(channel);
                    }
                }
                if (connections.isEmpty()) {
                    routesToRemove.add(entry.getKey());
                }
            }
            for (P2SRoute route : routesToRemove) {
                connPool.remove(route);
            }
            routesToRemove.clear();
        }
        // Expired channels are closed outside the lock, so requestConnection and offerConnection
        // are not held up while they close.
        for (SocketChannelResponder channelResponderToRemove : channelsToRemove) {
            removeChannel(channelResponderToRemove);
        }
        channelsToRemove.clear();
    }

    static final class P2SRoute {
        private final String hostAndPort;
        private final boolean isSsl;

        public P2SRoute(String hostAndPort, boolean isSsl) {
            this.hostAndPort = hostAndPort;
            this.isSsl = isSsl;
        }

        @Override
        public int hashCode() {
            // Hashes only hostAndPort while equals also compares isSsl, so equal routes still hash
            // alike, and the SSL and plain routes to one host are separate keys that share a hash.
            return hostAndPort.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof P2SRoute) {
                P2SRoute that = (P2SRoute) obj;
                return this.isSsl == that.isSsl && this.hostAndPort.equals(that.hostAndPort);
            }
            return false;
        }
    }
}
