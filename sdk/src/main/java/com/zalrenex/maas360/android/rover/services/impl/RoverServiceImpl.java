/*
 * Connects the app to a RoverLink gateway and keeps per-gateway connection state keyed by access
 * code. setApplication starts the local RoverLink proxy and must run first, because later toasts
 * use the stored Application. register launches a background site-info request; on success it
 * installs the gateway interface in RoverLink, marks the gateway connected, and chains a policy
 * read. The policy read stores a credential-expiry period that shouldPromptForCreds compares with
 * the last-activity time. Listeners are notified on the main looper, and proxy setup for outgoing
 * HTTP requests only happens while a gateway is connected.
 */
package com.zalrenex.maas360.android.rover.services.impl;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.conn.params.ConnRoutePNames;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

import com.zalrenex.maas360.android.rover.services.RoverCredentials;
import com.zalrenex.maas360.android.rover.services.RoverListener;
import com.zalrenex.maas360.android.rover.services.RoverListener.RoverState;
import com.zalrenex.maas360.android.rover.services.RoverService;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.roverservice.R;
import com.roverapps.roverlink.roverlink.DeviceProperties;
import com.roverapps.roverlink.roverlink.PolicyContent;
import com.roverapps.roverlink.roverlink.PolicyReader;
import com.roverapps.roverlink.roverlink.PolicyResult;
import com.roverapps.roverlink.roverlink.RLException;
import com.roverapps.roverlink.roverlink.RLHttpClient;
import com.roverapps.roverlink.roverlink.RoverLink;
import com.roverapps.roverlink.roverlink.RoverLinkGatewayInterface;
import com.roverapps.roverlink.roverlink.SiteInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoverServiceImpl extends Service implements RoverService {
	
	private static final String USER_AGENT = "Maas360Control-Rover";
	
	private static final String PROVISIONING_URL = "https://provision.gateway.example:443/";
	
	private static final String STRING_HTTP = "http";
	
	private static Application mApplication;

	/**
	 * Local proxy port shared by every instance; 0 means not chosen yet, so setApplication picks a
	 * port once per process.
	 */
	private static int mProxyPort = 0;
		
	private static final String TAG = "RoverServiceImpl";

	/**
	 * Copy-on-write list, so the main-looper notification loop can iterate while listeners are
	 * added or removed.
	 */
	private List<RoverListener> mRoverStateListeners = new CopyOnWriteArrayList<RoverListener>();
	
	private static final String ROVER_POLICY_PASSWORD_EXPIRY_KEY = "com.roverapps.stock.password_expires";
	
	/**
	 * Credential-expiry period in milliseconds per access code, filled from the gateway policy; 0
	 * means credentials never expire.
	 */
	private ConcurrentHashMap<String, Long> expiryTimeLimitMap = new ConcurrentHashMap<String, Long>();
	
	/**
	 * Wall-clock milliseconds of the last known activity with each gateway; shouldPromptForCreds
	 * measures idle time from this.
	 */
	private ConcurrentHashMap<String, Long> lastActivityTimeWithGateway = new ConcurrentHashMap<String, Long>();
	private ConcurrentHashMap<String, RoverState> gatewayState = new ConcurrentHashMap<String, RoverState>();
	private ConcurrentHashMap<String, RoverCredentials> roverCreds = new ConcurrentHashMap<String, RoverCredentials>();
	
	// Per gateway: false once a policy check reported the device as pending approval, true after a successful check.
	private ConcurrentHashMap<String, Boolean> deviceApprovalStatusMap = new ConcurrentHashMap<String, Boolean>();
	
	/**
	 * Set only after a successful site-info retrieval; register compares it with the incoming
	 * access code.
	 */
	private String lastConnectedGatewayAccessCode;
	/**
	 * One minute in milliseconds, applied to both the socket read timeout and the connect timeout
	 * of the site-info request.
	 */
	private static int ROVER_CONNECTION_TIMEOUT = 1 * 60 * 1000;
	
	private static final String DEVICE_APPROVAL_ERROR_CODE = "pending_approval";

	private RoverServiceImpl() {
	}

	/**
	 * Eagerly built single instance; callers reach the shared state through getInstance rather
	 * than the constructor.
	 */
	private static RoverServiceImpl roverServiceImpl = new RoverServiceImpl();

	public static RoverServiceImpl getInstance() {
		return roverServiceImpl;
	}

	/**
	 * Restarts the idle timer that shouldPromptForCreds checks against the policy expiry.
	 */
	public void updateLastActivityTime(String accessCode, long time) {
		lastActivityTimeWithGateway.put(accessCode, time);
	}

	/**
	 * Dropping both the timestamp and the expiry makes shouldPromptForCreds return true for this
	 * gateway. The state is written directly, so listeners are not notified.
	 */
	public void onGatewayAuthFailure(String accessCode) {
		lastActivityTimeWithGateway.remove(accessCode);
		expiryTimeLimitMap.remove(accessCode);
		gatewayState.put(accessCode, RoverState.STATE_FAILED_AUTH);
	}
		
	/**
	 * Prompts when nothing is recorded or when idle time exceeds the expiry. Example: expiry
	 * 1,800,000 ms and last activity 2,000,000 ms ago gives true. If the policy lacked the expiry
	 * key, the stored -60,000 makes any elapsed time exceed it, so the result is true.
	 */
	public boolean shouldPromptForCreds(String accessCode) {
		
		if (lastActivityTimeWithGateway.get(accessCode) == null
				|| expiryTimeLimitMap.get(accessCode) == null) {
				return true;
		}

		long lastActivityTime = lastActivityTimeWithGateway.get(accessCode);
					
		long expiryTime = expiryTimeLimitMap.get(accessCode);						
		
		// Zero expiry disables the idle check, so stored credentials stay usable indefinitely.
		if (expiryTime == 0) {
			return false;
		}
		
		if (System.currentTimeMillis() - lastActivityTime > expiryTime) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void setApplication(Application application) {
		mApplication = application;
		// An app-reset broadcast clears the per-gateway maps through initialize.
		LocalBroadcastManager.getInstance(mApplication).registerReceiver(
				appResetReceiver, new IntentFilter("com.zalrenex.maas360.android.appReset"));
		
		DeviceProperties.createInstance(mApplication);
		
		// Binding a ServerSocket to port 0 lets the system choose a free port. The socket is
		// closed right away so RoverLink can bind that port itself.
		if (mProxyPort == 0) {
			try {
				ServerSocket s = new ServerSocket(0);
				mProxyPort = s.getLocalPort();
				s.close();
			} catch (IOException e) {
				Maas360Logger.e(TAG, "Failed to get free port on the system. Got exception " + e);
				mProxyPort = 8003;
				Maas360Logger.e(TAG, "Defaulting to 8003");
			}
		}
				
		RoverLink.startRoverLink(USER_AGENT, mProxyPort, PROVISIONING_URL);

		// A no-argument Handler is tied to the calling thread's looper. RoverLink failures are
		// therefore logged and toasted on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Maas360Logger.e(TAG, "Unknown RoverLink message " + msg.toString());
					Toast.makeText(mApplication, R.string.rover_unknown_error, Toast.LENGTH_LONG).show();
				} else if (msg.what == 2) {
					// For msg.what 2 the object is cast to Error, and out-of-memory errors get
					// their own message. For msg.what 1 it is cast to RuntimeException.
					Error ex = (Error)msg.obj;
					if (ex instanceof OutOfMemoryError) {
						Maas360Logger.e(TAG, "DETECTED OUT OF MEMORY ERROR: " + msg.toString(), ex);
						Toast.makeText(mApplication, R.string.out_of_memory, Toast.LENGTH_LONG).show();
					} else {
						Maas360Logger.e(TAG, "RoverLink error " + msg.toString(), ex);
						Toast.makeText(mApplication, R.string.link_error, Toast.LENGTH_LONG).show();
					}
				} else if (msg.what == 1) {
					RuntimeException ex = (RuntimeException)msg.obj;
					Maas360Logger.e(TAG, "RoverLink exception " + msg.toString(), ex);
					Toast.makeText(mApplication, R.string.rover_unknown_error, Toast.LENGTH_LONG).show();
				} else {
					Maas360Logger.e(TAG, "Unrecognized RoverLink message " + msg.toString());
					Toast.makeText(mApplication, R.string.rover_unknown_error, Toast.LENGTH_LONG).show();
				}
			}
		};

		RoverLink.getInstance().setClientHandler(handler);
	}

	@Override
	public void register(RoverCredentials credentials) {
		
		// When another gateway was last connected, or the stored credentials have expired, the
		// state is reset to disconnected so that a stale connecting state cannot block the new
		// attempt.
		if(this.getLastConnectedGatewayAccessCode() != null &&
				(!this.getLastConnectedGatewayAccessCode().equals(credentials.getAccessCode()) || 
						shouldPromptForCreds(credentials.getAccessCode()))) {
			setRoverState(credentials.getAccessCode(), RoverState.STATE_DISCONNECTED);
		}
		
		// Prevents a second site-info task while one is already running for this access code.
		if (getRoverState(credentials.getAccessCode()) == RoverState.STATE_CONNECTING) {
			return;
		}
		
		// Incomplete credentials start nothing, and the state stays as it was.
		if (credentials.isComplete()) {
			updateRoverListeners(credentials.getAccessCode(), RoverState.STATE_CONNECTING);
			
			MaaSRoverSiteInfoRetrieval reader = new MaaSRoverSiteInfoRetrieval();
			// The order access code, username, password, base URL matches how
			// MaaSRoverSiteInfoRetrieval reads params[0] to params[3].
			String[] params = 
				{credentials.getAccessCode(), credentials.getFullUsername(), credentials.getPassword(),
						credentials.getBaseUrl()};
			reader.execute(params);
		}
	}
	
	@Override
	public void addRoverStateListener(RoverListener changeListener) {
		synchronized(mRoverStateListeners) {
			mRoverStateListeners.add(changeListener);
		}
	}

	@Override
	public void removeRoverStateListener(RoverListener changeListener) {
		synchronized (mRoverStateListeners) {
			mRoverStateListeners.remove(changeListener);
		}
	}
	
	/*
	 * Returns the last known state of the given gateway.
	 */
	@Override
	public RoverState getRoverState(String accessCode) {
		
		// An access code that was never seen reports disconnected.
		if(!gatewayState.isEmpty()) {
			RoverState state = gatewayState.get(accessCode);
			if(state != null) {
				return state;
			}
		}
		
		return RoverState.STATE_DISCONNECTED; // by default marking state to disconnected
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Records the new state, shows a matching toast, then posts the listener callbacks to the main
	 * looper so listeners always run on the UI thread. Because mApplication is needed here,
	 * setApplication must have been called.
	 */
	void updateRoverListeners(final String accessCode, final RoverState newState) {
		
		gatewayState.put(accessCode, newState);
		
		Maas360Logger.i(TAG, "New Rover state for gateway : " + accessCode + "is :" + newState);
		String toastMessage = null;
		switch(newState) {
		case STATE_DISCONNECTED:
			toastMessage = mApplication.getString(R.string.Corporate_Proxy_Toast_Not_Connected);
			break;
		case STATE_CONNECTING:
			toastMessage = mApplication.getString(R.string.Corporate_Proxy_Toast_Connecting);
			break;
		case STATE_CONNECTED:
			toastMessage = mApplication.getString(R.string.Corporate_Proxy_Toast_Connected);
			break;
		case STATE_FAILED_AUTH:
			toastMessage = mApplication.getString(R.string.Corporate_Proxy_Toast_Auth_Failed);
			break;
		case STATE_FAILED_BLOCKED:
			toastMessage = mApplication.getString(R.string.Corporate_Proxy_Toast_Blocked);
			break;
		case STATE_FAILED_NO_CONNECTION:
			toastMessage = mApplication.getString(R.string.Corporate_Proxy_Toast_Connection_Failed);
			break;
		case STATE_REQUEST_TIMED_OUT:
			toastMessage = mApplication.getString(R.string.Corporate_Proxy_Toast_Connection_Failed);
			break;
		}
		
		if (toastMessage != null) {
			Toast.makeText(mApplication, toastMessage, Toast.LENGTH_SHORT).show();
		}

		Handler handler = new Handler(mApplication.getMainLooper());
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized(mRoverStateListeners) {
					for (RoverListener listener : mRoverStateListeners) {
						listener.onRoverStateChanged(accessCode, newState);
					}
				}		
			}
		});
	}

	@Override
	public void setupHttpClientProxy(HttpClient client, String accessCode) {
		// Routes the client through the local RoverLink proxy only when this gateway's state is
		// connected; an unknown code gives null and leaves the client unchanged.
		if (gatewayState.get(accessCode) == RoverState.STATE_CONNECTED) {
			HttpHost proxy = new HttpHost(RoverLink.getProxyServer(), RoverLink.getProxyPort());
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			Maas360Logger.d(TAG, "Not setting proxy since rover is not connected");
		}
	}
	
	@Override
	public void setupHttpGetRequestProxy(HttpGet request, String accessCode) {
		if (gatewayState.get(accessCode) == RoverState.STATE_CONNECTED) {
			// Same check as setupHttpClientProxy, but the proxy is set on the single request and
			// names the http scheme explicitly.
			HttpHost proxy = new HttpHost(RoverLink.getProxyServer(), RoverLink.getProxyPort(), "http");
			request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			Maas360Logger.d(TAG, "Not setting proxy since rover is not connected");
		}
	}

	@Override
	public void refreshPolicy(RoverCredentials cachedRoverCreds, String baseUrl) {
		// Policies are only re-read for a gateway that is currently connected.
		if (cachedRoverCreds == null || gatewayState.get(cachedRoverCreds.getAccessCode()) != RoverState.STATE_CONNECTED) {
			return;
		}
		
		MaaS360GatewayPolicyReader check = new MaaS360GatewayPolicyReader();
		
		// The access code goes last because MaaS360GatewayPolicyReader takes it from params[3];
		// the whole array is still handed to PolicyReader.
		String[] params = 
			{baseUrl, cachedRoverCreds.getFullUsername(), cachedRoverCreds.getPassword(), cachedRoverCreds.getAccessCode()};
		check.execute(params);		
	}

	/**
	 * Wraps PolicyReader so that its result can be recorded under the access code that started it.
	 */
	private class MaaS360GatewayPolicyReader extends PolicyReader {
		
		private String mAccessCode;

		@Override
		protected PolicyResult doInBackground(String... params) {
			// Captured on the background thread before the base read runs, so onPostExecute knows
			// which gateway the result belongs to.
			mAccessCode = params[3];
			return super.doInBackground(params);
		}
		
		@Override
	    protected void onPostExecute(PolicyResult result) {
			Maas360Logger.d(TAG, "Rover policy check done. Result=" + result);
			
			if (result.getError() != null) {
				// A "pending_approval" error code marks the device unapproved. Other errors are
				// only logged and leave the approval flag and expiry unchanged.
				if (result.getError().getCode().contains(DEVICE_APPROVAL_ERROR_CODE)) {
					setDeviceApprovalStatus(mAccessCode, false);
				}
				
				Maas360Logger.e(TAG, "Rover policy check failed. Error=" + result.getError());
				return;
			}
			
			PolicyContent policyContent = result.getPolicies();
			
			if (policyContent == null) {
				Maas360Logger.e(TAG, "Received null policies from Rover. Not doing anything");
				return;
			}
			
			// A successful policy read marks the device approved and applies the policy to
			// RoverLink.
			setDeviceApprovalStatus(mAccessCode, true);
			
			RoverLink.getRoverLink().setPolicy(policyContent);
			
			// Minutes are converted to milliseconds with long arithmetic. Example: 30 gives
			// 1,800,000 ms. A missing key gives -1, stored as -60,000.
			long credExpiryTimeout = policyContent.getIntPolicy(ROVER_POLICY_PASSWORD_EXPIRY_KEY, -1) * 60L * 1000;
			
			expiryTimeLimitMap.put(mAccessCode, credExpiryTimeout);
		}
	}

	/**
	 * Fetches the gateway site info off the main thread. The result, or an "error" extra, is
	 * returned in an Intent, which onPostExecute turns into a state change.
	 */
	private class MaaSRoverSiteInfoRetrieval extends AsyncTask<String, Void, Intent> {

		private String mUsername;
		private String mPassword;
		private String mAccessCode;
		private String mCachedBaseURL;
		
		@Override
		protected Intent doInBackground(String... params) {

			// The original access code is kept for state keys, while params[0] is the form used to
			// build the URL.
			mAccessCode = params[0];
			if(params[0] != null) {
				
				// Remove any '-' added to the access code for the request; results stay under the code as given
				
				params[0] = params[0].replace("-", "");
			}
			mUsername = params[1];
			mPassword = params[2];
			mCachedBaseURL = params[3];

			Maas360Logger.i(TAG, "Rover login in progress");

			String intentError = null;
			Intent resultIntent = new Intent();

			resultIntent.putExtra("gatewayLocator", mAccessCode);
			resultIntent.putExtra("username", mUsername);
			resultIntent.putExtra("password", mPassword);

			try {
				RLHttpClient client = new RLHttpClient();

				/**
				 * Authenticate the site info request with the user's gateway credentials
				 */
				
				client.setCredentials(new UsernamePasswordCredentials(mUsername, mPassword));

				HttpParams clientParams = client.getParams();

				clientParams.setIntParameter(
						HttpConnectionParams.SO_TIMEOUT,
						ROVER_CONNECTION_TIMEOUT);
				clientParams.setIntParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 
						ROVER_CONNECTION_TIMEOUT);

				HttpResponse response;
				int statusCode;

				Maas360Logger.i(TAG, "Retrieving gateway site info");		
				
				String url = "";
				
				// URL choice order: a cached base URL wins; otherwise an access code containing
				// "http" is treated as a gateway address; otherwise the code is appended to the
				// provisioning site-info path.
				if (!TextUtils.isEmpty(mCachedBaseURL)) {
					url =  mCachedBaseURL + "/siteinfo/";
				} else if (params[0].contains(STRING_HTTP)) {
					url =  params[0] + "/siteinfo/";
				} else {
					url = PROVISIONING_URL + "siteinfo/" + params[0];
				}
				
				Maas360Logger.i(TAG, "Site info URL: " + url);
				
				HttpGet request = new HttpGet(url);
				
				response = client.execute(request);
				statusCode = response.getStatusLine().getStatusCode();

				switch (statusCode) {
				case HttpStatus.SC_NOT_FOUND:
					throw new RLException("Access code was not recognized");
				case HttpStatus.SC_FORBIDDEN:
				case HttpStatus.SC_UNAUTHORIZED:
					throw new RLException("Username and/or password were not accepted");
				case HttpStatus.SC_REQUEST_TIMEOUT:
					throw new RLException("Request Timeout");
				default:

					// Any other non-2xx status is an error; a 2xx response carries the site info.

					if (statusCode < 200  ||  statusCode >= 299) {
						throw new RLException(response.getStatusLine().toString());
					}

					// Only the media type before any ";" parameters is compared, so a value such
					// as "type; charset=utf-8" still matches.
					if (response.getEntity().getContentType().getValue().split(";")[0].trim().equals(SiteInfo.classMimeType)) {
						SiteInfo siteInfo = new SiteInfo(response.getEntity().getContent());
						resultIntent.putExtra("siteInfo", siteInfo);

						// Installing the gateway interface here is required, because onPostExecute
						// reads its current URI to start the policy check.
						RoverLinkGatewayInterface roverLinkGatewayInterface = new RoverLinkGatewayInterface();
						roverLinkGatewayInterface.setSiteinfo(siteInfo);
						roverLinkGatewayInterface.setGatewayCredentials(new UsernamePasswordCredentials(mUsername, mPassword));					
						RoverLink.getInstance().setRoverLinkGatewayInterface(roverLinkGatewayInterface);
					} else {
						throw new RLException("Unexpected Content-Type " 
								+ response.getEntity().getContentType().getValue().split(";")[0].trim());
					}
				}
			} catch (RLException e) {
				// Each caught exception's toString, which begins with the class name, becomes the
				// error text that onPostExecute classifies.
				intentError = e.toString();
			} catch (IllegalStateException e) {
				intentError = e.toString();
			} catch (IOException e) {
				intentError = e.toString();
			}

			if (intentError != null) {
				resultIntent.putExtra("error", intentError);
			}
			
			return resultIntent;
		}

		@Override
		protected void onPostExecute(Intent resultIntent) {
			if (resultIntent.hasExtra("error") == true) {
				Maas360Logger.e(TAG, "Error occurred authenticating: " + resultIntent.getStringExtra("error"));	
				String resultError = resultIntent.getStringExtra("error");
				// Classification: any text containing "Timeout" (including socket timeouts) means
				// timed out. Other non-RLException errors, such as IOExceptions, mean no
				// connection. The remaining RLExceptions, such as an unrecognized access code or
				// bad credentials, mean auth failure.
				if(resultError != null && resultError.contains("Timeout")) {
					updateRoverListeners(mAccessCode, RoverState.STATE_REQUEST_TIMED_OUT);
				} else if(resultError != null && !resultError.contains("RLException")) {
					updateRoverListeners(mAccessCode, RoverState.STATE_FAILED_NO_CONNECTION);
				} else {
					updateRoverListeners(mAccessCode, RoverState.STATE_FAILED_AUTH);
				}								
			} else {
				Maas360Logger.i(TAG, "Rover authentication successful");
				// On success the gateway becomes the last connected one, and activity is stamped
				// before the policy read supplies the expiry.
				setLastConnectedGatewayAccessCode(mAccessCode);
				updateRoverListeners(mAccessCode, RoverState.STATE_CONNECTED);
				lastActivityTimeWithGateway.put(mAccessCode, System.currentTimeMillis());
				MaaS360GatewayPolicyReader check = new MaaS360GatewayPolicyReader();
				URI gatewayUri = RoverLink.getRoverLink().getRoverLinkGatewayInterface().getCurrentUri();
				// The gateway URI stands in for the base URL in the policy parameters, keeping the
				// access code at index 3.
				String[] params = 
					{gatewayUri.toString(), mUsername, mPassword, mAccessCode};
				check.execute(params);
			}
		}
	}

	/**
	 * Plain per-gateway credential cache; initialize empties it.
	 */
	public void setCredsForGateway(String accessCode,
			RoverCredentials creds) {
		roverCreds.put(accessCode, creds);
	}
	
	
	public RoverCredentials getCredsForGateway(String accessCode) {
		return roverCreds.get(accessCode);
	}


	public String getLastConnectedGatewayAccessCode() {
		return lastConnectedGatewayAccessCode;
	}

	public void setLastConnectedGatewayAccessCode(
			String lastConnectedGatewayAccessCode) {
		this.lastConnectedGatewayAccessCode = lastConnectedGatewayAccessCode;
	}
	
	@Override
	public void setRoverState(String accessCode, RoverState state) {
		gatewayState.put(accessCode, state);
	}
	
	@Override
	public void initialize() {
		
		// Swaps in empty maps for expiry, activity, state and credentials. Device-approval flags,
		// listeners and the last connected code are not touched.
		expiryTimeLimitMap = new ConcurrentHashMap<String, Long>();
		lastActivityTimeWithGateway = new ConcurrentHashMap<String, Long>();
		gatewayState = new ConcurrentHashMap<String, RoverState>();
		roverCreds = new ConcurrentHashMap<String, RoverCredentials>();
	}
	
	@Override
	public long getCredExpiryTimePeriod(String accessCode) {
		
		Long expiryValue = expiryTimeLimitMap.get(accessCode);
		
		Maas360Logger.i(TAG, "Expiry time period for the current gateway is : " + expiryValue);
		
		// An unknown gateway reports 0.
		if(expiryValue != null) {
			return expiryValue;
		} else {
			return 0;
		}
	}

	private BroadcastReceiver appResetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			RoverServiceImpl.getInstance().initialize();
		}
	};
		
	private void setDeviceApprovalStatus(String accessCode, boolean status) {
		deviceApprovalStatusMap.put(accessCode, status);
	}
	
	/**
	 * Reports approved until a policy check has recorded a pending-approval error for this
	 * gateway.
	 */
	public boolean isDeviceApproved(String accessCode){
		Boolean deviceApproved = deviceApprovalStatusMap.get(accessCode);
		if(deviceApproved!=null) {
			return deviceApproved;
		} else {
			return true;
		}
	}
}
