/*
 * Layers an SSL socket over an already connected socket, using the platform OpenSSL wrapper class,
 * and reports its creation and traffic to an IMaaS360SocketListener. The constructor stores the
 * listener and creation time and then calls onNewSocket. Each stream getter wraps the superclass
 * stream in a counting stream with the same listener and time.
 */
package org.apache.harmony.xnet.provider.jsse;

import com.zalrenex.maas360.android.securehttpconnection.IMaaS360OpenSSLSocketImpl;
import com.zalrenex.maas360.android.securehttpconnection.IMaaS360SocketListener;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CountInputStream;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CountOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Extending {@link javax.net.ssl.SSLSocket} interface implementation layered
 * over an existing socket. Wraps the socket streams so that traffic is
 * reported to the socket listener.
 */
public class MaaS360ApacheOpenSSLSocketImplWrapper extends OpenSSLSocketImplWrapper implements IMaaS360OpenSSLSocketImpl {
    private IMaaS360SocketListener socketListener = null;

    private long socketCreateEpochTime = 0;

    protected MaaS360ApacheOpenSSLSocketImplWrapper(Socket socket, String host, int port, boolean autoClose,
            SSLParametersImpl sslParametersImpl, IMaaS360SocketListener socketListener, long epochTime) throws IOException {
        super(socket, host, port, autoClose, sslParametersImpl);
        // Assigned before the notification call below, which reads both fields and would otherwise
        // see a null listener and skip the callback.
        this.socketListener = socketListener;
        this.socketCreateEpochTime = epochTime;
        onNewSocketNotifySocketListener();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call returns a new counting wrapper over the superclass stream.
        return new MaaS360CountInputStream(super.getInputStream(), socketListener, socketCreateEpochTime);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new MaaS360CountOutputStream(super.getOutputStream(), socketListener, socketCreateEpochTime);
    }

    @Override
    public void onNewSocketNotifySocketListener() {
        if (socketListener != null) {
            socketListener.onNewSocket(socketCreateEpochTime);
        }
    }
}
