package com.zalrenex.maas360.android.utilities;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides utility methods to send messages to handler threads.
 * Each thread is registered under a unique class name that can be used to retrieve the thread and insert messages.
 * 
 */
public class HandlerThreadUtils {

    private static final String TAG = HandlerThreadUtils.class.getSimpleName();
    /**
     * Map<ClassName, HandlerThreadInstance>
     */
    private static Map<String, BaseHandlerThread> threadMap = new ConcurrentHashMap<String, BaseHandlerThread>();

    /**
     * Adds the thread to the map and starts it if no thread exists for the class name or the existing thread is not alive.
     * 
     * @param className
     *            class of the thread to be used as identifier
     * @param handlerThread
     *            thread to be added to the map
     * @return the alive thread already in the map, or the thread added to the map
     */
    public static synchronized BaseHandlerThread addToMap(String className, BaseHandlerThread handlerThread) {

        BaseHandlerThread existingThread = null;

        existingThread = threadMap.get(className);
        // An alive registered thread is kept and the new one is neither stored nor started. A dead
        // or missing one is replaced and the new thread started.
        if (existingThread != null && existingThread.isAlive()) {
            Maas360Logger.d(TAG, "Thread is alive : " + className);
            return existingThread;
        }

        Maas360Logger.d(TAG, "Adding to map : " + className);
        // only if no alive thread exists, add to map.

        threadMap.put(className, handlerThread);

        // A thread may only be started once; passing an already started thread here throws
        // IllegalThreadStateException.
        handlerThread.start();
        return handlerThread;
    }

    /**
     * Queues the action on the given thread, marks it transient and starts it.
     * 
     * @param action
     *            action to performed by the thread
     * @param handlerThread
     *            thread to run the message on
     * @param extras
     *            additional data to be processed
     */
    public static void
            createTransientThread(String action, BaseHandlerThread handlerThread, @Nullable Bundle extras) {

        // add the action and the data extras to the message
        Message message = new Message();
        message.obj = action;
        if (extras != null) {
            message.setData(extras);
        }

        // send the message to the thread for execution
        handlerThread.sendMessage(message, 0);
        handlerThread.isTransient = true;

        // start the thread for immediate execution
        handlerThread.start();
    }

    /**
     * Add a new message to the thread.
     * 
     * @param action
     *            action to performed by the thread
     * @param className
     *            class name of the thread
     */
    public static void enqueueMessage(String action, String className) {
        enqueueMessage(action, className, (Bundle) null, 0);
    }

    /**
     * Add a new message to the thread.
     * 
     * @param action
     *            action to performed by the thread
     * @param className
     *            class name of the thread
     * @param delayMillis
     *            delay of executing the message
     */
    public static void enqueueMessage(String action, String className, long delayMillis) {
        enqueueMessage(action, className, (Bundle) null, delayMillis);
    }

    /**
     * Add a new message to the thread.
     * 
     * @param action
     *            action to performed by the thread
     * @param className
     *            class name of the thread
     * @param extras
     *            additional data to be processed
     * @param delayMillis
     *            delay of executing the message
     */
    public static void enqueueMessage(String action, String className, @Nullable Bundle extras,
            long delayMillis) {

        BaseHandlerThread handlerThread = null;

        // retrieve the thread if it exists
        try {
            handlerThread = threadMap.get(className);
        } catch (Exception e) {
            Maas360Logger.e(TAG, e, "Error retrieving from map : " + className);
            return;
        }

        // if thread doesn't exist, return
        if (handlerThread == null) {
            Maas360Logger.e(TAG, "Thread is null " + className);
            return;
        }

        // add the action and the data extras to the message
        Message message = Message.obtain();
        message.obj = action;
        if (extras != null) {
            message.setData(extras);
        }

        // send the message to the thread for execution
        if (handlerThread.isAlive()) {
            handlerThread.sendMessage(message, delayMillis);
        } else {
            Maas360Logger.e(TAG, "Thread is not alive " + className);
        }
    }

    /**
     * Add a new message to the thread.
     * 
     * @param action
     *            action to performed by the thread
     * @param className
     *            class name of the thread
     * @param extras
     *            additional data to be processed
     */
    public static void enqueueMessage(String action, String className, @Nullable Bundle extras) {
        enqueueMessage(action, className, extras, 0);
    }

    /**
     * Add a new message to the thread.
     * 
     * @param action
     *            action to performed by the thread
     * @param className
     *            class name of the thread
     * @param extrasMap
     *            additional data to be processed
     */
    public static void enqueueMessage(String action, String className, @Nullable Map<String,String> extrasMap) {
        enqueueMessage(action, className, extrasMap, 0);
    }

    /**
     * Add a new message to the thread.
     * 
     * @param action
     *            action to performed by the thread
     * @param className
     *            class name of the thread
     * @param map
     *            additional data to be processed
     * @param delayMillis
     *            delay of executing the message
     */
    public static void enqueueMessage(String action, String className, @Nullable Map<String,String> map,
            long delayMillis) {
        Bundle info = null;
        // A null map yields a null Bundle, so the message carries no data; values are copied as
        // strings only.
        if(map != null) {
            info = new Bundle();
            for (Map.Entry<String, String> extra : map.entrySet()) {
                info.putString(extra.getKey(), extra.getValue());
            }
        }

        enqueueMessage(action, className, info, delayMillis);
    }

}
