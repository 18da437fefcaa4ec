/*
 * Installs and removes up to three collectors chosen by MaaS360AnalyticsSDKConfig: a default
 * uncaught-exception handler, activity lifecycle callbacks on the Application, and a default HTTPS
 * socket factory that wraps the existing one and reports to a NetworkRequestListener.
 * registerEventHandlers keeps the objects it creates and the original socket factory in fields.
 * unregisterEventHandlers uses those fields to put back the previous handler and factory, so it
 * only undoes what an earlier register call set up. The context must be an Application, since both
 * methods cast it.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.internal;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.android.org.conscrypt.MaaS360AndroidSSLSocketFactory;
import com.zalrenex.maas360.android.app.analytics.sdk.event.handler.ActivityCallbackHandler;
import com.zalrenex.maas360.android.app.analytics.sdk.event.handler.NetworkRequestListener;
import com.zalrenex.maas360.android.app.analytics.sdk.event.handler.UncaughtExceptionHandler;
import com.zalrenex.maas360.android.app.analytics.sdk.external.MaaS360AnalyticsSDKConfig;
import com.zalrenex.maas360.android.securehttpconnection.IMaaS360SocketListener;
import com.zalrenex.maas360.util.Maas360Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.harmony.xnet.provider.jsse.MaaS360ApacheSSLSocketFactory;

@SuppressWarnings("deprecation")
class EventHandler {

    private final static String LOG_TAG = EventHandler.class.getSimpleName();

    private Context context = null;

    private MaaS360AnalyticsSDKConfig maaS360AnalyticsSDKConfig = null;

    private ActivityCallbackHandler activityCallbackHandler = null;

    private UncaughtExceptionHandler uncaughtExceptionHandler = null;

    private IMaaS360SocketListener networkRequestListener = null;

    /**
     * Saved before any wrapping so unregisterEventHandlers can reinstate the original; null until
     * network collection is registered.
     */
    private SSLSocketFactory defaultSSLSocketFactory = null;

    EventHandler(Context context, MaaS360AnalyticsSDKConfig maaS360AnalyticsSDKConfig) {
        this.context = context;
        this.maaS360AnalyticsSDKConfig = maaS360AnalyticsSDKConfig;
    }

    void registerEventHandlers() {
        Maas360Logger.i(LOG_TAG, "Registering Event Handlers");
        if (maaS360AnalyticsSDKConfig.isAllowCrashesToCollect()) {
            // Created right before installation, so its constructor captures the handler that was
            // default until now as its delegate.
            uncaughtExceptionHandler = new UncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        }

        if (maaS360AnalyticsSDKConfig.isAllowSessionDetailsToCollect()) {
            // The cast sits outside the try block, so a context that is not an Application throws
            // ClassCastException out of this method.
            activityCallbackHandler = new ActivityCallbackHandler();
            ((Application) context).registerActivityLifecycleCallbacks(activityCallbackHandler);
        }

        try {
            if (maaS360AnalyticsSDKConfig.isAllowNetworkDetailToCollect()) {
                networkRequestListener = new NetworkRequestListener();
                defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

               //Do not attach SSL Socket Factory for Analytics on API level 27 and above
               if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1){
                  // KitKat and later wrap the factory with the conscrypt-based class, and Ice
                  // Cream Sandwich up to KitKat with the harmony-based one; older levels install
                  // nothing, though the listener and saved factory are still set.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                      HttpsURLConnection.setDefaultSSLSocketFactory(new MaaS360AndroidSSLSocketFactory(defaultSSLSocketFactory,
                              networkRequestListener));
                  } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                      HttpsURLConnection.setDefaultSSLSocketFactory(new MaaS360ApacheSSLSocketFactory(defaultSSLSocketFactory,
                              networkRequestListener));
                  }
               }
            }
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while registering network event handlers");
        } catch (Error e) {
            Maas360Logger.e(LOG_TAG, e, "Error while registering network event handlers");
        }
    }

    void unregisterEventHandlers() {
        Maas360Logger.i(LOG_TAG, "UnRegistering Event Handlers");
        if (maaS360AnalyticsSDKConfig.isAllowCrashesToCollect() && uncaughtExceptionHandler != null) {
            // Reinstates the handler captured at construction, which is null if none was default
            // then, clearing the default.
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler.getDefaultUncaughtExceptionHandler());
        }

        if (maaS360AnalyticsSDKConfig.isAllowSessionDetailsToCollect() && activityCallbackHandler != null) {
            ((Application) context).unregisterActivityLifecycleCallbacks(activityCallbackHandler);
        }

        if (maaS360AnalyticsSDKConfig.isAllowNetworkDetailToCollect() && networkRequestListener != null && defaultSSLSocketFactory != null) {
            // On API levels where no wrapper was installed, this sets the factory back to the
            // value saved at registration.
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultSSLSocketFactory);
        }
    }
}
