/*
 * Wraps one flag telling whether the regional gateway is enabled and carries it across IPC as a
 * single boolean in a Java object stream. It also has a setter, so the flag can change after
 * construction.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaaS360DocsRegionalGatewayStatus implements IMaaS360Parcelable {
	
	private static final String LOG_TAG = MaaS360DocsRegionalGatewayStatus.class.getSimpleName();

	private boolean mRegionalGatewayEnabled;

	public MaaS360DocsRegionalGatewayStatus() {	}

	public MaaS360DocsRegionalGatewayStatus(boolean regionalGatewayEnabled) {
		mRegionalGatewayEnabled = regionalGatewayEnabled;
	}

	public boolean isRegionalGatewayEnabled() {
		return mRegionalGatewayEnabled;
	}

	public void setRegionalGatewayEnabled(boolean regionalGatewayEnabled) {
		this.mRegionalGatewayEnabled = regionalGatewayEnabled;
	}


	/**
	 * Returns the serialized bytes, or logs and returns null if writing fails.
	 */
	@Override
	public byte[] writeToString() {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(bo);
			so.writeBoolean(mRegionalGatewayEnabled);
			so.flush();
			return bo.toByteArray();
		} catch (Exception e) {
			Maas360Logger.e(LOG_TAG,e);
		}
		return null;
	}

	@Override
	public void readFromString(byte[] payload, int sdkVersion) throws Exception {
		ByteArrayInputStream bi = new ByteArrayInputStream(payload);
		// The stream is built before the version check, so even an older sender's payload must
		// start with a valid stream header or this line throws.
		ObjectInputStream si = new ObjectInputStream(bi);
		// The flag is read only from the 515 version constant on; otherwise it keeps its current
		// value, which is false for an instance made with the no-argument constructor.
		if(sdkVersion >= Utils.IPC_LIB_VERSION_515){
			mRegionalGatewayEnabled = si.readBoolean();
		}
	}

}
