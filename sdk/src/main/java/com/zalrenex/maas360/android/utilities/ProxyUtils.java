package com.zalrenex.maas360.android.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.ProxyInfo;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens URL connections through the Wi-Fi (system) proxy and points the app's web traffic at a proxy.
 * The system proxy is the one held in the http.proxyHost and http.proxyPort system properties.
 */
public class ProxyUtils {

    private static final String LOG_TAG = ProxyUtils.class.getSimpleName();

    private static final String SYSTEM_PROPERTY_PROXY_HOST = "http.proxyHost";

    private static final String SYSTEM_PROPERTY_PROXY_PORT = "http.proxyPort";

    private static final String SYSTEM_PROPERTY_HTTPS_PROXY_HOST = "https.proxyHost";

    private static final String SYSTEM_PROPERTY_HTTPS_PROXY_PORT = "https.proxyPort";

    private static final int DEFAULT_PROXY_PORT = 80;

    /**
     * Opens a connection to the URL through the given proxy; without one, through the system proxy if one is set,
     * else directly.
     */
    public static URLConnection openURLConnectionWithWifiProxy(URL url, Proxy proxy) throws IOException {
        if (proxy == null) {
            String proxyHost = System.getProperty(SYSTEM_PROPERTY_PROXY_HOST);
            if (!TextUtils.isEmpty(proxyHost)) {
                String proxyPort = System.getProperty(SYSTEM_PROPERTY_PROXY_PORT);
                // A port value that is not numeric throws NumberFormatException out of this
                // method.
                int port = TextUtils.isEmpty(proxyPort) ? DEFAULT_PROXY_PORT : Integer.parseInt(proxyPort);
                Maas360Logger.d(LOG_TAG, "Opening connection through Wifi proxy: ", proxyHost, ":", String.valueOf(port));
                // The address is left unresolved, so the host name is not looked up here.
                proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, port));
            } else {
                // NO_PROXY forces a direct connection for this URL.
                proxy = Proxy.NO_PROXY;
            }
        }
        return url.openConnection(proxy);
    }

    /**
     * Points the app's web traffic (its WebViews and URL connections) at the given proxy; a null host clears it.
     * The WebView's network stack is told of the change through the proxy-change broadcast to the app; the proxy is
     * process-wide, so it applies to the given WebView as to every other.
     */
    public static void setProxy(Context context, WebView webView, String host, int port) {
        if (TextUtils.isEmpty(host)) {
            System.clearProperty(SYSTEM_PROPERTY_PROXY_HOST);
            System.clearProperty(SYSTEM_PROPERTY_PROXY_PORT);
            System.clearProperty(SYSTEM_PROPERTY_HTTPS_PROXY_HOST);
            System.clearProperty(SYSTEM_PROPERTY_HTTPS_PROXY_PORT);
        } else {
            System.setProperty(SYSTEM_PROPERTY_PROXY_HOST, host);
            // The port is stored as given and is not range-checked.
            System.setProperty(SYSTEM_PROPERTY_PROXY_PORT, Integer.toString(port));
            System.setProperty(SYSTEM_PROPERTY_HTTPS_PROXY_HOST, host);
            System.setProperty(SYSTEM_PROPERTY_HTTPS_PROXY_PORT, Integer.toString(port));
        }
        try {
            Intent intent = new Intent(android.net.Proxy.PROXY_CHANGE_ACTION);
            if (!TextUtils.isEmpty(host)) {
                // A clearing broadcast carries no proxy info extra.
                intent.putExtra(android.net.Proxy.EXTRA_PROXY_INFO, ProxyInfo.buildDirectProxy(host, port));
            }
            // Restricting the broadcast to this package means only this app's receivers get it.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception in notifying proxy change");
        }
    }
}
