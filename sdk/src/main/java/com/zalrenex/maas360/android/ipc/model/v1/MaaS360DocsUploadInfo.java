/*
 * Bundles the document usage XML, the enabled-services and root-share models, and a force-upload
 * flag for IPC. It embeds the nested objects with writeObject, so they travel in their default
 * Serializable form, not through their own writeToString. readFromString restores them through a
 * stream whose resolveClass admits only names accepted by isExpectedClass.
 */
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

public class MaaS360DocsUploadInfo implements IMaaS360Parcelable {

	private static final String LOG_TAG = MaaS360DocsUploadInfo.class
			.getSimpleName();
	private String mDocumentUsageXML;

	private MaaS360DocsEnabledServices mEnabledServices;

	private MaaS360DocsRootShareConfig mRootShareConfig;

	private boolean mShouldDoForceUpload;

	public MaaS360DocsUploadInfo() {
	}

	public MaaS360DocsUploadInfo(String xmlString,
			MaaS360DocsRootShareConfig rootShareConfig,
			MaaS360DocsEnabledServices enabledServices,
			boolean shouldDoForceUpload) {

		mDocumentUsageXML = xmlString;
		mRootShareConfig = rootShareConfig;
		mEnabledServices = enabledServices;
		mShouldDoForceUpload = shouldDoForceUpload;
	}

	public String getDocumentUsageXML() {
		return mDocumentUsageXML;
	}

	public MaaS360DocsEnabledServices getEnabledServices() {
		return mEnabledServices;
	}

	public MaaS360DocsRootShareConfig getDocsRootShareConfig() {
		return mRootShareConfig;
	}

	public boolean shouldDoForceUpload() {
		return mShouldDoForceUpload;
	}

	/**
	 * Returns null after logging when any value, including a nested object, fails to serialize.
	 */
	@Override
	public byte[] writeToString() {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(bo);
			so.writeObject(mDocumentUsageXML);
			so.writeObject(mEnabledServices);
			so.writeObject(mRootShareConfig);
			so.writeBoolean(mShouldDoForceUpload);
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
		ObjectInputStream si = new ObjectInputStream(bi) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isExpectedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"Unexpected class in payload");
				}
				return super.resolveClass(desc);
			}
		};
		// Reads in write order; below the 510 constant the fields keep their values.
		if (sdkVersion >= Utils.IPC_LIB_VERSION_510) {
			mDocumentUsageXML = (String) si.readObject();
			mEnabledServices = (MaaS360DocsEnabledServices) si
					.readObject();
			mRootShareConfig = (MaaS360DocsRootShareConfig) si
					.readObject();
			mShouldDoForceUpload = si.readBoolean();
		}
	}

	/**
	 * Accepts the two nested model classes and any class whose package is exactly java.lang or
	 * java.util, such as ArrayList or HashMap. Example: java.util.HashMap gives the package
	 * java.util and passes, while java.util.concurrent.ConcurrentHashMap gives
	 * java.util.concurrent and is rejected.
	 */
	private static boolean isExpectedClass(String name) {
		if (MaaS360DocsEnabledServices.class.getName().equals(name)
				|| MaaS360DocsRootShareConfig.class.getName().equals(name)) {
			return true;
		}
		// A name with no dot maps to the empty package and is rejected.
		int dot = name.lastIndexOf('.');
		String pkg = dot < 0 ? "" : name.substring(0, dot);
		return "java.lang".equals(pkg) || "java.util".equals(pkg);
	}
}
