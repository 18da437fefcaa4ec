/*
 * Builds a Conscrypt OpenSSL client socket that reports its own creation to a listener and hands
 * out counting wrappers around its input and output streams. Each constructor passes its arguments
 * to the matching superclass constructor, then stores the listener and the creation time, then
 * sends the creation notice. Both the notice and every stream wrapper carry the same creation
 * time, so all reports from one socket share that value. A null listener suppresses the notice,
 * but the stream wrappers are still built with it.
 */
package com.android.org.conscrypt;

import com.zalrenex.maas360.android.securehttpconnection.IMaaS360OpenSSLSocketImpl;
import com.zalrenex.maas360.android.securehttpconnection.IMaaS360SocketListener;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CountInputStream;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CountOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class MaaS360AndroidOpenSSLSocketImpl extends OpenSSLSocketImpl implements IMaaS360OpenSSLSocketImpl {

	 private IMaaS360SocketListener socketListener = null;

	 /**
	  * Epoch milliseconds supplied by the factory from System.currentTimeMillis(), forwarded
	  * unchanged to the listener and to each stream wrapper.
	  */
	 private long socketCreateEpochTime = 0;
	 
	 protected MaaS360AndroidOpenSSLSocketImpl(final SSLParametersImpl sslParametersImpl, IMaaS360SocketListener socketListener, 
			  									long socketCreateEpochTime) throws IOException {
		 
         // Field initializers run only after this call returns, so anything the superclass does
         // during construction still sees a null listener and a time of 0.
         super(sslParametersImpl);           
         populateValues(socketListener, socketCreateEpochTime);
         // Must follow populateValues; called earlier, the null check would find no listener and
         // the notice would be skipped.
         onNewSocketNotifySocketListener();
	 }	 
	 
	 protected MaaS360AndroidOpenSSLSocketImpl(final String host, final int port,
                 										final SSLParametersImpl sslParametersImpl, IMaaS360SocketListener socketListener,
                 										long socketCreateEpochTime) throws IOException {

                        super(host, port, sslParametersImpl);
             			populateValues(socketListener, socketCreateEpochTime);
             			onNewSocketNotifySocketListener();
    }
	  
	protected MaaS360AndroidOpenSSLSocketImpl(final InetAddress address, final int port,
                 										final SSLParametersImpl sslParametersImpl, IMaaS360SocketListener socketListener, long socketCreateEpochTime)
                 										throws IOException {
                        super(address, port, sslParametersImpl);                           
                        populateValues(socketListener, socketCreateEpochTime);
                        onNewSocketNotifySocketListener();
    }
	  
    protected MaaS360AndroidOpenSSLSocketImpl(final String host, final int port,
                 										final InetAddress clientAddress, final int clientPort,
                 										final SSLParametersImpl sslParametersImpl, IMaaS360SocketListener socketListener, long socketCreateEpochTime)
                 										throws IOException {
                           super(host, port, clientAddress, clientPort, sslParametersImpl);                       
                           populateValues(socketListener, socketCreateEpochTime);
                           onNewSocketNotifySocketListener();
    }
	  
    protected MaaS360AndroidOpenSSLSocketImpl(final InetAddress address, final int port,
                 										final InetAddress clientAddress, final int clientPort,
                 										final SSLParametersImpl sslParametersImpl, IMaaS360SocketListener socketListener, long socketCreateEpochTime)
                 										throws IOException {

                        super(address, port, clientAddress, clientPort, sslParametersImpl);                        
                        populateValues(socketListener, socketCreateEpochTime);
                        onNewSocketNotifySocketListener();
    }

	@Override
	public InputStream getInputStream() throws IOException {
		// Each call wraps the superclass stream in a new counting stream, so fetching the stream
		// twice yields two wrappers that report to the same listener with the same time.
		return new MaaS360CountInputStream(super.getInputStream(), socketListener, socketCreateEpochTime);
	}
	
	@Override
	public final OutputStream getOutputStream() throws IOException {
		// Declared final, unlike the input side, so subclasses cannot swap out the counting output
		// wrapper.
		return new MaaS360CountOutputStream(super.getOutputStream(), socketListener, socketCreateEpochTime);
	}
	
	@Override
	public void onNewSocketNotifySocketListener() {
		// With no listener nothing is reported; the method can also be called through the
		// IMaaS360OpenSSLSocketImpl interface.
		if(null != socketListener) {
			socketListener.onNewSocket(socketCreateEpochTime);
		}
	}
	
	private void populateValues(IMaaS360SocketListener socketListener, long socketCreateEpochTime) {
		this.socketListener = socketListener;
        this.socketCreateEpochTime = socketCreateEpochTime;
	}
	
}
