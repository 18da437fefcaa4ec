/*
 * Registers credentials and tracks a connection state for each policy id, notifying the listeners
 * that have been added. It also applies a proxy to an HttpClient or a single HttpGet request for a
 * given policy.
 */
package com.zalrenex.maas360.android.rover.services;

import android.app.Application;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

public interface RoverService {
	
	void setApplication(Application application);
	
	void register(RoverCredentials credentials);
	
	void addRoverStateListener(RoverListener listener);
	
	void removeRoverStateListener(RoverListener listener);
	
	RoverListener.RoverState getRoverState(String policyId);
	
	void setupHttpClientProxy(HttpClient httpclient, String policyId);

	void setupHttpGetRequestProxy(HttpGet httpget, String policyId);

	void refreshPolicy(RoverCredentials credentials, String baseUrl);

	void setRoverState(String policyId, RoverListener.RoverState state);

    void initialize();

    long getCredExpiryTimePeriod(String policyId);
	
}
