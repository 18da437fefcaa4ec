package com.zalrenex.maas360.android.dlpsdk.eg;

import android.webkit.WebView;

import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;

import java.util.WeakHashMap;

/**
 * Utility class which helps in tracking all the instances of {@link SecureWebView}. These are accessed to provide
 * secure proxied data whenever there is change in proxy settings.
 */
public class SecureWebViewTracker {

    /**
     * Created eagerly at class load, so getInstance() never returns null and needs no locking.
     */
    private static final SecureWebViewTracker sharedInstance = new SecureWebViewTracker();

    /**
     * Weakly held set of all tracked {@link SecureWebView} objects. This MUST be accessed only via trackWebView()
     * and onProxyChange() and only in synchronized manner!!
     */
    private final WeakHashMap<WebView, Boolean> mWebViews = new WeakHashMap<WebView, Boolean>();

    private SecureWebViewTracker() {
    }

    public static SecureWebViewTracker getInstance() {
        return sharedInstance;
    }

    /**
     * Track the given {@link SecureWebView} and update the proxy settings as per the current settings. Only
     * {@link SecureWebView} instances should be passed to this method.
     * 
     * @param webView the web view to track
     */
    public void trackWebView(final WebView webView) {
        // Locking on the map itself serializes registration with onProxyChange() iteration, since
        // WeakHashMap is not thread-safe.
        synchronized (mWebViews) {
            // Weak keys let a discarded view be collected; the Boolean value carries no meaning,
            // the map is used as a set.
            mWebViews.put(webView, true);
            // The SDK may be uninitialized, so null is checked first; views are still tracked and
            // get proxied on a later change.
            if ((MaaS360DLPSDK.getInstance() != null) && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceEnterpriseGateway()) {
                MaaS360DLPSDK.getInstance().getEnterpriseGatewayService().proxy(webView);
            }
        }
    }

    /**
     * This method must be called to notify the WebView instances about updated proxy settings. All the instances
     * of {@link SecureWebView} are notified as per the current proxy settings.
     */
    public void onProxyChange() {
        synchronized (mWebViews) {
            // Iterates under the lock, so a view constructed during this loop waits rather than
            // modifying the map mid-iteration.
            for (WebView webView : mWebViews.keySet()) {
                if ((MaaS360DLPSDK.getInstance() != null) && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceEnterpriseGateway()) {
                    MaaS360DLPSDK.getInstance().getEnterpriseGatewayService().proxy(webView);
                }
            }
        }
    }
}
