package com.zalrenex.maas360.android.securehttpconnection;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loggable Count InputStream which intercepts and implements InputStream.
 */
public class MaaS360CountInputStream extends InputStream implements IMaaS360CountStreamer 
{
    /**
     * Covers every read path. InputStream.skip is not overridden and reads through read(byte[],
     * int, int), so skipped bytes are counted too.
     */
    private long totalBytesRead = 0;
    
    private InputStream inputStream = null;
    
    private IMaaS360SocketListener socketListener = null;
    
    private long socketCreateEpochTime = 0;
    
    public MaaS360CountInputStream(InputStream inputStream, IMaaS360SocketListener socketListener, long socketCreateEpochTime) {
        super();
        this.inputStream = inputStream;
        this.socketListener = socketListener;
        this.socketCreateEpochTime = socketCreateEpochTime;
    }
    
    @Override
    public int read() throws IOException {
        int oneByte = this.inputStream.read();
        // -1 marks the end of the stream and is neither counted nor reported.
        if(oneByte != -1) {
            totalBytesRead++;
            notifySocketListener(1);
        }
        return oneByte;
    }
    
    @Override
    public final int read(byte[] buffer) throws IOException {
        // final, so a subclass can only change counting through the three-argument read.
        return read(buffer, 0, buffer.length);
    }
    
    /**
     * Reads from the wrapped stream and counts the bytes read.
     * 
     * Warning: {@link IMaaS360SocketListener} will be notified by the byte counts even though 
     * the actual App may not be reading it. This should be taken into account while doing analytical calc.
     *
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int partialCount = this.inputStream.read(b, off, len);
        // Only positive counts reach the listener. A return of 0 or -1 reports nothing.
        if(partialCount > 0) {
            totalBytesRead += partialCount;
            /**
             * Dont do a single time callback to listener.
             * Do a everytime byte read not in total.
             */
            notifySocketListener(partialCount);
        }
        return partialCount;
    }

    @Override
    public void notifySocketListener(long bytesRead) {
        if(this.socketListener != null) {
            // Each report carries the socket creation time given to the constructor, together with
            // the byte count.
            this.socketListener.onBytesRead(this.socketCreateEpochTime, bytesRead);
        }
    }
    
    @Override
    public void close() throws IOException {
        // Closing closes the wrapped stream. totalBytesRead keeps its value afterwards.
        this.inputStream.close();
    }

    public long getTotalBytesRead() {
        return totalBytesRead;
    }
}
