/*
 * HTTP client that publishes each request's target host to CertPinningThreadContextSupport for
 * exactly the length of one execute call. Every doExecute overload stores the host from the
 * request URI or from the HttpHost, logs pool stats when debugging, runs the matching parent
 * execute, and removes the host in a finally block. Code reached on the same thread during that
 * call can read the host with CertPinningThreadContextSupport.get(). The constructors without a
 * connection manager build one through MaaS360HttpClientUtils with a MaaS360HostnameVerifier.
 */
package com.zalrenex.maas360.android.securehttpconnection;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpRequest;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ResponseHandler;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;
import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.PoolingClientConnectionManager;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.IOException;

/**
 * Overrides the HttpClient in order to configure SSL specific configuration. 
 */
public class MaaS360HttpClient extends DefaultHttpClient{

    private final static String LOG_TAG = MaaS360HttpClient.class.getSimpleName();
    
    public MaaS360HttpClient() {
       // With no manager given, one is built with MaaS360HostnameVerifier; the userAgent, null
       // here, goes only into the default HttpParams.
       super(MaaS360HttpClientUtils.getClientConnectionManager(new MaaS360HostnameVerifier(),null),
                                MaaS360HttpClientUtils.getDefaultHttpParams(null));
    }
    
    public MaaS360HttpClient(String userAgent) {
        super(MaaS360HttpClientUtils.getClientConnectionManager(new MaaS360HostnameVerifier(),null), 
                                        MaaS360HttpClientUtils.getDefaultHttpParams(userAgent));
    }
    
    public MaaS360HttpClient(HttpParams params) {
        super(MaaS360HttpClientUtils.getClientConnectionManager(new MaaS360HostnameVerifier(),null), params);
    }
    
    /**
     * A supplied manager is used as is, so the host name verifier and socket setup are whatever
     * the caller configured.
     */
    public MaaS360HttpClient(ClientConnectionManager connectionManager) {
        super(connectionManager, MaaS360HttpClientUtils.getDefaultHttpParams(null));
    }
    
    public MaaS360HttpClient(ClientConnectionManager connectionManager, String userAgent) {
        super(connectionManager, MaaS360HttpClientUtils.getDefaultHttpParams(userAgent));
    }
    
    public MaaS360HttpClient(ClientConnectionManager connectionManager, HttpParams params) {
        super(connectionManager, params);
    }
    
    /**
     * Execute a HTTP Request.
     * 
     * @param request To the URL.
     * @return {@link HttpResponse} from the URL.
     * @throws IOException
     */
    public HttpResponse doExecute(HttpUriRequest request) throws IOException {
        // Set before execute, because the host must be in place before any connection for this
        // request is opened on this thread.
        CertPinningThreadContextSupport.set(request);
        printHttpConnectionPoolStats();
        try {
            return super.execute(request);
        } finally {
            // Runs on success and on exception, so a pooled thread never carries this host into
            // its next task.
            CertPinningThreadContextSupport.remove();
        }
    }
    
    /**
     * Same pattern; the context is passed to the parent untouched.
     */
    public HttpResponse doExecute(HttpUriRequest request, HttpContext context) throws IOException {
        CertPinningThreadContextSupport.set(request);
        printHttpConnectionPoolStats();
        try {
            return super.execute(request, context);
        } finally {
            CertPinningThreadContextSupport.remove();
        }
    }
    
    /**
     * Execute a HTTP Request.
     * 
     * @param request To the URL.
     * @param responseHandler Handler to handle the specific response code returned.
     * @param context
     * @return content for the request.
     * @throws IOException
     */
    public <T> T doExecute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, 
            HttpContext context) throws IOException {
        // With a response handler, the host stays set until the handler has also run, since the
        // parent execute returns only after calling it.
        CertPinningThreadContextSupport.set(request);
        printHttpConnectionPoolStats();
        try {
            return super.execute(request, responseHandler, context);
        } finally {
            CertPinningThreadContextSupport.remove();
        }
    }
    
    
    public <T> T doExecute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler) 
            throws IOException {
        // These overloads take the host from the HttpHost target rather than from the request,
        // which offers no URI to read a host from.
        CertPinningThreadContextSupport.set(target);
        printHttpConnectionPoolStats();
        try {
            return super.execute(target, request, responseHandler);
        } finally {
            CertPinningThreadContextSupport.remove();
        }
    }
    
    public <T> T doExecute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) 
            throws IOException {
        CertPinningThreadContextSupport.set(request);
        printHttpConnectionPoolStats();
        try {
            return super.execute(request, responseHandler);
        } finally {
            CertPinningThreadContextSupport.remove();
        }
    }
    
    public <T> T doExecute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) 
            throws IOException {
        CertPinningThreadContextSupport.set(target);
        printHttpConnectionPoolStats();
        try {
            return super.execute(target, request, responseHandler, context);
        } finally {
            CertPinningThreadContextSupport.remove();
        }
    }
    
    public HttpResponse doExecute(HttpHost target, HttpRequest request) 
            throws IOException {
        CertPinningThreadContextSupport.set(target);
        printHttpConnectionPoolStats();
        try {
            return super.execute(target, request);
        } finally {
            CertPinningThreadContextSupport.remove();
        }
    }
    
    public HttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) 
            throws IOException {
        // If the target's host name is null, set stores nothing and the slot keeps any prior value
        // until remove runs.
        CertPinningThreadContextSupport.set(target);
        printHttpConnectionPoolStats();
        try {
            return super.execute(target, request, context);
        } finally {
            CertPinningThreadContextSupport.remove();
        }
    }
    
    private void printHttpConnectionPoolStats() {
        if(Maas360Logger.isDebugEnabled()) {
            // Stats are logged only with debug logging on and a pooling manager; other managers
            // give no stats.
            if (getConnectionManager() instanceof PoolingClientConnectionManager ) {
                PoolingClientConnectionManager poolManager = (PoolingClientConnectionManager) getConnectionManager();
                // Besides logging, this turns off Expect: 100-continue on the client's params, so
                // that setting depends on whether debug logging is on.
                HttpProtocolParams.setUseExpectContinue(getParams(), false);
                Maas360Logger.d(LOG_TAG, "CP : Pooling stats ", poolManager.getTotalStats().toString());
            }
        }
    }
}
