/*
 * Holds the document-app settings. There are no setters, so fields are set only by the full
 * constructor or by readFromString, and read through plain getters. writeToString packs every
 * field into a Java object stream in a fixed order, and readFromString unpacks that same order,
 * gated by the sender's IPC library version, so the two methods must change together. The one
 * object-typed field, the branded title, is read through a stream that refuses any class
 * descriptor other than String.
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

public class MaaS360DocsAppConfig implements IMaaS360Parcelable {
	
	/**
	 * Tag handed to the logger when writeToString fails.
	 */
	private static final String loggerName = MaaS360DocsAppConfig.class.getSimpleName();

	private boolean mCorpDocsEnabled;

	private boolean mWFSEnabled;

	private boolean mSharePointEnabled;

	private boolean mUserSyncEnabled;

	private boolean mPublicCloudEnabled;

	private boolean mIBMConnectionsEnabled;

	private boolean mCMISEnabled;

	/**
	 * Kept as a raw int with no range check here; it is written and read back as a four-byte int.
	 */
	private int mDocURLSharingRestrictionOrdinal;
	
	private boolean mNotificationsAllowed;

	/**
	 * May be null; writeObject and readObject carry a null reference through unchanged.
	 */
	private String mBrandedDocsTitle;

	private boolean mBrandedDocsIconAvailable;
	
	private boolean mWidgetsAllowed;
	
	private boolean mMaaS360GatewayForWFSEnabled;
	
	private boolean mMaaS360GatewayForISPEnabled;
	
	private boolean mMaaS360GatewayForCMISEnabled;
	
	private boolean mMaaS360GatewayForIBMConnEnabled;

	/**
	 * Gives every flag false, the ordinal 0 and a null title; readFromString is expected to fill
	 * it from a payload.
	 */
	public MaaS360DocsAppConfig() {
	}

	/**
	 * Parameter order differs from the stream order (widgetsAllowed comes before
	 * brandedDocsIconAvailable here, and the title sits between other flags on the wire), so match
	 * arguments by name, not position.
	 */
	public MaaS360DocsAppConfig(boolean corpDocsEnabled, boolean wFSEnabled, boolean sharePointEnabled, boolean userSyncEnabled,
			boolean publicCloudEnabled, boolean iBMConnectionsEnabled, boolean cMISEnabled, int docURLSharingRestrictionOrdinal,
			boolean notificationsAllowed, String brandedDocsTitle, boolean widgetsAllowed, boolean brandedDocsIconAvailable,
			boolean maaS360GatewayForWFSEnabled, boolean maaS360GatewayForISPEnabled, boolean maaS360GatewayForCMISEnabled,
			boolean maaS360GatewayForIBMConnEnabled) {
		mCorpDocsEnabled = corpDocsEnabled;
		mWFSEnabled = wFSEnabled;
		mSharePointEnabled = sharePointEnabled;
		mUserSyncEnabled = userSyncEnabled;
		mPublicCloudEnabled = publicCloudEnabled;
		mIBMConnectionsEnabled = iBMConnectionsEnabled;
		mCMISEnabled = cMISEnabled;
		mDocURLSharingRestrictionOrdinal = docURLSharingRestrictionOrdinal;
		mNotificationsAllowed = notificationsAllowed;
		mBrandedDocsTitle = brandedDocsTitle;
		mWidgetsAllowed = widgetsAllowed;
		mBrandedDocsIconAvailable = brandedDocsIconAvailable;
		mMaaS360GatewayForWFSEnabled = maaS360GatewayForWFSEnabled;
		mMaaS360GatewayForISPEnabled = maaS360GatewayForISPEnabled;
		mMaaS360GatewayForCMISEnabled = maaS360GatewayForCMISEnabled;
		mMaaS360GatewayForIBMConnEnabled = maaS360GatewayForIBMConnEnabled;
	}

	public boolean isCorpDocsEnabled() {
		return mCorpDocsEnabled;
	}

	public boolean isWFSEnabled() {
		return mWFSEnabled;
	}
	
	public boolean isSharePointEnabled() {
		return mSharePointEnabled;
	}

	public boolean isUserSyncEnabled() {
		return mUserSyncEnabled;
	}
	
	public boolean isPublicCloudEnabled(){
		return mPublicCloudEnabled;
	}
	
	public boolean isIBMConnectionsEnabled() {
		return mIBMConnectionsEnabled;
	}
	
	public boolean isCMISEnabled() {
		return mCMISEnabled;
	}
	
	public boolean areWidgetsAllowed() {
		return mWidgetsAllowed;
	}

	public int getDocURLSharingRestrictionOrdinal() {
		return mDocURLSharingRestrictionOrdinal;
	}

	public boolean isNotificationAllowed() {
		return mNotificationsAllowed;
	}
	
	public String getBrandedDocsTitle() {
		return mBrandedDocsTitle;
	}

	public boolean isBrandedDocsIconAvailable() {
		return mBrandedDocsIconAvailable;
	}
	
	public boolean isMaaS360GatewayForWFSEnabled() {
		return mMaaS360GatewayForWFSEnabled;
	}

	public boolean isMaaS360GatewayForISPEnabled() {
		return mMaaS360GatewayForISPEnabled;
	}

	public boolean isMaaS360GatewayForCMISEnabled() {
		return mMaaS360GatewayForCMISEnabled;
	}

	public boolean isMaaS360GatewayForIBMConnEnabled() {
		return mMaaS360GatewayForIBMConnEnabled;
	}

	/**
	 * Serializes all sixteen fields and returns the bytes; on any exception it logs and returns
	 * null, so callers must handle a null result.
	 */
	@Override
	public byte[] writeToString() {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(bo);
			// This sequence is the wire format: readFromString reads in exactly this order, so
			// inserting or reordering one write shifts every later read.
			so.writeBoolean(mCorpDocsEnabled);
			so.writeBoolean(mWFSEnabled);
			so.writeBoolean(mSharePointEnabled);
			so.writeBoolean(mUserSyncEnabled);
			so.writeBoolean(mPublicCloudEnabled);
			so.writeBoolean(mIBMConnectionsEnabled);
			so.writeBoolean(mCMISEnabled);
			so.writeInt(mDocURLSharingRestrictionOrdinal);
			so.writeBoolean(mNotificationsAllowed);
			// The widgets flag is written before the title, unlike the field declaration order;
			// the reader mirrors this.
			so.writeBoolean(mWidgetsAllowed);
			so.writeObject(mBrandedDocsTitle);
			so.writeBoolean(mBrandedDocsIconAvailable);
			// These four flags follow the first twelve values and are read back only for senders
			// at or above the 515 version constant.
			so.writeBoolean(mMaaS360GatewayForWFSEnabled);
			so.writeBoolean(mMaaS360GatewayForISPEnabled);
			so.writeBoolean(mMaaS360GatewayForCMISEnabled);
			so.writeBoolean(mMaaS360GatewayForIBMConnEnabled);
			// Flush pushes buffered block data into bo; without it toByteArray could miss the
			// trailing booleans.
			so.flush();
			return bo.toByteArray();
		} catch (Exception e) {
			Maas360Logger.e(loggerName,e);
		}
		return null;
	}

	/**
	 * Overwrites fields from the payload. With a version below the 510 constant the first block is
	 * skipped and those fields keep their current values; below the 515 constant the four gateway
	 * flags keep theirs. A truncated or malformed payload surfaces as a thrown exception.
	 */
	@Override
	public void readFromString(byte[] payload, int sdkVersion) throws Exception {
		ByteArrayInputStream bi = new ByteArrayInputStream(payload);
		// Overrides resolveClass so any class descriptor other than String fails with
		// InvalidClassException before the class is resolved, which limits what the title read can
		// instantiate.
		ObjectInputStream si = new ObjectInputStream(bi) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
				}
				return super.resolveClass(desc);
			}
		};
		if (sdkVersion >= Utils.IPC_LIB_VERSION_510) {
			mCorpDocsEnabled = si.readBoolean();
			mWFSEnabled = si.readBoolean();
			mSharePointEnabled = si.readBoolean();
			mUserSyncEnabled = si.readBoolean();
			mPublicCloudEnabled = si.readBoolean();
			mIBMConnectionsEnabled = si.readBoolean();
			mCMISEnabled = si.readBoolean();
			mDocURLSharingRestrictionOrdinal = si.readInt();
			mNotificationsAllowed = si.readBoolean();
			mWidgetsAllowed = si.readBoolean();
			mBrandedDocsTitle = (String) si.readObject();
			mBrandedDocsIconAvailable = si.readBoolean();
		}
		// Continues from where the first block stopped, because these flags are written after the
		// first twelve values.
		if (sdkVersion >= Utils.IPC_LIB_VERSION_515) {
			mMaaS360GatewayForWFSEnabled = si.readBoolean();
			mMaaS360GatewayForISPEnabled = si.readBoolean();
			mMaaS360GatewayForCMISEnabled = si.readBoolean();
			mMaaS360GatewayForIBMConnEnabled = si.readBoolean();
		}
	}

}
