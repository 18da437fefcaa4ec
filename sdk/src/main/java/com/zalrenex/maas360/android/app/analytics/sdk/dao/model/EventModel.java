/*
 * Holds one analytics event: its row id, epoch time in milliseconds, name, count, sum and
 * segmentation text, with getters and setters and a toString used for logging. The six-argument
 * constructor chains to the five-argument one and then sets the id, so models built without an id
 * keep id 0 until setId is called.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.dao.model;

import com.zalrenex.maas360.android.app.analytics.sdk.event.collector.EventCollectorUtils;

/**
 * Event Model class: It saves the event related information.
 * 
 */
public class EventModel {

    private long id;
    private long epochTime;
    private String eventName;
    private int count;
    private long sum;
    private String segmentation;

    /**
     * Constructors.
     */
    public EventModel() {
    }

    public EventModel(final long id, final long epochTime, final String eventName, final int count, final long sum,
            final String segmentation) {
        // Java requires this(...) as the first statement, so the id can only be set after the
        // chained constructor fills the other fields.
        this(epochTime, eventName, count, sum, segmentation);
        this.id = id;
    }

    public EventModel(final long epochTime, final String eventName, final int count, final long sum,
            final String segmentation) {
        this.epochTime = epochTime;
        this.eventName = eventName;
        this.count = count;
        this.sum = sum;
        this.segmentation = segmentation;
    }

    // Only for logger.
    @Override
    public String toString() {
        StringBuilder logSb = new StringBuilder("id: " + id);
        // The time is logged three ways: raw milliseconds, then as a formatted date in GMT and in
        // the device's default time zone, each wrapped in parentheses with the zone name.
        logSb.append(", epochTime: " + epochTime + " " + EventCollectorUtils.printEpochTimeInGMT(epochTime) + " " + ""
                + EventCollectorUtils.printEpochTimeInDefaultTimeZone(epochTime));
        logSb.append(", eventName: " + eventName);
        logSb.append(", count: " + count);
        logSb.append(", sum: " + sum);
        logSb.append(", segmentation: " + segmentation);
        return logSb.toString();
    }

    /**
     * Getters.
     */
    public long getId() {
        return id;
    }

    public long getEpochTime() {
        return epochTime;
    }

    public String getEventName() {
        return eventName;
    }

    public int getCount() {
        return count;
    }

    public long getSum() {
        return sum;
    }

    public String getSegmentation() {
        return segmentation;
    }

    /**
     * Setters.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setEpochTime(long epochTime) {
        this.epochTime = epochTime;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public void setSegmentation(String segmentation) {
        this.segmentation = segmentation;
    }
}
