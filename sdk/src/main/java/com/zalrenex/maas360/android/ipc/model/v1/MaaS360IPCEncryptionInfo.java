/*
 * Carries an encoded encryption key and an encoded IV, both as strings, across processes as a byte
 * array made with Java object serialization. writeToString writes the key and then the IV, and
 * readFromString reads them back in that order.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaaS360IPCEncryptionInfo implements IMaaS360Parcelable {

	private static final String LOG_TAG = MaaS360IPCEncryptionInfo.class.getSimpleName();
	
	private String			mEncodedEncKey;
	private String			mEncodedIv;
	
	public MaaS360IPCEncryptionInfo() {
		
	}
	
	public MaaS360IPCEncryptionInfo(String encodedEncKey, String encodedIv) {
		this.mEncodedEncKey = encodedEncKey;
		this.mEncodedIv = encodedIv;
	}
	
	@Override
	public byte[] writeToString() {
		// Any exception is logged and becomes a null return, so callers must check for null.
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(bo);
			so.writeObject(this.mEncodedEncKey);
			so.writeObject(this.mEncodedIv);
			so.flush();
			return bo.toByteArray();
		} catch(Exception e) {
			Maas360Logger.e(LOG_TAG, e);
		}
		return null;
	}
	
	@Override
	public void readFromString(byte[] payload, int sdkVersion) throws Exception {
		ByteArrayInputStream bi = new ByteArrayInputStream(payload);
		ObjectInputStream si = new ObjectInputStream(bi);

		// Both strings are read only when sdkVersion reaches IPC_LIB_VERSION_525. Otherwise they
		// keep their current values, which are null on a new instance.
		if (sdkVersion >= Utils.IPC_LIB_VERSION_525) {
			this.mEncodedEncKey = (String)si.readObject();
			this.mEncodedIv = (String) si.readObject();
		}
	}

	public String getEncodedEncKey() {
		return mEncodedEncKey;
	}
	
	public String getEncodedIv() {
		return mEncodedIv;
	}
}
