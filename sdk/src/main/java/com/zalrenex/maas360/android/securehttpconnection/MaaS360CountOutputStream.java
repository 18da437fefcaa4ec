/*
 * Wraps an OutputStream and passes every write, flush and close straight through. After a write
 * returns, it reports the byte count to the listener, tagged with the socket's creation time, so
 * counts can be tied to one socket.
 */
package com.zalrenex.maas360.android.securehttpconnection;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Loggable Count OutputStream which intercepts and implements OutputStream, the counterpart of
 * {@link MaaS360CountInputStream}.
 */
public class MaaS360CountOutputStream extends OutputStream implements IMaaS360CountStreamer
{
    private OutputStream outputStream = null;

    private IMaaS360SocketListener socketListener = null;

    private long socketCreateEpochTime = 0;

    public MaaS360CountOutputStream(OutputStream outputStream, IMaaS360SocketListener socketListener, long socketCreateEpochTime) {
        super();
        this.outputStream = outputStream;
        this.socketListener = socketListener;
        this.socketCreateEpochTime = socketCreateEpochTime;
    }

    @Override
    public void write(int oneByte) throws IOException {
        this.outputStream.write(oneByte);
        notifySocketListener(1);
    }

    /**
     * Writes to the wrapped stream and reports the bytes written, on every write.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        this.outputStream.write(b, off, len);
        // Zero-length writes are not reported. A write that throws reports nothing, because the
        // report comes after it. Writing a 120-byte array through write(byte[]) lands here and
        // reports 120 once.
        if(len > 0) {
            notifySocketListener(len);
        }
    }

    @Override
    public void flush() throws IOException {
        this.outputStream.flush();
    }

    @Override
    public void close() throws IOException {
        this.outputStream.close();
    }

    @Override
    public void notifySocketListener(long bytesWritten) {
        // With no listener the bytes are still written; only the report is skipped.
        if(this.socketListener != null) {
            this.socketListener.onBytesWrite(this.socketCreateEpochTime, bytesWritten);
        }
    }
}
