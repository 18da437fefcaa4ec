package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerThreadUtilsTest {

    static class Worker extends BaseHandlerThread {
        final List<String> done = Collections.synchronizedList(new ArrayList<String>());
        private final long throttleMillis;

        Worker(long throttleMillis) {
            super("Worker");
            this.throttleMillis = throttleMillis;
        }

        @Override
        protected void onMessageReceived(Message msg, String action) {
            if (throttleMillis == 0 || !isActionQueued(action, msg.getData(), throttleMillis)) {
                done.add(action + msg.getData().getString("id", ""));
            }
        }
    }

    private static void awaitDone(Worker worker, int count) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            if (worker.done.size() >= count && worker.mHandler != null) {
                return;
            }
        }
    }

    @Test
    public void transientThreadRunsItsActionAndQuits() throws Exception {
        Worker worker = new Worker(0);
        Bundle extras = new Bundle();
        extras.putString("id", "7");
        HandlerThreadUtils.createTransientThread("WIPE", worker, extras);
        worker.join(5000);
        assertEquals(Collections.singletonList("WIPE7"), worker.done);
        assertFalse(worker.isAlive());
    }

    @Test
    public void namedThreadThrottlesRepeatedActions() throws Exception {
        Worker worker = new Worker(300);
        assertSame(worker, HandlerThreadUtils.addToMap("Worker", worker));
        assertSame(worker, HandlerThreadUtils.addToMap("Worker", new Worker(300)));
        awaitDone(worker, 0);
        HandlerThreadUtils.enqueueMessage("SYNC", "Worker");
        awaitDone(worker, 1);
        HandlerThreadUtils.enqueueMessage("SYNC", "Worker");
        Thread.sleep(400);
        assertEquals(1, worker.done.size());
        shadowOf(worker.getLooper()).idleFor(Duration.ofMillis(400));
        awaitDone(worker, 2);
        assertEquals(2, worker.done.size());
        worker.quitSafely();
    }
}
