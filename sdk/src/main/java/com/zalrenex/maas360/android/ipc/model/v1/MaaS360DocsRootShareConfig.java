/*
 * Holds the configured and failed SP sites and root shares, and encodes them as count-prefixed
 * string sequences inside a Java object stream. writeToString emits two lists, then two maps,
 * through writeList and writeMap. readFromString decodes them in that same order through readList
 * and readMap. A null collection is written as count 0 and comes back empty, so null and empty are
 * not told apart after a round trip. Being Serializable also lets MaaS360DocsUploadInfo embed it
 * with default serialization.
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaaS360DocsRootShareConfig implements IMaaS360Parcelable,
		Serializable {

	private static final long serialVersionUID = -1814777935935440728L;
	private static final String LOG_TAG = MaaS360DocsRootShareConfig.class
			.getSimpleName();

	private List<String> mConfiguredSPSites;

	private List<String> mFailedSPSites;

	private Map<String, String> mConfiguredRootShares;

	private Map<String, String> mFailedRootShares;

	public MaaS360DocsRootShareConfig() {
	}

	public MaaS360DocsRootShareConfig(List<String> configuredSPSites,
			List<String> failedSPSites,
			Map<String, String> configuredRootShares,
			Map<String, String> failedRootShares) {
		mConfiguredSPSites = configuredSPSites;
		mFailedSPSites = failedSPSites;
		mConfiguredRootShares = configuredRootShares;
		mFailedRootShares = failedRootShares;
	}

	public List<String> getConfiguredSPSites() {
		return mConfiguredSPSites;
	}

	public List<String> getFailedSPSites() {
		return mFailedSPSites;
	}

	public Map<String, String> getConfiguredRootShares() {
		return mConfiguredRootShares;
	}

	public Map<String, String> getFailedRootShares() {
		return mFailedRootShares;
	}

	/**
	 * Returns null after logging if any write fails.
	 */
	@Override
	public byte[] writeToString() {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(bo);
			writeList(mConfiguredSPSites, so);
			writeList(mFailedSPSites, so);
			writeMap(mConfiguredRootShares, so);
			writeMap(mFailedRootShares, so);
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
		// Only String class descriptors are accepted, matching the element type of every list and
		// map here.
		ObjectInputStream si = new ObjectInputStream(bi) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"Unexpected class in payload");
				}
				return super.resolveClass(desc);
			}
		};
		// Below the 510 constant nothing is read and all four fields keep their values.
		if (sdkVersion >= Utils.IPC_LIB_VERSION_510) {
			mConfiguredSPSites = readList(si);
			mFailedSPSites = readList(si);
			mConfiguredRootShares = readMap(si);
			mFailedRootShares = readMap(si);
		}

	}

	/**
	 * Reads a count, then that many key/value pairs. A count of 0 or less yields an empty map, and
	 * a repeated key keeps the last value. Example: count 2, then "a", "x", "b", "y" gives {a=x,
	 * b=y}, with the order not kept by HashMap.
	 */
	private Map<String, String> readMap(ObjectInputStream si) throws Exception {
		Map<String, String> map = new HashMap<>();
		int size = si.readInt();
		for (int i = 0; i < size; i++) {
			map.put((String) si.readObject(), (String) si.readObject());
		}
		return map;
	}

	private void writeMap(Map<String, String> map, ObjectOutputStream so)
			throws Exception {
		// Null is encoded like an empty map, so the reader always finds a count first.
		if (map == null) {
			so.writeInt(0);
			return;
		}
		so.writeInt(map.size());
		// Each key is written just before its value, matching the pairwise reads in readMap.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			so.writeObject(entry.getKey());
			so.writeObject(entry.getValue());
		}
	}

	/**
	 * Builds a new ArrayList from a count and that many strings; a null element comes back as
	 * null.
	 */
	private List<String> readList(ObjectInputStream si) throws Exception {
		List<String> list = new ArrayList<String>();
		int size = si.readInt();
		for (int i = 0; i < size; i++) {
			list.add((String) si.readObject());
		}
		return list;
	}

	private void writeList(List<String> list, ObjectOutputStream so)
			throws Exception {
		// Example: a null list writes only 0, while ["a", "b"] writes 2, then "a", then "b".
		if (list == null) {
			so.writeInt(0);
		} else {
			so.writeInt(list.size());
			for (String value : list) {
				so.writeObject(value);
			}
		}
	}
}
