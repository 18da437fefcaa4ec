package com.zalrenex.maas360.android.gatewaysdk.io.socket;

import java.net.InetSocketAddress;

/**
 * Common operations of the NIO sockets.
 */
public interface NIOAbstractSocket  {
	
	/**
	 * Tell the nioScoket it is now dead.
	 */
	void timedOut();
	
    /**
     * Tell if the nioSocket is open for IO or has been closed
     */
    boolean isOpen();


    /**
     * Remote address of this nioScoket
     */
    InetSocketAddress getAddress();
    
    /**
     * Kill this nioScoket.
     */
    void close();
    
   

}
