/*
 * Holds one log line's text as bytes in the platform default charset, with its time in
 * milliseconds.
 */
package com.zalrenex.maas360.util;

public class LogMessage {

    private long logTime;
    private byte[] message;

    LogMessage(String message) {
        this(System.currentTimeMillis(), message);
    }

    LogMessage(long logTime, String message) {
        this.logTime = logTime;
        // A null message is stored as the bytes of the text null, so getMessage never returns
        // null.
        this.message = (null == message) ? "null".getBytes() : message.getBytes();
    }

    public static LogMessage getLogMessage(String message) {
        return new LogMessage(message);
    }

    public long getLogTime() {
        return logTime;
    }

    public byte[] getMessage() {
        return message;
    }
}
