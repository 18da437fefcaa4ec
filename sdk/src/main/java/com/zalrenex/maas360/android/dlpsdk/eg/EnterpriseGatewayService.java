package com.zalrenex.maas360.android.dlpsdk.eg;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.conn.params.ConnRoutePNames;
import ch.boye.httpclientandroidlib.params.CoreConnectionPNames;
import ch.boye.httpclientandroidlib.params.HttpParams;

import com.zalrenex.maas360.android.utilities.ProxyUtils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.roverapps.roverlink.roverlink.DeviceProperties;
import com.roverapps.roverlink.roverlink.PolicyContent;
import com.roverapps.roverlink.roverlink.PolicyReader;
import com.roverapps.roverlink.roverlink.PolicyResult;
import com.roverapps.roverlink.roverlink.RLException;
import com.roverapps.roverlink.roverlink.RLHttpClient;
import com.roverapps.roverlink.roverlink.RoverLink;
import com.roverapps.roverlink.roverlink.RoverLinkGatewayInterface;
import com.roverapps.roverlink.roverlink.SiteInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Class to implement functionality required to connect to a Maas360 Enterprise Gateway using Rover.
 * The access code is either a numeric code resolved through the provisioning server or a full gateway URL.
 */
public class EnterpriseGatewayService {
	
	private static final String LOG_TAG=EnterpriseGatewayService.class.getSimpleName();
	
	/**
	 * The state is changed only through updateListeners; proxy(), getProxy() and disconnect() read
	 * it.
	 */
	private EnterpriseGatewayServiceState mState=EnterpriseGatewayServiceState.STATE_DISCONNECTED;

	private final Application mApplication;
	private IEnterpriseGatewayListener mListener=null;
	/**
	 * There is a single thread, so the site-info retrieval and the policy reader submitted to it
	 * run one at a time, in submission order.
	 */
	private final Executor mExecutor = Executors.newFixedThreadPool(1);
	
	private static final String STRING_HTTP = "http";
	/**
	 * Zero means no port has been chosen yet; once one is chosen, later connect() calls reuse it.
	 */
	private int mProxyPort;

	private static final String USER_AGENT = "MaaS360DLPSDK-Rover";
	private static final String PROVISIONING_URL = "https://provision.gw.m1.maas360.com:443/";
	/**
	 * The value is in milliseconds and is used for both the socket and the connect timeout: 60000
	 * ms is 60 seconds each.
	 */
	private static final int ROVER_CONNECTION_TIMEOUT = 60000;
	
	/**
	 * Initializes the Enterprise Gateway Service.
	 * @param application Application part of the Android Context
	 */
	public EnterpriseGatewayService(final Application application) {
		this.mApplication = application;
	}	
	
	/**
	 * Sets the Listener for the Enterprise Gateway state changes. Only one listener can be present at a time. Adding a new one will override the existing one.
	 * Example for using listener: "service.setListener(new IEnterpriseGatewayListener() {public void onEnterpriseGatewayStateUpdated(EnterpriseGatewayServiceState state){//use code here}});". "service" is the instance of {@code EnterpriseGatewayService}.
	 * @param listener Class which implements the IEnterpriseGatewayListener interface. This object will be called by the Enterprise Gateway Service to notify of changes.
	 */
	public void setListener(IEnterpriseGatewayListener listener){
		mListener = listener;
	}

	/**
	 * Returns the current listener.
	 */
	public IEnterpriseGatewayListener getListener(){
		return mListener;
	}

	/**
	 * Initiates the gateway connection. Returns immediately but makes callbacks to the registered IEnterpriseGatewayListener once the connection succeeds/fails.
	 * @param accessCode Access code or gateway URL.
	 * @param domain Optional domain; when present the user name is sent as [domain]\[username].
	 * @param username User name for authentication.
	 * @param password User Password for authentication
	 */
	public void connect(final String accessCode, final String domain, final String username, final String password) {
		// initialize the Rover singleton using the current context.
		DeviceProperties.createInstance(mApplication);
		// pick a free local port for the RoverLink proxy
		if (mProxyPort == 0) {
			// Port 0 lets the system choose any free port. The socket is closed right away so
			// RoverLink can bind that port itself.
			try {
				ServerSocket s = new ServerSocket(0); 
				mProxyPort = s.getLocalPort();
				s.close();
			} catch (IOException e) {
				Maas360Logger.e(LOG_TAG, new String[]{"Failed to get free port on the system. Got exception " + e});
				// This fallback is used only when no free port could be obtained.
				mProxyPort = 8005;
				Maas360Logger.e(LOG_TAG, new String[]{"Defaulting to 8005"});
			}
		}
		// This work is posted to the main thread. RoverMessageHandler is created inside, so it
		// binds to the main looper, and an AsyncTask must be started from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				RoverLink.startRoverLink(USER_AGENT, mProxyPort, PROVISIONING_URL);
				RoverLink.getInstance().setClientHandler(new RoverMessageHandler());//get instance of Rover system and give it a handler to handle its messages
				
				String fullUsername = username;
				if (!TextUtils.isEmpty(domain)) {
					fullUsername = domain + "\\" + username;
				}
				
				//retrieve site info which will verify the user name and password
				(new MaaSRoverSiteInfoRetrieval()).executeOnExecutor(mExecutor,new String[] {accessCode, fullUsername, password});
			}
		});
	}
	
	/** 
	 * Disconnect from the Enterprise Gateway, if connected. 
	 */
	public void disconnect(){
		// Only the state changes here; no RoverLink call stops the local proxy.
		Maas360Logger.i(LOG_TAG, new String[]{"Disconnecting..."});
		//ignore if we are not connected
		if(mState != EnterpriseGatewayServiceState.STATE_CONNECTING && mState != EnterpriseGatewayServiceState.STATE_CONNECTED)
		{
			// Disconnected and failed states return without notifying the listener.
			return;
		}
		
		// From CONNECTED this clears the system proxy properties. From CONNECTING the properties
		// are left as they are, since neither the old nor the new state is CONNECTED.
		updateListeners(EnterpriseGatewayServiceState.STATE_DISCONNECTED);
	}

	/**
	 * Set the proxy to use on a WebView from the EnterpriseGatewayService.
	 * When not connected, the proxy of the WebView is cleared.
	 * 
	 * @param webview, A WebView needed to be set Proxy
	 */
	public void proxy(WebView webview) {
		// A null host and port 0 tell ProxyUtils to clear the WebView proxy.
		String proxyHost = null;
		int proxyPort = 0;
		if (mState == EnterpriseGatewayServiceState.STATE_CONNECTED) {
			proxyHost = RoverLink.getProxyServer();
			proxyPort = RoverLink.getProxyPort();
		}
		ProxyUtils.setProxy(mApplication, webview, proxyHost, proxyPort);
	}

	/**
	 * Set the proxy to use on an HttpClient: 1) if you are already connected to the Enterprise Gateway - it will be used by this client 
	 * 2) if you aren't connected to any Enterprise Gateway - this client's proxy settings will be removed.
	 * @param client, An HttpClient needed to be set Proxy
	 */
	public void proxy (HttpClient client) {
		if (mState == EnterpriseGatewayServiceState.STATE_CONNECTED) {
			// The current RoverLink address is read on each call rather than from a stored copy.
			HttpHost proxyHost = new HttpHost(RoverLink.getProxyServer(), RoverLink.getProxyPort());
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
		} else {
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}
	
	/**
	 * Returns a proxy object to supply to other libraries for use in performing network I/O. 
	 * If you are not already connected, null will be returned. 
	 */

	public Proxy getProxy() {
		// A new Proxy is built on every call. Every state other than STATE_CONNECTED, CONNECTING
		// included, returns null.
		if (mState == EnterpriseGatewayServiceState.STATE_CONNECTED) {
			Maas360Logger.i(LOG_TAG, new String[]{"Providing proxy object"});
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(RoverLink.getProxyServer(), RoverLink.getProxyPort()));
		}
		return null;
	}

	/**
	 * The field is static, so the certificate is loaded once and shared by all service instances.
	 * It stays null after a failed load, so the next call tries again.
	 */
	private static X509Certificate certificate;
	
	public X509Certificate getSSLCertificate () {
		if (certificate == null) {
			try {
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				// This must match the password the embedded store was created with, or load()
				// throws and null is returned.
				char[] passphrase = "passphrase".toCharArray();
				
				byte[] proxyStore = Base64.decode(proxyStoreBase64, Base64.DEFAULT);
				keyStore.load(new ByteArrayInputStream(proxyStore), passphrase);
				// the certificate is taken from the chain of the store's first alias
				String alias = keyStore.aliases().nextElement();
				// getCertificateChain returns null for an alias without a key entry; the indexing
				// below then throws and is caught.
				Certificate[] certificates = keyStore.getCertificateChain(alias);
				
				// The first element of a chain is the entry's own certificate.
				certificate = (X509Certificate) certificates[0];
			} catch (Exception e) { 
				Maas360Logger.e(LOG_TAG, e, new String[]{"Exception getting SSL certificate"});
			}
		}
		return certificate;
	}
	
	/**
	 * Rover handler for messages from the local Rover web server thread. 
	 * The messages are only written to the logs.
	 */
	@SuppressLint("HandlerLeak")
	private class RoverMessageHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {
	         // The type of obj depends on what: 2 carries an Error and 1 a RuntimeException. For 0
	         // and any other value, only the message is logged.
	         if (msg.what==0) {
	        	 Maas360Logger.e(LOG_TAG, new String[]{"Unknown RoverLink message ", msg.toString()});
	         } else if (msg.what==2) {
	        	 Error err = (Error) msg.obj;
	        	 if(err instanceof OutOfMemoryError) {
	        		 Maas360Logger.e(LOG_TAG, err, new String[]{"DETECTED OUT OF MEMORY ERROR: " + msg.toString()});
	        	 } else {
	        		 Maas360Logger.e(LOG_TAG, err, new String[]{"RoverLink error " + msg.toString()});
	        	 }
	         } else if (msg.what==1) {
	        	 RuntimeException e = (RuntimeException) msg.obj;
	        	 Maas360Logger.e(LOG_TAG, e, new String[]{"RoverLink exception " + msg.toString()});
	         } else {
	        	 Maas360Logger.e(LOG_TAG, new String[]{"Unrecognized RoverLink message ", msg.toString()});
	         }
		}
	}
	
	
	/**
	 * Verify the connection (retrieve site info with the provided user name and password)
	 */
	private class MaaSRoverSiteInfoRetrieval extends AsyncTask<String, Void, Intent>
	{

		/**
		 * These are kept as fields so onPostExecute can hand them to the policy reader.
		 */
		private String mAccessCode;
		private String mUsername;
		private String mPassword;

		@Override
		protected Intent doInBackground(String... params) {
			
			// Only digits with at most one inner dash match, so "12-34" becomes "1234". URLs and
			// codes such as "1-2-3" do not match and stay unchanged.
			if(params[0] != null) {
				String accessCodeRegex = "([0-9]+(-)?[0-9]+)"; //Expected access code format: digits, optionally split by a dash
				if(params[0].matches(accessCodeRegex))
					params[0] = params[0].replace("-", "");
			}
			
			//parse passed in parameters
			mAccessCode = params[0];
			mUsername = params[1];
			mPassword = params[2];
			
			Maas360Logger.i(LOG_TAG, new String []{"Rover login in progress"});
			
			//our result object, start building up the intent as we go, these will be returned to the result method for processing
			String error = null;
			// The intent is only a result container handed to onPostExecute; it is never started.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("gatewayLocator", mAccessCode);
			resultIntent.putExtra("username", mUsername);
			resultIntent.putExtra("password", mPassword);
			try {
				RLHttpClient httpClient = new RLHttpClient();
				//create your HttpClient, set user name and password and timeouts
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(mUsername,mPassword);
	            httpClient.setCredentials(creds);
				HttpParams httpParams = httpClient.getParams();
				// Both timeouts are 60 seconds, so an unresponsive gateway can hold the single
				// executor thread that long per phase.
				httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT,ROVER_CONNECTION_TIMEOUT);
				httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,ROVER_CONNECTION_TIMEOUT);
				
				Maas360Logger.i(LOG_TAG, new String[]{"Retrieving gateway site info"});
				//do a get with the update URL
				String updateUrl = "";
				// Anything starting with "http" (so also "https") is used as the gateway base and
				// gets "/siteinfo/" appended. Any other code is appended to the provisioning URL,
				// e.g. "1234" gives PROVISIONING_URL + "siteinfo/1234".
				if(!mAccessCode.startsWith(STRING_HTTP)){
					updateUrl = PROVISIONING_URL + "siteinfo/" + mAccessCode;
				} else {
					updateUrl = mAccessCode + "/siteinfo/";
				}
				Maas360Logger.i(LOG_TAG, new String[]{"Site info URL: ", updateUrl});
				
				HttpGet request = new HttpGet(updateUrl);
				
				HttpResponse response = httpClient.execute(request);

				//validate the response code, if we didn't get the data then throw an exception.
				int code = response.getStatusLine().getStatusCode();
				//authentication failure
				if(code == HttpStatus.SC_UNAUTHORIZED || code == HttpStatus.SC_FORBIDDEN)
				{
					// The messages thrown here feed the string matching in onPostExecute. "Request
					// Timeout" maps to a timeout; every other RLException maps to an
					// authentication failure.
					throw new RLException("Username and/or password were not accepted");
				}
				else if(code == HttpStatus.SC_NOT_FOUND)
				{
					throw new RLException("Access code was not recognized");
				}
				else if(code == HttpStatus.SC_REQUEST_TIMEOUT)
				{
					throw new RLException("Request Timeout");
				}
				//anything outside of a successful range (200-298), is considered an error
				else if ((code < HttpStatus.SC_OK) || (code >= 299))
				{
					// 299 itself is rejected. A 204 passes this check but fails the content-type
					// check when the reply has no entity.
					throw new RLException(response.getStatusLine().toString());
				}
				//validate the content type; a reply without one is unexpected as well
				Header contentTypeHeader = response.getEntity() == null ? null : response.getEntity().getContentType();
				// Parameters are dropped before comparing, so "text/html; charset=UTF-8" becomes
				// "text/html".
				String contentType = contentTypeHeader == null ? null : contentTypeHeader.getValue().split(";")[0].trim();
				// Comparing from the constant side makes a missing type (null) fail the check
				// instead of throwing.
				if (!SiteInfo.classMimeType.equals(contentType)) {
					throw new RLException("Unexpected Content-Type " + contentType);
				}
				//grab the siteinfo data
				SiteInfo siteinfo = new SiteInfo(response.getEntity().getContent());
				//build up the intent result obj
				resultIntent.putExtra("siteInfo", siteinfo);
				 
				//we create the Rover gateway interface here
				RoverLinkGatewayInterface rover = new RoverLinkGatewayInterface();
				//transfer SiteInfo
				rover.setSiteinfo(siteinfo); 
				//setGatewayCredentials
				rover.setGatewayCredentials(new UsernamePasswordCredentials(mUsername, mPassword));
				
				//hand the gateway interface to the RoverLink instance
				RoverLink.getInstance().setRoverLinkGatewayInterface(rover); 
			}
			catch(RLException e)
			{
				//we catch the RLException here since it indicates failures in the validation of the request and not some exception thrown in the
				//core underlying library 
				error = e.toString();	
			} catch (IllegalStateException e) {
				// Together with RLException, these are the only failures caught; their toString()
				// text is what onPostExecute inspects.
				error = e.toString();	
			}
			catch (IOException e) { 
				error = e.toString();				
			}
			if(error != null)
			{
				resultIntent.putExtra("error", error);
			}
			// The intent is always returned, with an "error" extra only on failure.
			return resultIntent;
		}
		

		@Override
		protected void onPostExecute(Intent result) {

			//if we indicate an error, parse the error and notify the listener with the matching state
			if(result.hasExtra("error"))
			{
				//show the error messages
				Maas360Logger.e(LOG_TAG, new String[]{"Error occurred authenticating: ", result.getStringExtra("error")});

				// Matching is on toString() text, which starts with the exception class name.
				// "Timeout" is checked first, so the "Request Timeout" RLException or any
				// exception whose text contains it gives STATE_REQUEST_TIMED_OUT. IOException and
				// IllegalStateException text gives no-connection. Every other RLException,
				// including 404, bad status codes and a bad content type, ends in
				// STATE_FAILED_AUTH.
				String errorStr = result.getStringExtra("error");				
				//not really happy about parsing the error strings but don't know a better way!
				if(errorStr != null && errorStr.contains("Timeout"))
				{
					updateListeners(EnterpriseGatewayServiceState.STATE_REQUEST_TIMED_OUT);
				}
				else if(errorStr != null && !errorStr.contains("RLException"))
				{
					updateListeners(EnterpriseGatewayServiceState.STATE_FAILED_NO_CONNECTION);
				}
				else
				{
					//fallback 
					updateListeners(EnterpriseGatewayServiceState.STATE_FAILED_AUTH);
				}
			}
			else
			{
				//the security information was extracted without error, we are connected
				Maas360Logger.i(LOG_TAG, new String []{"Enterprise Gateway authentication successful"});
				
				//notify current listener
				updateListeners(EnterpriseGatewayServiceState.STATE_CONNECTED);
				
				// Start the Rover Policy reader
				PolicyReader policyReader = new MaaS360GatewayPolicyReader();
				// The URI comes from the gateway interface installed during doInBackground.
				URI gatewayUri = RoverLink.getRoverLink().getRoverLinkGatewayInterface().getCurrentUri();
				// The policy reader receives the gateway URI, user name, password and access code,
				// in that order.
				policyReader.executeOnExecutor(mExecutor, new String[] { gatewayUri.toString(), this.mUsername,this.mPassword, this.mAccessCode });
			}
		}
	}
	
	//An inner class to read policies
	class MaaS360GatewayPolicyReader extends PolicyReader{
		@Override 
		protected void onPostExecute(PolicyResult result) {
			Maas360Logger.d(LOG_TAG, new String[]{"Rover policy check done. Result=" + result});
			if(result.getError() != null) {
				Maas360Logger.e(LOG_TAG, new String[]{"Rover policy check failed. Error=" + result.getError()});
				return;
			}
			
			PolicyContent policyObj = result.getPolicies();
			
			if (policyObj == null) {
				Maas360Logger.e(LOG_TAG, new String[]{"Received null policies from Rover. Not doing anything"});
				return;
			}

			// Policies are stored before the result is evaluated, so a blocked or wipe result
			// still leaves them set.
			RoverLink.getRoverLink().setPolicy(policyObj);

			// Wipe and block both end in STATE_FAILED_BLOCKED.
			if (result.shouldWipe()) {
				updateListeners(EnterpriseGatewayServiceState.STATE_FAILED_BLOCKED);
			} else if (result.isBlocked()) {
				updateListeners(EnterpriseGatewayServiceState.STATE_FAILED_BLOCKED);
			} else if (result.getError() == null) {
				// CONNECTED is reported a second time here, after the one sent when site info
				// succeeded, so listeners must tolerate the repeat.
				updateListeners(EnterpriseGatewayServiceState.STATE_CONNECTED);
			} else {
				updateListeners(EnterpriseGatewayServiceState.STATE_FAILED_BLOCKED);
			}
		}
	}
	
	/**
	 * When the status of the enterprise gateway changes from connected to disconnected or vice versa update the device proxy settings
	 * in addition to calling the listener
	 * @param state EnterpriseGatewayServiceState representing the new state we have transitioned to
	 */
	void updateListeners(EnterpriseGatewayServiceState state)
	{
		//store current set the new state
		EnterpriseGatewayServiceState oldState = mState;
		// The new state is stored before the listener runs, so getState() inside the callback
		// already returns it.
		mState = state; 
		Maas360Logger.i(LOG_TAG, new String []{"New Enterprise gateway state: " + state});
		
		//see if we are connecting or disconnecting figure out the new proxy values
		String proxyAddress = null;
		int proxyPort = 0;
		// Only CONNECTED yields a proxy address; every other state clears the properties when
		// leaving CONNECTED.
		if(mState == EnterpriseGatewayServiceState.STATE_CONNECTED)
		{
			proxyAddress = RoverLink.getProxyServer();
			proxyPort = RoverLink.getProxyPort();
		}
		
		//transitioning from connected or to connected
		if(oldState == EnterpriseGatewayServiceState.STATE_CONNECTED || state == EnterpriseGatewayServiceState.STATE_CONNECTED )
		{
			//no proxy host and port 0 means the proxy settings are cleared
			if (proxyAddress == null && proxyPort == 0) 
			{
				//clear the proxy setup 
				System.clearProperty("http.proxyHost");
				System.clearProperty("https.proxyHost");
				System.clearProperty("http.proxyPort");
				System.clearProperty("https.proxyPort");
			}				
			else
			{
				//connected, route system-wide connections through the gateway proxy
				System.setProperty("http.proxyHost", proxyAddress);
				// Ports are stored as decimal strings, and the same host and port serve both http
				// and https.
				System.setProperty("http.proxyPort", Integer.toString(proxyPort));
				System.setProperty("https.proxyHost", proxyAddress);
				System.setProperty("https.proxyPort", Integer.toString(proxyPort));
			}
			// This runs on every transition into or out of CONNECTED, including CONNECTED to
			// CONNECTED, after the properties are updated.
			SecureWebViewTracker.getInstance().onProxyChange();
		}	
		
		//and notify the listener
		if(mListener != null)
		{
			// The listener is called on the thread that caused the change: the main thread for
			// site-info results, or the caller's thread from disconnect().
			mListener.onEnterpriseGatewayStateUpdated(state);
		}
	}
	
	/**
	 * @return current state of connection.
	 * Can be checked by a listener registered by setListener(IEnterpriseGatewayListener) function or any other method that needs instantaneous check of connection state.
	 */
	public EnterpriseGatewayServiceState getState()
	{
		return mState;
	}

	// Proxy store Base64 Encoded
	private static final String proxyStoreBase64 = "MIIKOAIBAzCCCfIGCSqGSIb3DQEHAaCCCeMEggnfMIIJ2zCCBXAGCSqGSIb3DQEHAaCCBWEEggVdMIIFWTCCBVUGCyqGSIb3DQEMCgECoIIE+jCCBPYwKAYKKoZIhvcNAQwBAzAaBBRA24VxI8HhGzG9OT/0lPFHrOgFrAICBAAEggTIPpudbs70ZHxI1TBhacnaniaxNsmxqoMzVL+RcGtvFuiUWe9xydGOZeUqDw+et8tuEQx4MGFuR7mvcjgcMyNH6FrpLxLO0ElqnkncjQ/FePTYlWx4FMiVlOi9A2FYQSV3v9johLBx7WO/VbUe0bwn46LtcS7EvgcjCpKoE7/EIi2byqONYh2hwJe+YQ501E3WgavuhMoLN0cwxzUFNB0XflVJU6YKEp0hozpQoBO1Oq42a8A/nCx9oegEAdYSzrOvcTvMDmTGtq7RBSjiwSRHE8Z1cQ3UHKTyPKMsoHvX4NMVJAp+CqYLUoxvMThIYOqnDPjxj6ZdLWn6Sif+noLhW/fJ6ETdooT4NUhUp5UpiMrhoFr0qoGcNK7muH3+8QI+/n40snGAQPMhpH6WWU8w7FxDhr0VamcPKpinwkIx3vTqkjtlWnAzncuaf+EbIQunWQvqXBOtlFeVn1rJ9fqnBaVlTV8w/cxOi7fttNOnpBPlvTttwIw6dYI07KAhApYb+US+xVznlcRVZ01bNhOz7V6ojP9qZk72jFRbtQDenttjtiuD0//DCJ03dxwxluH37fjrLQTwjAVxLidg823+JRenwpmjZJNqqav0YNw/uiTP5qbZ7pduOwy4SzTr0cx46rQxhmzULnVlzYFsYBbzLDTrh/7D6ka4LUIxmI9WwgTJ6v7FO99NDOLCRfKHQ1zGtsvPG6I8ctmkbxjkcoPVxcTST3jqnXZ18dFMACGV6amPDpMB5k++hXD3dhcZDWTyasGZcylTikT1IAfdkfLCOzljHjw60qS3ZSMOSBWhKmsEfWx3yYPSw/m4WxnqKrLh/KS39awBfiCVdwMOB7y0kjCm/95gmCIQgbZyDggTsQd3TEffJoCHsA7lnNjkK98GnmUMY0YJy18WoKy8yGS0RvuRTXa/2zsLBH10yazRQD+MULn+2SBGnQ7cqFvdo+f6JZPIPmDYfIEjMbfAABWE6cGDPRbnn85UzEG8mASDvacJEf06MU53Lr56tkAzoz1Zka5hfwuiH8Y+RSeNvRi2Z+WORrumnXokTTr3n30GTT4oxxjX0KJauEdCWeOkJfjLF1XirULembAqX8cFL8yKYY4fTV+fEjJdKJueitTgcVmhvgdSEe18xMI4q5RDgpIp0dTYginHqclvur2DbvW2EgtEKP1QOMgArjfVJD9kDvdVXAzufyXewFpQ8o+oIJgiSCwh0IggL+w2UEqLlWF14+0+vrwVKLSHK0dyAlDS/li46Yds3Wdm6IE2WkcRsCw+eWkauTbyknXJcxZO3C1GshJSfSmche+Fhy7xZUUX5C46y2Kc7m2z3BzL2/Hi4NUAdx3zVrZ9OKr6OmD1JUfyfn+f1NNY97kgqAqpxkIjPKrOO6kO+tjZRq/OJL14/DIGqzd3MVuMyzRJYzRSDGdZZ3jL3XzRbRD1k7o95NpU+jgksSZHNnYBMv46KXVybgmQ+jURqezpnV7PfV10HrbtdKkCu93hdtSMNUZgqKolrm0TbEriahA5OgUVD39svSOzNOEs6xR24MBRX7BJS6ea9fjOKeO3z2/viDdGez5XEmilQFP1kEgB5MGYcXOxaK8UDDM4HbNZ1OWVG6znaGhB5xj9+DaezIzjMUgwIwYJKoZIhvcNAQkUMRYeFABzAGUAbABmAHMAaQBnAG4AZQBkMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDEzNjQzMjk2NzI1MTkwggRjBgkqhkiG9w0BBwagggRUMIIEUAIBADCCBEkGCSqGSIb3DQEHATAoBgoqhkiG9w0BDAEGMBoEFBw3dieccy4OUzIZhcGCvVfpOaHuAgIEAICCBBD0h3nhKSuqHdPTOvYiZJ4pFyBil7Wy7tLJnA0xzDYeqG1U0m+ZZ4QCD2Km5V7KbwZwIwbadRRQ5Xl4Io3ZEW5cs46pa05Vs/RRwdXHkYDcaeVqgz3ddFaI2RyEqrwqPPeBs0C5e8LcWRMHXPVLjWs//WZV5od2t36DSqpCRf8oe11w+Am5POYznfS5em2pebTg5+g3RWvVmort5clNZrHY4yxr1RY1GoTKKTnDTvmJjVHsHm8Q3ksJdPsdjM8oNSL46/kmNB+W2OODq0yTc8vKDKy5pHFjHt9TVJeoUqU/vPeUmqerWVP8qETNFaRlH81MzI5w/gUSZkvuL6V25sCj5jwvXWinmNskF+WYjmFj3iMqO5YnvwydAU3mTklDwXOYe/FjD6N0Ybay2gk+xe/DUJ3G7Cf9cKJiYtXvpz+MQ+YUNlSKX/vV9g+QlsIRI+2Ck1b08MUYNt1sNLlnReKTbfaB/vUPiNZWbXGv6FNthBjj53e+8lm7fTGcfZ5T1BZ5httGmXDm7pG7OfXRyFv1/3LMX5kWOWS+QXyalPZ6LnvVF5IcJKLmydMhy4Vv1flDOR3e5HCReLt3dXYtp3teVcS71ZDaBQRpf31tk/e2kaimAksKfJaGoCKb8VQgqUfzpjnAg2L1M1hdylDOvduqcbWCEqve3ZngoQW8wrfG3E3EAYpSqtHgezwteYT3ZTzCegbVLAMVQhO4/rs6Zg2SLNod5v3yNHVWIADjB0Mjoo7B8jpNTN+5mpUwV2nb5As/FP+g9MsBmfYKVoH1vKvdr2VnuRFGb7h2en+fCGQwEf8oq2SGGyf+zh54/903hh80y/5VOddPWpnf4/aADzl+wlONg9YjeHoqCVKtktwoVmPJqCCE/mH5TbJJShUusrCvmg024V6+GcWXexwXQf/JNd6uhRfvYH1kMZYHy/INriixBqrW31r9gXiyRjzT4NL3TPKa4NJQkmTd++Vi6ubjUhbZ/ujR+OwFtjHI3lhckbQAgcyMchuWlDfvP+QYEISpgbT6ZdA0NMfO80w8tJllUMG6cvU3e22LZhdcG+tZYO6+j6LtVzaoM2JJX5AAabdNQy0qm9YnIOqPNcAtjz4adpEvuj8SReU6XaMPIrBLJ96aPDeL9SzJLULzVdyDlWjD+PaRpSrSFtkRH6XGloaqZY888cA0YkWU0hYf+Of+CAV4g2Kol3X+h4SVbkksOG3R+0J8gPztxwsesm1KreHhyHVY1sQQN72UUKaOEOD8KvmodHBY0L+LA1AByFkz22wgjgnb3MJSfJCaQ6okiM2j7VBiyr6DGZOZ4jb5YN2Bzuznd4m8HYrs/lH/i5giMoqGMqXVStklusZubsq7+Y4e9nHPqwT4nd6LzgLakBlTIjA9MCEwCQYFKw4DAhoFAAQUOY+g2Skx27pfzks8mBcEsxS3B0gEFCjn5oEmRg45iCohVHk1aWPRTMC5AgIEAA==";
}
