package com.roverapps.roverlink.roverlink;

import android.os.Handler;

/**
 * Stand-in for RoverLink (the maker's gateway tunnel library, which cannot be had): the started
 * link, with the gateway it goes to, the gateway's policy and the handler for the link's messages.
 * The tunnel itself is not rebuilt: the local proxy that the app's HTTP is pointed at is loopback
 * on the port the link was started on, and nothing listens there.
 */
public class RoverLink {

    private static final String PROXY_SERVER = "127.0.0.1";

    private static RoverLink sInstance;

    private final int mProxyPort;

    private Handler mClientHandler;

    private PolicyContent mPolicy;

    private RoverLinkGatewayInterface mRoverLinkGatewayInterface;

    private RoverLink(int proxyPort) {
        mProxyPort = proxyPort;
    }

    /**
     * Starts the link anew; the user agent and provisioning URL belong to the tunnel.
     */
    public static synchronized void startRoverLink(String userAgent, int proxyPort, String provisioningUrl) {
        sInstance = new RoverLink(proxyPort);
    }

    public static synchronized RoverLink getInstance() {
        return sInstance;
    }

    public static RoverLink getRoverLink() {
        return getInstance();
    }

    public static String getProxyServer() {
        return PROXY_SERVER;
    }

    public static int getProxyPort() {
        return getInstance().mProxyPort;
    }

    public void setClientHandler(Handler handler) {
        mClientHandler = handler;
    }

    public void setPolicy(PolicyContent policy) {
        mPolicy = policy;
    }

    public void setRoverLinkGatewayInterface(RoverLinkGatewayInterface roverLinkGatewayInterface) {
        mRoverLinkGatewayInterface = roverLinkGatewayInterface;
    }

    public RoverLinkGatewayInterface getRoverLinkGatewayInterface() {
        return mRoverLinkGatewayInterface;
    }
}
