/*
 * Tracks open proxy connections and closes each one whose responder reports a timeout, using one
 * background daemon thread per start() call. Callers add or remove connections through
 * addClientRequest and removeClientRequest, which only stage the change in a pending map under
 * myLock. The worker thread applies those pending maps to its own clientRequests map at the start
 * of each pass, then checks every entry against a single timestamp. Between passes the worker
 * sleeps 3000 ms, or waits on myLock until notified if nothing is tracked or pending. stop() ends
 * the loop, and a shutdown hook registered by start() calls it as the JVM exits.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.impl2;

import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder.SocketChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.impl2.ProxyChannel.RequestState;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.observer.impl2.ProxyChannel.ResponseState;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ProxyTimeoutHandler {
    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static ProxyTimeoutHandler INSTANCE = new ProxyTimeoutHandler();

    public static ProxyTimeoutHandler getInstance() {
        return INSTANCE;
    }

    /**
     * myLock guards both pending maps and is the monitor the worker waits on; clientRequests is
     * read and changed only inside the worker's run loop, so it needs no lock of its own.
     */
    private Object myLock = new Object();
    private Thread thread = null;
    private volatile boolean started = false;
    private volatile boolean shouldContinue = false;
    private Map<Long, ProxyChannel<RequestState, ResponseState>> clientRequests;
    /**
     * Both pending maps are keyed by connection id, so a second add for the same id replaces the
     * first, and an add or remove cancels any opposite change still pending for that id.
     */
    private Map<Long, ProxyChannel<RequestState, ResponseState>> pendingAddClientRequests;
    private Map<Long, ProxyChannel<RequestState, ResponseState>> pendingRemoveClientRequests;
    private static final String LOG_TAG = "ProxyTimeoutHandler";

    private ProxyTimeoutHandler() {
        clientRequests = new HashMap<Long, ProxyChannel<RequestState, ResponseState>>(100);
        pendingAddClientRequests = new HashMap<Long, ProxyChannel<RequestState, ResponseState>>(100);
        pendingRemoveClientRequests = new HashMap<Long, ProxyChannel<RequestState, ResponseState>>(100);
    }

    public void start() {
        // Repeated calls while running do nothing; after stop() clears the flag, a call starts a
        // fresh thread.
        if (started) {
            return;
        }
        shouldContinue = true;
        started = true;
        thread = new Thread() {
            public void run() {
                while (shouldContinue) {
                    try {
                        synchronized (myLock) {
                            Iterator<Entry<Long, ProxyChannel<RequestState, ResponseState>>> addIter =
                                    pendingAddClientRequests.entrySet().iterator();
                            while (addIter.hasNext()) {
                                Entry<Long, ProxyChannel<RequestState, ResponseState>> clientRequestEntry = addIter.next();
                                ProxyChannel<RequestState, ResponseState> clientRequest = clientRequestEntry.getValue();
                                clientRequests.put(clientRequest.getConnectionId(), clientRequest);
                            }
                            pendingAddClientRequests.clear();

                            // Removals are applied after additions, but an id is never in both
                            // pending maps at once, so this order does not change the outcome.
                            Iterator<Entry<Long, ProxyChannel<RequestState, ResponseState>>> removeIter =
                                    pendingRemoveClientRequests.entrySet().iterator();
                            while (removeIter.hasNext()) {
                                Entry<Long, ProxyChannel<RequestState, ResponseState>> clientRequestEntry = removeIter.next();
                                ProxyChannel<RequestState, ResponseState> clientRequest = clientRequestEntry.getValue();
                                clientRequests.remove(clientRequest.getConnectionId());
                            }
                            pendingRemoveClientRequests.clear();
                        }

                        int numTimedOutConnections = 0;
                        // One timestamp is taken per pass, so every connection in the pass is
                        // judged against the same instant.
                        long currentTimeInMillis = System.currentTimeMillis();
                        Iterator<Entry<Long, ProxyChannel<RequestState, ResponseState>>> iter = clientRequests.entrySet()
                                .iterator();
                        while (iter.hasNext()) {
                            Entry<Long, ProxyChannel<RequestState, ResponseState>> clientRequestEntry = iter.next();
                            ProxyChannel<RequestState, ResponseState> clientRequest = clientRequestEntry.getValue();

                            SocketChannelResponder responder = clientRequest.getResponder();
                            // An entry with no responder is dropped without any timeout callback.
                            if (responder == null) {
                                iter.remove();
                                continue;
                            }

                            if (responder.isTimedOut(currentTimeInMillis)) {
                                // Remove connection from the timeout list
                                numTimedOutConnections++;
                                // The entry is removed before timedOut() runs, so a responder that
                                // throws is logged and not retried, and the loop goes on to the
                                // remaining entries.
                                iter.remove();
                                try {
                                    responder.timedOut();
                                } catch (Exception e) {
                                    Maas360Logger.e(LOG_TAG, e);
                                }
                            }
                        }

                        if (numTimedOutConnections > 0) {
                            Maas360Logger.i(LOG_TAG, "Closed connections due to idle timeout: " + numTimedOutConnections);
                        }

                        boolean waiting = false;
                        synchronized (myLock) {
                            // The emptiness check and the wait happen under the same lock that add
                            // and remove hold when they notify, so a request staged after the
                            // check cannot be missed; wait() releases the lock so those calls can
                            // proceed.
                            if (clientRequests.isEmpty() && pendingAddClientRequests.isEmpty()
                                    && pendingRemoveClientRequests.isEmpty()) {
                                Maas360Logger.i(LOG_TAG, "I see no work. Sleeping.");
                                waiting = true;
                                myLock.wait();
                                Maas360Logger.i(LOG_TAG, "Woken up.");
                            }
                        }

                        if (!waiting) {
                            // With work present a connection is checked roughly every 3000 ms plus
                            // the pass time, so a responder that times out just after a pass is
                            // noticed up to about 3 s later.
                            Thread.sleep(3000);
                        }

                    } catch (InterruptedException ie) {
                        // stop() interrupts a sleeping worker, which lands here; the loop then
                        // sees shouldContinue is false and exits.
                        Maas360Logger.e(LOG_TAG, ie, "Received InterruptedException in background thread.");
                    } catch (Exception e) {
                        Maas360Logger.e(LOG_TAG, e, "Received exception in background thread.");
                    }
                }
                clientRequests.clear();
            }
        };
        thread.setDaemon(true);
        // As a daemon, the thread does not keep the JVM alive by itself.
        thread.setName(getClass().getSimpleName() + " thread");
        thread.start();

        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }));
    }

    /**
     * Wakes a waiting thread and interrupts a sleeping one, then waits up to 1000 ms for it to
     * exit. The thread clears clientRequests itself as it ends; the pending maps are cleared here
     * under the lock.
     */
    public void stop() {
        started = false;
        shouldContinue = false;
        if (null != thread) {
            synchronized (myLock) {
                myLock.notify();
            }
            thread.interrupt();
            try {
                // The join is bounded to 1000 ms, and the thread reference is dropped afterwards
                // even if the worker has not yet finished.
                thread.join(1000);
            } catch (InterruptedException e) {
            }
            thread = null;
        }
        synchronized (myLock) {
            pendingAddClientRequests.clear();
            pendingRemoveClientRequests.clear();
        }
    }

    /**
     * The connection is tracked only from the worker's next pass; notify wakes the worker if it is
     * waiting with no work.
     */
    public void addClientRequest(ProxyChannel<RequestState, ResponseState> clientRequest) {
        synchronized (myLock) {
            pendingRemoveClientRequests.remove(clientRequest.getConnectionId());
            pendingAddClientRequests.put(clientRequest.getConnectionId(), clientRequest);
            myLock.notify();
        }
    }

    /**
     * Takes effect on the worker's next pass, so a connection already being checked in the current
     * pass can still be timed out once more.
     */
    public void removeClientRequest(ProxyChannel<RequestState, ResponseState> clientRequest) {
        synchronized (myLock) {
            pendingAddClientRequests.remove(clientRequest.getConnectionId());
            pendingRemoveClientRequests.put(clientRequest.getConnectionId(), clientRequest);
            myLock.notify();
        }
    }
}
