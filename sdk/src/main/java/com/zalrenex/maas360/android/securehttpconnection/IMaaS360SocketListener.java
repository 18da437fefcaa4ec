package com.zalrenex.maas360.android.securehttpconnection;

/**
 * The socketCreateEpochTime given to onNewSocket is passed again with every read and write, so the
 * listener can tie byte counts to the socket that produced them.
 */
public interface IMaaS360SocketListener
{
    /**
     * onNewSocket will be invoked everytime new socketcreate call is invoked.
     * @param socketCreateEpochTime
     */
    void onNewSocket(long socketCreateEpochTime);
    
    /**
     * onBytesRead will be invoked everytime InputStream.read() is invoked implicitly.
     * @param socketCreateEpochTime
     * @param bytes
     */
    void onBytesRead(long socketCreateEpochTime, long bytes);
    
     /**
      * onBytesWrite will be invoked everytime OutputStream.write() is invoked implicitly.
      * @param socketCreateEpochTime
      * @param bytes
      */
    void onBytesWrite(long socketCreateEpochTime, long bytes);
}
