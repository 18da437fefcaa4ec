package com.zalrenex.maas360.android.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.telephony.TelephonyManager;

import com.zalrenex.maas360.util.Maas360Logger;

/**
 * Abstract partial implementation of BroadcastReceiver for network states
 * changes. Clients should implement
 * {@link #onConnectivityChange()} to get notified of connectivity changes
 * and override / use {@link #getCurrentNetworkType(Context)} to get network
 * type of the current network connected.
 * 
 */
public abstract class AbstractNetworkChangeReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = AbstractNetworkChangeReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Maas360Logger
				.d(LOG_TAG,
						"Received broadcast message:"
								+ (intent.getAction() == null ? "No Action"
										: intent.getAction()));

		// Any broadcast other than the connectivity action is logged above and then ignored, so
		// subclasses are notified only of connectivity changes.
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}

		onConnectivityChange();
	}

	/**
	 * Method to be implemented by clients to get notified when connectivity
	 * state changes.
	 */
	protected abstract void onConnectivityChange();

	/**
	 * Utility method to get {@link NetworkType} of the current
	 * {@link NetworkInfo} through {@link ConnectivityManager}.
	 */
	public static NetworkType getCurrentNetworkType(Context context) {
		// Assumes both system services are present; a null manager would throw here or when
		// roaming is checked.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo ethernetNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

		// The checks run in priority order: Wi-Fi wins over mobile, and mobile wins over Ethernet,
		// even when several are connected at once.
		if (wifiNetwork != null && wifiNetwork.isAvailable()
				&& wifiNetwork.getDetailedState() == DetailedState.CONNECTED) {
			Maas360Logger.d(LOG_TAG, "Current network type: ",
					wifiNetwork.toString());
			return NetworkType.WIFI;
		}

		if (mobileNetwork != null && mobileNetwork.isAvailable()
				&& mobileNetwork.getDetailedState() == DetailedState.CONNECTED) {
			Maas360Logger.d(LOG_TAG, "Current network type: ", mobileNetwork.toString());
			// Roaming is asked of the telephony manager only once mobile is known to be the
			// connected network.
			return telephonyMgr.isNetworkRoaming() ? NetworkType.MOBILE_ROAMING
					: NetworkType.MOBILE;
		}

		if (ethernetNetwork != null && ethernetNetwork.isAvailable()
				&& ethernetNetwork.getDetailedState() == DetailedState.CONNECTED) {
			Maas360Logger.d(LOG_TAG, "Current network type: ", ethernetNetwork.toString());
			return NetworkType.ETHERNET;
		}
		
		// A connected network that matches none of the known types is reported as OTHER, not NONE.
		if(activeNetwork != null && activeNetwork.isConnected()) {
			Maas360Logger.d(LOG_TAG, "Current network type: ", activeNetwork.toString());
			return NetworkType.OTHER;
		}

		return NetworkType.NONE;
	}
}
