/*
 * Callback interface whose single method receives an EnterpriseGatewayServiceState value.
 */
package com.zalrenex.maas360.android.dlpsdk.eg;

public interface IEnterpriseGatewayListener {
	void onEnterpriseGatewayStateUpdated(EnterpriseGatewayServiceState state);
}
