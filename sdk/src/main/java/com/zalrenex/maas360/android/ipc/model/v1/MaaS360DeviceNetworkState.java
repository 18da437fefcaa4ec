package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Contains information about the device network state.
 * <p>
 * This is a container class containing device network state informations.
 * </p>
 */
public class MaaS360DeviceNetworkState implements IMaaS360Parcelable{
	
	private static final String LOG_TAG = MaaS360DeviceNetworkState.class.getSimpleName();
	
	/**
	 * Identifies if the device is in corporate network or not.
	 */
	private boolean mIsInCorpNetwork;
	
	/**
	 * The current country code received from the network.
	 */
	private String mCurrentCountryCode;

	/** Default Constructor */
	public MaaS360DeviceNetworkState() {

	}
	
	/**
	 * Parametrized Constructor. Constructs the IPC model with the parameters
	 * provided.
	 * 
	 * @param isInCorpNetwork - Identifies if the device is in corporate network or not.
	 * @param currentCountryCode - The current country code received from the network.
	 */
	public MaaS360DeviceNetworkState(boolean isInCorpNetwork, String currentCountryCode){
	
		mIsInCorpNetwork = isInCorpNetwork;
		mCurrentCountryCode = currentCountryCode;
	}
	
	
	public boolean isInCorpNetwork() {
		return mIsInCorpNetwork;
	}

	public String getCurrentCountryCode() {
		return mCurrentCountryCode;
	}
	
	public void setIsInCorpNetwork(boolean isInCorpNetwork) {
		 mIsInCorpNetwork = isInCorpNetwork;
	}
	
	public void setCurrentCountryCode(String currentCountryCode) {
		 mCurrentCountryCode = currentCountryCode;
	}
	
	/**
	 * Writes the flag and then the country code. A null country code is written as a null
	 * reference. Failures return null.
	 */
	@Override
	public byte[] writeToString() {
		ByteArrayOutputStream bo = null;
		ObjectOutputStream so = null;
		try {
			bo = new ByteArrayOutputStream();
			so = new ObjectOutputStream(bo);
			so.writeBoolean(mIsInCorpNetwork);
			so.writeObject(mCurrentCountryCode);
			so.flush();
			return bo.toByteArray();
		} catch (Exception e) {
			Maas360Logger.e(LOG_TAG, e);
		}
		return null;
	}

	private static ObjectInputStream newPayloadInputStream(ByteArrayInputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in payload");
			}
		};
	}

	/**
	 * Fields exist only from version 515 onward; older payloads leave the current values
	 * unchanged.
	 */
	@Override
	public void readFromString(byte[] payload, int version) throws Exception {

		// Object to object stream.
		ByteArrayInputStream bi = null;
		ObjectInputStream si = null;
		bi = new ByteArrayInputStream(payload);
		si = newPayloadInputStream(bi);
		if (version >= Utils.IPC_LIB_VERSION_515) {
			mIsInCorpNetwork = si.readBoolean();
			mCurrentCountryCode = (String) si.readObject();
		}
	}
	
}
