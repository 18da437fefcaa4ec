/*
 * Creates SSL sockets that can be monitored for traffic, and falls back to the factory's default
 * socket factory when monitoring is not possible. The constructor uses reflection to take the
 * platform SSLParametersImpl out of the delegate factory and keeps a clone of it. Every
 * createSocket overload checks that both those parameters and a socket listener exist. If so, it
 * builds a monitoring socket with a fresh clone and the current time; otherwise it asks
 * mDefaultSSLSocketFactory. Either way, the socket passes through disableTLS1Dot0 before it is
 * returned.
 */
package org.apache.harmony.xnet.provider.jsse;

import com.zalrenex.maas360.android.securehttpconnection.AbstractMaaS360SSLSocketFactory;
import com.zalrenex.maas360.android.securehttpconnection.IMaaS360SocketListener;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

/**
 * A SSL Socket Factory wrapper using Apache's library as the actual
 * implementation.
 */

public class MaaS360ApacheSSLSocketFactory extends AbstractMaaS360SSLSocketFactory {

    private static final String LOG_TAG = MaaS360ApacheSSLSocketFactory.class.getSimpleName();

    /**
     * Fully qualified class name, checked for presence before any reflection and used in the log
     * messages.
     */
    private static final String APACHE_SSL_PARAMETERS_IMPL_CLASS_PACKAGE = "org.apache.harmony.xnet.provider.jsse.SSLParametersImpl";

    /**
     * Null when the class is missing or when reflection or cloning fails. In that case every
     * createSocket overload uses mDefaultSSLSocketFactory instead of the monitoring socket
     * classes.
     */
    private SSLParametersImpl sslParametersImpl;

    public MaaS360ApacheSSLSocketFactory(SSLSocketFactory delegate, IMaaS360SocketListener socketListener) {
        super(delegate, socketListener);
        sslParametersImpl = getSslParametersImpl(delegate);
        // This is the same test every createSocket overload makes, so the message is logged only
        // when monitoring sockets will be created.
        if (sslParametersImpl != null && this.socketListener != null) {
            Maas360Logger.i(LOG_TAG, "Can monitor network");
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDefaultSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDefaultSSLSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket() throws IOException {
        Maas360Logger.i(LOG_TAG, "create socket");
        Socket sock = null;
        // Each socket gets its own clone of the stored parameters rather than the factory's
        // instance, and its creation time is read just before construction.
        if ((sslParametersImpl != null) && (socketListener != null)) {
            sock = new MaaS360ApacheOpenSSLSocketImpl(cloneSSLParametersImpl(sslParametersImpl), socketListener,
                    System.currentTimeMillis());
        } else {
            sock = mDefaultSSLSocketFactory.createSocket();
        }
        return disableTLS1Dot0(sock);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Maas360Logger.i(LOG_TAG, "create socket, socket, host, port, autoClose");
        Socket sock = null;
        if ((sslParametersImpl != null) && (socketListener != null)) {
            // This overload layers over the given socket s, so it builds the wrapper class instead
            // of MaaS360ApacheOpenSSLSocketImpl.
            sock = new MaaS360ApacheOpenSSLSocketImplWrapper(s, host, port, autoClose, cloneSSLParametersImpl(sslParametersImpl),
                    socketListener, System.currentTimeMillis());
        } else {
            sock = mDefaultSSLSocketFactory.createSocket(s, host, port, autoClose);
        }
        return disableTLS1Dot0(sock);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Maas360Logger.i(LOG_TAG, "create socket, host, port");
        Socket sock = null;
        if ((sslParametersImpl != null) && (socketListener != null)) {
            sock = new MaaS360ApacheOpenSSLSocketImpl(host, port, cloneSSLParametersImpl(sslParametersImpl), socketListener,
                    System.currentTimeMillis());
        } else {
            sock = mDefaultSSLSocketFactory.createSocket(host, port);
        }
        return disableTLS1Dot0(sock);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress clientAddress, int clientPort) throws IOException,
            UnknownHostException {
        Maas360Logger.i(LOG_TAG, "create socket, host, port, localHost, localPort");
        Socket sock = null;
        if ((sslParametersImpl != null) && (socketListener != null)) {
            sock = new MaaS360ApacheOpenSSLSocketImpl(host, port, clientAddress, clientPort, cloneSSLParametersImpl(sslParametersImpl),
                    socketListener, System.currentTimeMillis());
        } else {
            sock = mDefaultSSLSocketFactory.createSocket(host, port, clientAddress, clientPort);
        }
        return disableTLS1Dot0(sock);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        Maas360Logger.i(LOG_TAG, "create socket, host, port");
        Socket sock = null;
        if ((sslParametersImpl != null) && (socketListener != null)) {
            sock = new MaaS360ApacheOpenSSLSocketImpl(address, port, cloneSSLParametersImpl(sslParametersImpl), socketListener,
                    System.currentTimeMillis());
        } else {
            sock = mDefaultSSLSocketFactory.createSocket(address, port);
        }
        return disableTLS1Dot0(sock);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException {
        Maas360Logger.i(LOG_TAG, "create socket, address, port, localAddress, localPort");
        Socket sock = null;
        if ((sslParametersImpl != null) && (socketListener != null)) {
            sock = new MaaS360ApacheOpenSSLSocketImpl(address, port, clientAddress, clientPort,
                    cloneSSLParametersImpl(sslParametersImpl), socketListener, System.currentTimeMillis());
        } else {
            sock = mDefaultSSLSocketFactory.createSocket(address, port, clientAddress, clientPort);
        }
        return disableTLS1Dot0(sock);

    }

    /**
     * Returns a clone of the delegate's parameters obtained by reflection, or null if any step
     * fails.
     */
    private SSLParametersImpl getSslParametersImpl(SSLSocketFactory factory) {
        SSLParametersImpl sslParametersImpl = null;
        try {
            // check if Apache SSL parameters class is available in the Android
            // system
            if (isSSLParametersImplClassAvailable(APACHE_SSL_PARAMETERS_IMPL_CLASS_PACKAGE)) {
                // Searches the delegate's runtime class, not the declared SSLSocketFactory type,
                // for a field of type SSLParametersImpl.
                Field sslParametersField = getClassField(factory.getClass(), SSLParametersImpl.class, false);
                sslParametersImpl = (SSLParametersImpl) getActualAccessibleField(sslParametersField, factory);
                // Cloned so that the stored copy is separate from the instance the delegate
                // factory holds.
                sslParametersImpl = cloneSSLParametersImpl(sslParametersImpl);
            }
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while getting ", APACHE_SSL_PARAMETERS_IMPL_CLASS_PACKAGE);
        } catch (Error e) {
            Maas360Logger.e(LOG_TAG, e, "Error while getting ", APACHE_SSL_PARAMETERS_IMPL_CLASS_PACKAGE);
        }
        return sslParametersImpl;
    }

    /**
     * Clones the given parameters by calling their clone method through
     * reflection.
     * 
     * @param sourceSslParametersImpl the parameters to clone
     * @return the clone, or null if cloning failed
     */
    private SSLParametersImpl cloneSSLParametersImpl(SSLParametersImpl sourceSslParametersImpl) {
        try {
            // clone is looked up as declared on SSLParametersImpl and made accessible before it is
            // invoked on the source instance.
            Method method = SSLParametersImpl.class.getDeclaredMethod("clone");
            method.setAccessible(true);
            return (SSLParametersImpl) method.invoke(sourceSslParametersImpl);
        } catch (Exception e) {
            // On failure this returns null; in getSslParametersImpl that leaves the stored
            // parameters null, so the factory falls back to mDefaultSSLSocketFactory.
            Maas360Logger.e(LOG_TAG, e, "Exception while cloning ", APACHE_SSL_PARAMETERS_IMPL_CLASS_PACKAGE);
        } catch (Error e) {
            Maas360Logger.e(LOG_TAG, e, "Error while cloning ", APACHE_SSL_PARAMETERS_IMPL_CLASS_PACKAGE);
        }
        return null;
    }
}
