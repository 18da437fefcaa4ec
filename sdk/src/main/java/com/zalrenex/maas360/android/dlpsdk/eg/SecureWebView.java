package com.zalrenex.maas360.android.dlpsdk.eg;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A replacement for {@link android.webkit.WebView} which doesn't have to be proxied manually. To use this class, you can
 * simply declare this in your layout instead of the regular {@link android.webkit.WebView}.
 */
public class SecureWebView extends WebView {

    public SecureWebView(final Context context) {
        super(context);
        // Registration runs after super() so the view is fully built before the tracker may proxy
        // it; every constructor must do this or the view misses later proxy changes.
        SecureWebViewTracker.getInstance().trackWebView(this);
    }

    public SecureWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        SecureWebViewTracker.getInstance().trackWebView(this);
    }

    public SecureWebView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        SecureWebViewTracker.getInstance().trackWebView(this);
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    public SecureWebView(final Context context, final AttributeSet attrs,
            final int defStyle, final boolean privateBrowsing) {
        // Kept only so layouts or callers using the four-argument WebView constructor still get
        // tracked.
        super(context, attrs, defStyle, privateBrowsing);
        SecureWebViewTracker.getInstance().trackWebView(this);
    }
}
