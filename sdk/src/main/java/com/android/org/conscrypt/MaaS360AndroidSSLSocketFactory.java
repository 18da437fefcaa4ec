/*
 * Wraps a default SSLSocketFactory so that the sockets it returns report their creation and
 * traffic to a listener. The constructor reads the SSLParametersImpl held by the default factory
 * through reflection and keeps a clone as a template. Each createSocket overload builds an
 * instrumented socket from a fresh clone of that template when both the template and the inherited
 * listener are present. Otherwise it delegates to the default factory. Either way, the socket
 * passes through disableTLS1Dot0 before it is returned.
 */
package com.android.org.conscrypt;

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

public class MaaS360AndroidSSLSocketFactory extends AbstractMaaS360SSLSocketFactory {

	private static final String LOG_TAG = MaaS360AndroidSSLSocketFactory.class.getSimpleName();
	
	/**
	 * The fully qualified class name is passed to isSSLParametersImplClassAvailable before any
	 * field lookup and is reused in the log messages.
	 */
	private static final String ANDROID_SSL_PARAMETERS_IMPL_CLASS_PACKAGE = "com.android.org.conscrypt.SSLParametersImpl";
	
	/**
	 * Template read once in the constructor. A null value, from a missing class or any caught
	 * exception, turns every createSocket into plain delegation.
	 */
	private SSLParametersImpl sslParametersImpl = null;
	
	public MaaS360AndroidSSLSocketFactory(SSLSocketFactory defaultSSLSocketFactory, IMaaS360SocketListener analyticsSDKSocketListener) {
		super(defaultSSLSocketFactory,analyticsSDKSocketListener);
		
		sslParametersImpl = getSslParametersImpl(defaultSSLSocketFactory);
		
		// The same two-part test gates every createSocket overload, so this log line marks exactly
		// when instrumented sockets will be produced.
		if(null != sslParametersImpl && null != socketListener) {
			Maas360Logger.i(LOG_TAG,"Can monitor network");
		}
	}
	
	@Override
	public String[] getDefaultCipherSuites() {
		// Both cipher-suite lists come straight from the default factory, whichever kind of socket
		// is later created.
		return mDefaultSSLSocketFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return mDefaultSSLSocketFactory.getSupportedCipherSuites();
	}
	
	@Override
	public final Socket createSocket() throws IOException {
		Maas360Logger.i(LOG_TAG,"create socket");
	    
		Socket socket = null; 
		if(null != sslParametersImpl && null != socketListener) {
			// Each socket gets its own clone of the template and its own creation time, so no two
			// sockets hold the same parameters object.
			socket = new MaaS360AndroidOpenSSLSocketImpl(cloneSSLParametersImpl(sslParametersImpl), socketListener, System.currentTimeMillis());
		} else {
			socket = mDefaultSSLSocketFactory.createSocket();
		}
		// Both branches go through disableTLS1Dot0, so delegated sockets are treated the same as
		// instrumented ones.
		return disableTLS1Dot0(socket);
	}
	
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		
		Maas360Logger.i(LOG_TAG,"create socket, socket, host, port, autoClose");
		
		Socket createdSocket = null; 
		if(null != sslParametersImpl && null != socketListener) {
			// The caller supplies an existing socket here, so the wrapper class is used instead of
			// the standalone socket class.
			createdSocket = new MaaS360AndroidOpenSSLSocketImplWrapper(socket, host, port, autoClose, cloneSSLParametersImpl(sslParametersImpl), socketListener, System.currentTimeMillis());
		} else {
			createdSocket = mDefaultSSLSocketFactory.createSocket(socket, host, port, autoClose);
		}
		
		return disableTLS1Dot0(createdSocket);
	}
	
	@Override
	public Socket createSocket(String host, int port) throws IOException,UnknownHostException {

		Maas360Logger.i(LOG_TAG,"create socket, host, port");
		Socket createdSocket = null; 
		if(null != sslParametersImpl && null != socketListener) {
			createdSocket = new MaaS360AndroidOpenSSLSocketImpl(host, port, cloneSSLParametersImpl(sslParametersImpl), socketListener,System.currentTimeMillis());
		} else {
			createdSocket = mDefaultSSLSocketFactory.createSocket(host, port);
		}
		
		return disableTLS1Dot0(createdSocket);
	}
	
	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		
		Maas360Logger.i(LOG_TAG,"create socket, host, port, localHost, localPort");
		Socket createdSocket = null; 
		if(null != sslParametersImpl && null != socketListener) {
			// Only the TLS connection parameters are cloned; host, port and local binding go to
			// the superclass constructor unchanged.
			createdSocket = new MaaS360AndroidOpenSSLSocketImpl(host, port, localHost, localPort, cloneSSLParametersImpl(sslParametersImpl), socketListener, System.currentTimeMillis());
		} else {
			createdSocket = mDefaultSSLSocketFactory.createSocket(host, port, localHost, localPort);
		}
		
		return disableTLS1Dot0(createdSocket);
	}
	
	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {

		Maas360Logger.i(LOG_TAG,"create socket, host, port");
		
		Socket createdSocket = null; 
		if(null != sslParametersImpl && null != socketListener) {
			createdSocket = new MaaS360AndroidOpenSSLSocketImpl(host, port, cloneSSLParametersImpl(sslParametersImpl), socketListener, System.currentTimeMillis());
		} else {
			createdSocket = mDefaultSSLSocketFactory.createSocket(host, port);
		}
		
		return disableTLS1Dot0(createdSocket);
	}
	
	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
	    
		Maas360Logger.i(LOG_TAG,"create socket, address, port, localAddress, localPort");
		
		Socket createdSocket = null; 
		if(null != sslParametersImpl && null != socketListener) {
			createdSocket = new MaaS360AndroidOpenSSLSocketImpl(address, port, localAddress, localPort, cloneSSLParametersImpl(sslParametersImpl), socketListener, System.currentTimeMillis());
		} else {
			createdSocket = mDefaultSSLSocketFactory.createSocket(address, port, localAddress, localPort);
		}
		
		return disableTLS1Dot0(createdSocket);
	}	

	/**
	 * Returns a clone of the default factory's parameters, or null when the class check fails or
	 * any exception is thrown along the way.
	 */
	private SSLParametersImpl getSslParametersImpl(SSLSocketFactory defaultSSLSocketFactory) {
		SSLParametersImpl sslParametersImplTemp = null ;
        
		try {
			if (!isSSLParametersImplClassAvailable(ANDROID_SSL_PARAMETERS_IMPL_CLASS_PACKAGE)) {
				return null;
			}

			// The field is requested by its type, SSLParametersImpl, rather than by a name, and
			// then read from the given factory instance.
			Field sslParametersField = getClassField(defaultSSLSocketFactory.getClass(), SSLParametersImpl.class, false);
            
			sslParametersImplTemp = (SSLParametersImpl) getActualAccessibleField(sslParametersField, defaultSSLSocketFactory); 
			
			// Keeps a clone rather than the default factory's own instance, so the template is a
			// separate object from the one inside that factory.
			sslParametersImplTemp = cloneSSLParametersImpl(sslParametersImplTemp);
			
		} catch (Exception e) {
			sslParametersImplTemp = null;
			Maas360Logger.e(LOG_TAG, e, "Exception while getting ",ANDROID_SSL_PARAMETERS_IMPL_CLASS_PACKAGE);
		} catch (Error e) {
			// Unlike the exception branch, this one leaves the variable as it was when the Error
			// occurred.
			Maas360Logger.e(LOG_TAG, e, "Error while getting ",ANDROID_SSL_PARAMETERS_IMPL_CLASS_PACKAGE);
		}
        
		return sslParametersImplTemp;
	}

	private SSLParametersImpl cloneSSLParametersImpl(SSLParametersImpl sourceSslParametersImpl) {
        
		SSLParametersImpl clonedSSLParametersImpl = null; 
        
		try {
			// clone is looked up as declared on SSLParametersImpl and made accessible, so invoke
			// can reach it even if it is not public.
			Method cloneMethod = SSLParametersImpl.class.getDeclaredMethod("clone");
			cloneMethod.setAccessible(true);
			clonedSSLParametersImpl = (SSLParametersImpl) cloneMethod.invoke(sourceSslParametersImpl);
		} catch (Exception e) {
			// Failures are only logged, and null is returned to the caller as is.
			Maas360Logger.e(LOG_TAG, e, "Exception while cloning ",ANDROID_SSL_PARAMETERS_IMPL_CLASS_PACKAGE);
		} catch (Error e) {
			Maas360Logger.e(LOG_TAG, e, "Error while cloning ",ANDROID_SSL_PARAMETERS_IMPL_CLASS_PACKAGE);
		}
        
		return clonedSSLParametersImpl;
    }
	
}
