/*
 * Carries a gateway GUID and two flags, one to clear cached credentials and one to skip a prompt,
 * across processes as a byte array built with Java object serialization. writeToString always
 * writes all three values in order. readFromString reads the GUID and then each flag, taking each
 * one only when sdkVersion reaches that value's threshold.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaaS360GatewayGuid implements IMaaS360Parcelable {
	
	private static final String loggerName = MaaS360GatewayGuid.class.getSimpleName();
	
	private String		mGatewayGuid;
	private boolean		mClearCachedCredentials;
	private boolean		mSkipPrompt;

	/**
	 * Leaves the GUID null and both flags false. The shorter constructors likewise leave any flag
	 * they do not take at false.
	 */
	public MaaS360GatewayGuid() {
		
	}
	public MaaS360GatewayGuid(String gatewayGuid) {
		mGatewayGuid = gatewayGuid;
	}
	
	public MaaS360GatewayGuid(String gatewayGuid, boolean clearCachedCredentials) {
		mGatewayGuid = gatewayGuid;
		mClearCachedCredentials = clearCachedCredentials;		
	}
	
	public MaaS360GatewayGuid(String gatewayGuid, boolean clearCachedCredentials, boolean skipPrompt) {
		mGatewayGuid = gatewayGuid;
		mClearCachedCredentials = clearCachedCredentials;
		mSkipPrompt = skipPrompt;
	}
	
	public String getGatewayGuid() {
		return mGatewayGuid;
	}
	
	public boolean shouldClearCachedCredentials() {
		return mClearCachedCredentials;
	}
	
	public boolean shouldSkipPrompt() {
		return mSkipPrompt;
	}

	@Override
	public byte[] writeToString() {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(bo);
			// A null GUID is written as a null reference and reads back as null.
			so.writeObject(mGatewayGuid);
			so.writeBoolean(mClearCachedCredentials);
			so.writeBoolean(mSkipPrompt);
			so.flush();
			return bo.toByteArray();
		} catch (Exception e) {
			Maas360Logger.e(loggerName, e);
			return null;
		}	
	}

	@Override
	public void readFromString(byte[] payload, int sdkVersion) throws Exception {
		ByteArrayInputStream bi = new ByteArrayInputStream(payload);
		ObjectInputStream si = new ObjectInputStream(bi);

		// A value missing from an older payload keeps its current state. With sdkVersion below
		// IPC_LIB_VERSION_515, nothing is read at all.
		if (sdkVersion >= Utils.IPC_LIB_VERSION_515) {
			mGatewayGuid = (String) si.readObject();
		}
		
		if (sdkVersion >= Utils.IPC_LIB_VERSION_521) {
			mClearCachedCredentials = si.readBoolean();
		}

		if (sdkVersion >= Utils.IPC_LIB_VERSION_575) {
			mSkipPrompt = si.readBoolean();
		}
	}

}
