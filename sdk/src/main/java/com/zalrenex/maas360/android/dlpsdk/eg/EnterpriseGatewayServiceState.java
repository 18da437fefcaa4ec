/*
 * Lists the connection states an enterprise gateway service can report: idle, connecting,
 * connected, cancelled, and several failures or timeouts.
 */
package com.zalrenex.maas360.android.dlpsdk.eg;

public enum EnterpriseGatewayServiceState {
	STATE_DISCONNECTED,
	STATE_CONNECTING,
	STATE_CONNECTED,
	STATE_FAILED_AUTH,
	STATE_FAILED_BLOCKED,
	STATE_FAILED_NO_CONNECTION,
	STATE_REQUEST_TIMED_OUT,
	STATE_CANCELLED,
	STATE_FAILED_TIMESTAMP,
	STATE_FAILED_CERT_DOWNLOAD,
	STATE_FAILED_CERT_AUTH
}
