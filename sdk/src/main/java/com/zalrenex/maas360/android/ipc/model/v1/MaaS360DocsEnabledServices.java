/*
 * Carries ten flags saying which document sources may appear in the UI, in two transport forms.
 * writeToString and readFromString use a hand-ordered stream of booleans gated by IPC library
 * version. The Serializable form lets MaaS360DocsUploadInfo embed the object with writeObject,
 * which uses default field serialization instead. The first six flags belong to the 510 block and
 * the four Meg flags to the 515 block.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MaaS360DocsEnabledServices implements IMaaS360Parcelable,
		Serializable {

	private static final String LOG_TAG = MaaS360DocsEnabledServices.class
			.getSimpleName();
	/**
	 * Must match on both ends of default serialization; a mismatch makes readObject in
	 * MaaS360DocsUploadInfo fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -6419647349519785009L;
	private boolean mCorpDocsAvailableForUI;
	private boolean mPublicCloudDocsAvailableForUI;
	private boolean mSharepointDocsAvailableForUI;
	private boolean mWFSDocsAvailableForUI;
	private boolean mCMISDocsAvailableForUI;
	private boolean mIBMConnDocsAvailableForUI;
	private boolean mMegWfsDocsAvailableForUI;
	private boolean mMegIspDocsAvailableForUI;
	private boolean mMegCmisDocsAvailableForUI;
	private boolean mMegIbmConnDocsAvailableForUI;

	/**
	 * Leaves all flags false until readFromString or default deserialization sets them.
	 */
	public MaaS360DocsEnabledServices() {
	}

	public MaaS360DocsEnabledServices(boolean corpDocsAvailableForUI,
			boolean publicCloudDocsAvailableForUI,
			boolean sharepointDocsAvailableForUI,
			boolean wfsDocsAvailableForUI, boolean cmisDocsAvailableForUI,
			boolean ibmConnDocsAvailableForUI,
			boolean megWFSDocsAvailableForUI, boolean megIspDocsAvailableForUI,
			boolean megCmisDocsAvailableForUI,
			boolean megIbmConnDocsAvailableForUI) {

		mCorpDocsAvailableForUI = corpDocsAvailableForUI;
		mPublicCloudDocsAvailableForUI = publicCloudDocsAvailableForUI;
		mSharepointDocsAvailableForUI = sharepointDocsAvailableForUI;
		mWFSDocsAvailableForUI = wfsDocsAvailableForUI;
		mCMISDocsAvailableForUI = cmisDocsAvailableForUI;
		mIBMConnDocsAvailableForUI = ibmConnDocsAvailableForUI;
		mMegWfsDocsAvailableForUI = megWFSDocsAvailableForUI;
		mMegIspDocsAvailableForUI = megIspDocsAvailableForUI;
		mMegCmisDocsAvailableForUI = megCmisDocsAvailableForUI;
		mMegIbmConnDocsAvailableForUI = megIbmConnDocsAvailableForUI;
	}

	public boolean areCorpDocsAvailableForUI() {
		return mCorpDocsAvailableForUI;
	}

	public boolean arePublicCloudDocsAvailableForUI() {
		return mPublicCloudDocsAvailableForUI;
	}

	public boolean areSharepointDocsAvailableForUI() {
		return mSharepointDocsAvailableForUI;
	}

	public boolean areWFSDocsAvailableForUI() {
		return mWFSDocsAvailableForUI;
	}

	public boolean areCMISDocsAvailableForUI() {
		return mCMISDocsAvailableForUI;
	}

	public boolean areIBMConnDocsAvailableForUI() {
		return mIBMConnDocsAvailableForUI;
	}

	public boolean areMegWfsDocsAvailableForUI() {
		return mMegWfsDocsAvailableForUI;
	}

	public boolean areMegIspDocsAvailableForUI() {
		return mMegIspDocsAvailableForUI;
	}

	public boolean areMegCmisDocsAvailableForUI() {
		return mMegCmisDocsAvailableForUI;
	}

	public boolean areMegIbmConnDocsAvailableForUI() {
		return mMegIbmConnDocsAvailableForUI;
	}

	/**
	 * Writes the ten flags in constructor order and returns the bytes; on any exception it logs
	 * and returns null.
	 */
	@Override
	public byte[] writeToString() {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(bo);
			// This sequence is the wire format shared with readFromString; the last four writes
			// are the ones gated by the 515 version constant on the reading side.
			so.writeBoolean(mCorpDocsAvailableForUI);
			so.writeBoolean(mPublicCloudDocsAvailableForUI);
			so.writeBoolean(mSharepointDocsAvailableForUI);
			so.writeBoolean(mWFSDocsAvailableForUI);
			so.writeBoolean(mCMISDocsAvailableForUI);
			so.writeBoolean(mIBMConnDocsAvailableForUI);
			so.writeBoolean(mMegWfsDocsAvailableForUI);
			so.writeBoolean(mMegIspDocsAvailableForUI);
			so.writeBoolean(mMegCmisDocsAvailableForUI);
			so.writeBoolean(mMegIbmConnDocsAvailableForUI);
			// Flush so the block-data bytes reach bo before toByteArray copies them.
			so.flush();
			return bo.toByteArray();
		} catch (Exception e) {
             Maas360Logger.e(LOG_TAG,e);
		}
		return null;
	}

	/**
	 * Reads the flags in write order. Below the 510 constant the first six are left as they were,
	 * and below the 515 constant the four Meg flags keep their prior values.
	 */
	@Override
	public void readFromString(byte[] payload, int sdkVersion) throws Exception {
		ByteArrayInputStream bi = new ByteArrayInputStream(payload);
		// Building the stream reads its header at once, so a payload that does not start with a
		// valid stream header throws here, before any version check.
		ObjectInputStream si = new ObjectInputStream(bi);
		if (sdkVersion >= Utils.IPC_LIB_VERSION_510) {
			mCorpDocsAvailableForUI = si.readBoolean();
			mPublicCloudDocsAvailableForUI = si.readBoolean();
			mSharepointDocsAvailableForUI = si.readBoolean();
			mWFSDocsAvailableForUI = si.readBoolean();
			mCMISDocsAvailableForUI = si.readBoolean();
			mIBMConnDocsAvailableForUI = si.readBoolean();
		}
		// Continues from the stream position just after the sixth flag.
		if (sdkVersion >= Utils.IPC_LIB_VERSION_515) {
			mMegWfsDocsAvailableForUI = si.readBoolean();
			mMegIspDocsAvailableForUI = si.readBoolean();
			mMegCmisDocsAvailableForUI = si.readBoolean();
			mMegIbmConnDocsAvailableForUI = si.readBoolean();
		}
	}

}
