/*
 * Server-side socket contract that adds access to the underlying java.net ServerSocket.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.socket;

import java.net.ServerSocket;

public interface NIOServerSocket extends NIOAbstractSocket {


	/**
	 * Get the underlying ServerSocket
	 */
	public ServerSocket socket();

}
