/*
 * Builds SSL sockets on the platform OpenSSL socket class that report their creation and traffic
 * to an IMaaS360SocketListener. Each constructor passes the connection arguments and SSL
 * parameters to the matching superclass constructor, stores the listener and creation time, then
 * calls onNewSocket with that time. Each getInputStream or getOutputStream call wraps the
 * superclass stream in a counting stream that carries the same listener and time, so traffic can
 * be matched to the creation event.
 */
package org.apache.harmony.xnet.provider.jsse;

import com.zalrenex.maas360.android.securehttpconnection.IMaaS360OpenSSLSocketImpl;
import com.zalrenex.maas360.android.securehttpconnection.IMaaS360SocketListener;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CountInputStream;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CountOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Extending {@link javax.net.ssl.SSLSocket} interface implementation. Wraps the
 * socket streams so that traffic is reported to the socket listener.
 */
public class MaaS360ApacheOpenSSLSocketImpl extends OpenSSLSocketImpl implements IMaaS360OpenSSLSocketImpl {
    /**
     * Null unless a listener is supplied. The creation callback is skipped when it is null, but
     * the stream wrappers still receive it as is.
     */
    private IMaaS360SocketListener socketListener = null;

    /**
     * Creation time in milliseconds, as given by the caller; the factory passes
     * System.currentTimeMillis(). For example, if 1000 is passed, onNewSocket(1000) is called and
     * both stream wrappers receive 1000.
     */
    private long socketCreateEpochTime = 0;

    protected MaaS360ApacheOpenSSLSocketImpl(SSLParametersImpl sslParametersImpl, IMaaS360SocketListener socketListener, long epochTime)
            throws IOException {
        super(sslParametersImpl);
        // The fields must be set before the notification below, which reads them; in the other
        // order it would see a null listener and skip the callback.
        populateValues(socketListener, epochTime);
        onNewSocketNotifySocketListener();
    }

    protected MaaS360ApacheOpenSSLSocketImpl(String host, int port, SSLParametersImpl sslParametersImpl,
            IMaaS360SocketListener socketListener, long epochTime) throws IOException {
        super(host, port, sslParametersImpl);
        populateValues(socketListener, epochTime);
        onNewSocketNotifySocketListener();
    }

    protected MaaS360ApacheOpenSSLSocketImpl(InetAddress address, int port, SSLParametersImpl sslParametersImpl,
            IMaaS360SocketListener socketListener, long epochTime) throws IOException {
        super(address, port, sslParametersImpl);
        populateValues(socketListener, epochTime);
        onNewSocketNotifySocketListener();
    }

    protected MaaS360ApacheOpenSSLSocketImpl(String host, int port, InetAddress clientAddr, int clientPort,
            SSLParametersImpl sslParametersImpl, IMaaS360SocketListener socketListener, long epochTime) throws IOException {
        super(host, port, clientAddr, clientPort, sslParametersImpl);
        populateValues(socketListener, epochTime);
        onNewSocketNotifySocketListener();
    }

    protected MaaS360ApacheOpenSSLSocketImpl(InetAddress address, int port, InetAddress clientAddr, int clientPort,
            SSLParametersImpl sslParametersImpl, IMaaS360SocketListener socketListener, long epochTime) throws IOException {
        super(address, port, clientAddr, clientPort, sslParametersImpl);
        populateValues(socketListener, epochTime);
        onNewSocketNotifySocketListener();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // A new counting wrapper is built on every call, over whatever stream the superclass
        // returns.
        return new MaaS360CountInputStream(super.getInputStream(), socketListener, socketCreateEpochTime);
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        return new MaaS360CountOutputStream(super.getOutputStream(), socketListener, socketCreateEpochTime);
    }

    @Override
    public void onNewSocketNotifySocketListener() {
        if (socketListener != null) {
            socketListener.onNewSocket(socketCreateEpochTime);
        }
    }

    /**
     * Shared by all five constructors, so the two fields are assigned the same way after each
     * superclass constructor returns.
     */
    private void populateValues(IMaaS360SocketListener socketListener, long epochTime) {
        this.socketListener = socketListener;
        this.socketCreateEpochTime = epochTime;
    }
}
