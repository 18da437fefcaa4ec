/*
 * Runs a local proxy for the gateway SDK as one shared instance, and holds the gateway routing
 * table and the pinning and client-certificate settings that the proxy's TLS uses. startProxy
 * creates and starts an NIOService, then binds a listening socket and records its port. The
 * service gets a server TLS context built from a bundled PKCS12 store and a client TLS context
 * chosen from the pinning and client-certificate settings. A repeat call while running only swaps
 * in fresh TLS contexts. Gateway configurations live in a map keyed by identifier, and each change
 * rebuilds a list snapshot that host lookups scan against allowed and then blocked patterns.
 */
package com.zalrenex.maas360.android.gatewaysdk.sdk.impl;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.gatewaysdk.io.service.NIOService;
import com.zalrenex.maas360.android.gatewaysdk.io.socket.channel.responder.ServerSocketChannelResponder;
import com.zalrenex.maas360.android.gatewaysdk.sdk.GatewayCertPinningCallback;
import com.zalrenex.maas360.android.gatewaysdk.sdk.MaaS360GatewaySDK;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360CertPinningHelper;
import com.zalrenex.maas360.android.securehttpconnection.MaaS360HttpClientUtils;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MaaS360GatewaySDKImpl implements MaaS360GatewaySDK {

	public static final String PKCS_12 = "PKCS12";
	/**
	 * Single shared instance; the constructor is private, so callers reach the SDK through this
	 * field.
	 */
	public static MaaS360GatewaySDK INSTANCE = new MaaS360GatewaySDKImpl();
	private static final String LOG_TAG = "MaaS360GatewaySDK";
	/**
	 * Port the proxy server is bound to. -1 means no server is listening, and together with a
	 * non-null mService it marks the proxy as running.
	 */
	private int mPort = -1;
	private NIOService mService = null;
	private RequestorApp requestorApp;

	
	@Override
	public List<X509Certificate> getProxyPinningCerts() {
		return mProxyPinningCerts;
	}

	@Override
	public List<X509Certificate> getGatewayPinningCerts() {
		return mGatewayPinningCerts;
	}

	@Override
	public boolean isGatewayPinningEnabled() {
		return mGatewayPinningEnabled;
	}

	@Override
	public WebSiteAuthFailureListener getWebSiteAuthFailureListener() {
		return mWebsiteAuthFailureListener;
	}

	@Override
	public void setWebsiteAuthFailureListener(WebSiteAuthFailureListener webSiteAuthFailureListener) {
		this.mWebsiteAuthFailureListener = webSiteAuthFailureListener;
	}

	@Override
	public List<GatewayConnectionInfo> getGatewayConfigsList() {
		return mGatewayConfigsList;
	}

	private GatewayAuthFailureListener mAuthFailureListener = null;
	private GatewaySSLFailureListener mSSLFailureListener = null;
	private WebSiteAuthFailureListener mWebsiteAuthFailureListener = null;

	/**
	 * Guards mGatewayConfigsMap and the rebuilding of mGatewayConfigsList from it.
	 */
	private final Object myLock = new Object();
	private List<GatewayConnectionInfo> mGatewayConfigsList = new ArrayList<GatewayConnectionInfo>(0);
	/**
	 * Keyed by gateway identifier, so setting a config whose identifier is already present
	 * replaces the older one.
	 */
	private Map<String, GatewayConnectionInfo> mGatewayConfigsMap = new HashMap<String, GatewayConnectionInfo>(10);
	private boolean mProxyRequestsToGateway;
	private boolean mGatewayPinningEnabled;
	private List<X509Certificate> mGatewayPinningCerts = new ArrayList<X509Certificate>();
	private List<X509Certificate> mProxyPinningCerts = new ArrayList<X509Certificate>();
	private String mClientCertificate;
	private String mClientCertificatePwd;

	private MaaS360GatewaySDKImpl(){}

	@Override
	public int getProxyPort() {
		return mPort;
	}

	/**
	 * Passes a null address when port is -1 and otherwise the requested port, then reads the bound
	 * port back from the responder into mPort. A failure on a specific port is logged and reported
	 * as false so the caller can fall back. A failure with -1 is rethrown because no fallback is
	 * left.
	 */
	private boolean startServer(int port) throws Exception{
		InetSocketAddress address = null;
		if(-1 != port){
			address = new InetSocketAddress(port);
		}
		try{
			ServerSocketChannelResponder responder = mService.openProxyServerSocket(address);
			mPort = responder.getAddress().getPort();
			return true;
		}catch(Exception e){
			Maas360Logger.e("MaaS360GatewaySDKImpl", e, "Error in starting server on port" + port);
			if(-1 == port){
				throw e;
			}
			return false;
		}
	}

	@Override
	public int startProxy(int port) throws Exception {
		Maas360Logger.i(LOG_TAG, "Starting Gateway SDK proxy");

		// Already running: only the TLS contexts are rebuilt so new pinning or client-certificate
		// settings take effect, and the same port is returned without rebinding.
		if((-1 != mPort) && (mService != null)){
			Maas360Logger.i(LOG_TAG, "Refreshing Gateway SDK SSL context");
			mService.refreshSSLContext(getServerSslContext(), getClientSslContext());
			return mPort;
		}
		if(mService == null){
			mService = new NIOService(
					getServerSslContext(), getClientSslContext()
			);

			mService.start();            
		}

		try{
			// Example: with startProxy(8080) and 8080 taken, the failure is logged, false comes
			// back, and the bind is retried with -1. If that succeeds, mPort holds the port
			// actually bound. A failing startProxy(-1) throws straight out through the finally
			// block.
			if(!startServer(port) && (port != -1)){
				//Try anyway with any random port
				startServer(-1);
			}
		}finally{
			// mPort is still -1 only if both attempts failed, returning or throwing. The service is
			// stopped here so the next startProxy builds a fresh one instead of reusing a
			// half-started service.
			if(-1 == mPort){
				//Failed to get port, so stop the service
				mService.stop();
				mService = null;
			}
		}

		// Reached only after a port was bound, because every failed path above throws, so gateway
		// routing is switched on only for a running proxy.
		startRequestProxyToGateway();
		return mPort;
	}

	@Override
	public void stopProxy() {
		Maas360Logger.i(LOG_TAG, "Stopping Gateway SDK proxy");

		// Does nothing unless the proxy is running. A shutdown error is logged rather than thrown
		// so the state is still reset to not running. The gateway routing flag is left as it is.
		if((-1 != mPort) && (mService != null)){
			try{
				mService.stop();
			}catch(Exception e){
				Maas360Logger.w("MaaS360GatewaySDKImpl", e, "Error during NIOService shutdown");
			}

			mPort= -1;
			mService = null;
		}
	}

	@Override
	public void setAuthFailureListener(GatewayAuthFailureListener authListener) {
		// A null listener is ignored, so an existing listener stays in place.
		if(null != authListener){
			mAuthFailureListener = authListener;
		}
	}

	@Override
	public GatewayAuthFailureListener getAuthFailureListener() {
		return mAuthFailureListener;
	}

	@Override
	public void setSSLFailureListener(GatewaySSLFailureListener sslListener) {
		mSSLFailureListener = sslListener;
	}

	@Override
	public GatewaySSLFailureListener getSSLFailureListener() {
		return mSSLFailureListener;
	}

	@Override
	public GatewayConnectionInfo getProxyConnectionParams(String identifier) {
		// Linear scan of the current snapshot; returns null when no gateway has the identifier.
		Collection<GatewayConnectionInfo> gwconns = getProxyConnectionParams();
		for (GatewayConnectionInfo gwconn : gwconns) {
			if (gwconn.identifier.equals(identifier)) {
				return gwconn;
			}
		}
		return null;
	}

	@Override
	public void setProxyConnectionParams(List<GatewayConnectionInfo> gateways) {
		synchronized (myLock) {
			for (GatewayConnectionInfo gateway : gateways) {
				mGatewayConfigsMap.put(gateway.identifier, gateway);
				Maas360Logger.i(LOG_TAG, "Setting proxy connection params for identifier: ", gateway.identifier);
			}
			// The list is replaced by a new copy rather than edited, so a caller still iterating
			// an earlier list is not disturbed. Its order follows the map's iteration order.
			formProxyConnectionParamsList();
		}
	}

	@Override
	public void removeProxyConnectionParams(List<String> gatewayIdentifiers) {
		synchronized(myLock) {
			for(String gwIdentifier : gatewayIdentifiers) {
				mGatewayConfigsMap.remove(gwIdentifier);
			}
			formProxyConnectionParamsList();
		}
	}

	private void formProxyConnectionParamsList() {
		mGatewayConfigsList = new ArrayList<GatewayConnectionInfo>(mGatewayConfigsMap.values());
	}

	@Override
	public Collection<GatewayConnectionInfo> getProxyConnectionParams() {
		synchronized(myLock) {
			// Returns the current snapshot itself; later changes swap in a new list instead of
			// altering this one.
			return mGatewayConfigsList;
		}
	}

	/**
	 * Returns the first gateway in snapshot order whose allowed patterns match the host and whose
	 * blocked patterns don't. matches() requires the whole host name to match. Example: a gateway
	 * allowing .*\.corp\.com and blocking db\.corp\.com is dropped for db.corp.com, and the scan
	 * moves on to the next gateway.
	 */
	@Override
	public GatewayConnectionInfo getMatchingGateway(String hostName) {
		if(hostName == null) {
			return null;
		}
		GatewayConnectionInfo matchingGateway = null;
		for(GatewayConnectionInfo gwconn : getProxyConnectionParams()) {
			for(Pattern pattern : gwconn.allowedHostPatterns) { 
				if(pattern.matcher(hostName).matches()) {
					matchingGateway = gwconn;
					break;
				}
			}
			// check if this request is not blocked, if so clear out the gateway
			if(matchingGateway != null) {
				for(Pattern blockpattern : gwconn.blockedHostPatterns) {
					if(blockpattern.matcher(hostName).matches()) {
						Maas360Logger.d(LOG_TAG, "Request blocked by proxy list: ", hostName);
						matchingGateway = null;
						break;
					}
				}
			}
			// If we already have the matching gateway, return it
			if(matchingGateway != null) {
				break;
			}
		}
		return matchingGateway;
	}

	@Override
	public List<GatewayConnectionInfo> getMatchingGateways(String hostName){
		// Same allow-then-block test as getMatchingGateway, but it collects every passing gateway
		// instead of stopping at the first. A null host gives an empty list, not null.
		List<GatewayConnectionInfo> matchingGatewayList = new ArrayList<GatewayConnectionInfo>();
		if(hostName == null) {
			return matchingGatewayList;
		}
		for(GatewayConnectionInfo gwconn : getProxyConnectionParams()) {
			boolean foundMatchingGW = false;
			for(Pattern pattern : gwconn.allowedHostPatterns) { 
				if(pattern.matcher(hostName).matches()) {
					foundMatchingGW = true;
					break;
				}
			}
			// check if this request is not blocked, if so ignore that gateway
			if(foundMatchingGW) {
				for(Pattern blockpattern : gwconn.blockedHostPatterns) {
					if(blockpattern.matcher(hostName).matches()) {
						Maas360Logger.d(LOG_TAG, "Request blocked by proxy list: ", hostName);
						foundMatchingGW = false;
						break;
					}
				}
			}
			if(foundMatchingGW){
				matchingGatewayList.add(gwconn);
			}
		}
		return matchingGatewayList;
	}

	/**
	 * Static and shared across the process: each is built on first use and kept, so the bundled
	 * store is read for it only once.
	 */
	private static SSLContext serverSslContext;
	private static SSLContext defaultSslContext;
	private static X509Certificate certificate;
	/**
	 * The key managers come from the bundled PKCS12 store, decoded from Base64, with the same
	 * password used to open the store and to unlock its keys. Trust managers and the random source
	 * are passed as null, so the platform defaults apply to them.
	 */
	private SSLContext getServerSslContext() throws Exception {
		if (serverSslContext == null) {
			serverSslContext = SSLContext.getInstance("TLS");
			// Setup the key manager factory.
			KeyManagerFactory keyManagerFactory =
					KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

			KeyStore proxyStore = KeyStore.getInstance(PKCS_12);
			String pwd = MaaS360AppUtils.getMEGPwd();
			char[] password = pwd.toCharArray();
			String proxyStoreBase64 = MaaS360AppUtils.getMEGCert();
			byte[] proxyStoreBytes = Base64.decode(proxyStoreBase64, Base64.DEFAULT);
			ByteArrayInputStream proxyStoreIS = new ByteArrayInputStream(proxyStoreBytes);
			proxyStore.load(proxyStoreIS, password);

			keyManagerFactory.init(proxyStore, password);
			serverSslContext.init(keyManagerFactory.getKeyManagers(), null, null);
		}
		return serverSslContext;
	}

	private SSLContext getClientSslContext() throws Exception {
		if(!mGatewayPinningEnabled && !hasClientCertificate()) {
			// return default only when pinning is disabled and no client certificate is available
			if (defaultSslContext == null) {
				defaultSslContext = SSLContext.getDefault();
			}
			return defaultSslContext;
		}
		// The client context is built anew on each call, so a refresh by startProxy applies the
		// current pinning setting and client certificate.
		return MaaS360HttpClientUtils.getClientSslContext(PKCS_12, mClientCertificate, mClientCertificatePwd, mGatewayPinningEnabled, mGatewayPinningEnabled);
	}

	/**
	 * Both the certificate and its password must be non-empty; either one alone counts as no
	 * client certificate.
	 */
	private boolean hasClientCertificate() {
		return !TextUtils.isEmpty(mClientCertificate) && !TextUtils.isEmpty(mClientCertificatePwd);
	}

	/**
	 * Loads the same bundled store as the server context and returns the first certificate in the
	 * chain of the first alias, which is the entry's own certificate. Expects the store to hold at
	 * least one entry with a chain. The result is cached in a static field.
	 */
	@Override
	public X509Certificate getSSLCertificate() throws Exception {
		if(certificate == null){
			KeyStore proxyStore = KeyStore.getInstance(PKCS_12);
			String pwd = MaaS360AppUtils.getMEGPwd();
			char[] password = pwd.toCharArray();
			String proxyStoreBase64 = MaaS360AppUtils.getMEGCert();
			byte[] proxyStoreBytes = Base64.decode(proxyStoreBase64, Base64.DEFAULT);
			ByteArrayInputStream proxyStoreIS = new ByteArrayInputStream(proxyStoreBytes);
			proxyStore.load(proxyStoreIS, password);
			String alias = proxyStore.aliases().nextElement(); 
			Certificate[] chain = proxyStore.getCertificateChain(alias);
			certificate = ((X509Certificate) chain[0]);
		}
		return certificate;
	}


	/**
	 * Registers or removes the gateway pinning callback with the shared pinning helper. A proxy
	 * that is already running picks up the new setting in its client context only when startProxy
	 * is called again.
	 */
	@Override
	public void setGatewayPinningEnabled(boolean enabled) {
		mGatewayPinningEnabled = enabled;
		if(mGatewayPinningEnabled){
			MaaS360CertPinningHelper.getInstance().addCertPinningHelperCallback(GatewayCertPinningCallback.getInstance());
		}else{
			MaaS360CertPinningHelper.getInstance().removeCertPinningHelperCallback(GatewayCertPinningCallback.getInstance());
		}
	}

	/**
	 * The list is kept by reference, and the pinning helper is asked to rebuild its
	 * host-to-certificate map after each change.
	 */
	@Override
	public void setGatewayPinningCerts(List<X509Certificate> gatewayPinningCerts) {
		this.mGatewayPinningCerts = gatewayPinningCerts;
		MaaS360CertPinningHelper.getInstance().refreshHostToCertsMap();
	}


	/**
	 * Same as setGatewayPinningCerts, for the proxy pinning list.
	 */
	@Override
	public void setProxyPinningCerts(List<X509Certificate> proxyPinningCerts) {
		this.mProxyPinningCerts = proxyPinningCerts;
		MaaS360CertPinningHelper.getInstance().refreshHostToCertsMap();
	}

	/**
	 * Only sets the flag read by shouldProxyRequestsToGateway; startProxy sets it after a
	 * successful bind.
	 */
	@Override
	public void startRequestProxyToGateway() {
		mProxyRequestsToGateway = true;
	}

	@Override
	public void stopRequestProxyToGateway() {
		mProxyRequestsToGateway = false;
	}

	@Override
	public boolean shouldProxyRequestsToGateway() {
		return mProxyRequestsToGateway;
	}

	@Override
	public RequestorApp getRequestorApp() {
		return requestorApp;
	}

	@Override
	public void setRequestorApp(RequestorApp requestorApp) {
		this.requestorApp = requestorApp;
	}

	/**
	 * Read only when startProxy builds the client TLS context, and used only if
	 * hasClientCertificate holds.
	 */
	@Override
	public void setClientCertificate(String clientCertificate) {
		mClientCertificate = clientCertificate;
	}

	@Override
	public void setClientCertificatePwd(String clientCertificatePwd) {
		mClientCertificatePwd = clientCertificatePwd;
	}
}
