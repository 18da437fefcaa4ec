/*
 * Layers TLS over a socket the caller already has, as used by the factory's createSocket(Socket,
 * host, port, autoClose). It keeps the same listener and creation time as the standalone socket
 * class, wraps its streams in counting streams the same way, and sends the creation notice at the
 * end of its constructor.
 */
package com.android.org.conscrypt;

import com.zalrenex.maas360.android.securehttpconnection.IMaaS360OpenSSLSocketImpl;
import com.zalrenex.maas360.android.securehttpconnection.IMaaS360SocketListener;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CountInputStream;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CountOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MaaS360AndroidOpenSSLSocketImplWrapper extends OpenSSLSocketImplWrapper implements IMaaS360OpenSSLSocketImpl {

	 private IMaaS360SocketListener socketListener = null;

	 private long socketCreateEpochTime = 0;
	 
	    protected MaaS360AndroidOpenSSLSocketImplWrapper(Socket socket, String host, int port, boolean autoClose,
	    		SSLParametersImpl sslParametersImpl, IMaaS360SocketListener socketListener, long socketCreateEpochTime) throws IOException {
	        super(socket, host, port, autoClose, sslParametersImpl);
	        this.socketListener = socketListener;
		    this.socketCreateEpochTime = socketCreateEpochTime;
		    // Runs after both fields are assigned, so the notice carries the factory's timestamp
		    // rather than the default 0.
		    onNewSocketNotifySocketListener();
	    }
	    
		@Override
		public InputStream getInputStream() throws IOException {
			// As in the standalone socket, each call builds a fresh counting wrapper over the
			// superclass stream.
			return new MaaS360CountInputStream(super.getInputStream(), socketListener, socketCreateEpochTime);
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			return new MaaS360CountOutputStream(super.getOutputStream(), socketListener, socketCreateEpochTime);
		}
		
		@Override
		public void onNewSocketNotifySocketListener() {
			if(null != socketListener) {
				socketListener.onNewSocket(socketCreateEpochTime);
			}
		}

	
}
