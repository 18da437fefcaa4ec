/*
 * Holds account, server URL, device identifier and certificate-pinning values that travel between
 * processes as a byte array built with Java object serialization. writeToString writes every field
 * in one fixed order. readFromString reads the fields back in that same order, taking only the
 * groups whose threshold sdkVersion reaches. The stream carries no field names, so the sequence of
 * writes and reads must match exactly. Values are set only by the constructors or by
 * readFromString, because the class has no setters.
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
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class MaaS360FirstPartyAppContext implements IMaaS360Parcelable {

	private static final String loggerName = MaaS360FirstPartyAppContext.class.getSimpleName();

	private boolean						mIsSecureBrowserPropertyEnabled;
	private String						mLicenseKey;
	private String						mCorporateId;
	private String						mSecurityKey;
	private String						mMaaSRootId;
	private String						mOnPremURL;
	private String						mRegServerURL;
	private String						mServicesURL;
	private String						mAuthServerURL;
	private String						mUploadServerURL;
	private String						mAuthType;
	private String						mImei;
	/**
	 * The download URLs and both pinning-certificate lists are serialized as whole List objects.
	 * The concrete list class therefore has to pass the class filter in readFromString.
	 */
	private List<String> 				mDownloadServerURL;
	private boolean						mMaaSPinningEnabled;
	private List<X509Certificate>		mMaaSPinningCerts;
	private List<X509Certificate>		mProxyPinningCerts;

	private String						mAndroidId;
	private String						mRegV2ServerURL;

	/**
	 * Starts the three lists empty rather than null. The string fields stay null and both booleans
	 * stay false until readFromString fills them.
	 */
	public MaaS360FirstPartyAppContext() {
		mDownloadServerURL = new ArrayList<String>();
		mMaaSPinningCerts = new ArrayList<X509Certificate>();
		mProxyPinningCerts = new ArrayList<X509Certificate>();
	}

	/**
	 * Lists are kept by reference, not copied, so later changes by the caller show through the
	 * getters and in writeToString. A null list is stored as given and written as a null
	 * reference.
	 */
	public MaaS360FirstPartyAppContext(boolean isSBPropertyEnabled,
			String licenseKey, String corpId, String securityKey,String maasRootId, String onPremUrl,
			String regServerUrl, String authServerUrl, String uploadServerUrl,
			String servicesUrl, String authType, String imei, List<String> downloadServerUrl,
			boolean maasPinningEnabled, List<X509Certificate> maasPinningCerts,
			List<X509Certificate> proxyPinningCerts, String androidId,
			String regV2ServerURL) {

		mIsSecureBrowserPropertyEnabled = isSBPropertyEnabled;
		mLicenseKey = licenseKey;
		mCorporateId = corpId;
		mSecurityKey = securityKey;
		mMaaSRootId = maasRootId;
		mOnPremURL = onPremUrl;
		mRegServerURL = regServerUrl;
		mAuthServerURL = authServerUrl;
		mUploadServerURL = uploadServerUrl;
		mServicesURL = servicesUrl;
		mAuthType = authType;
		mImei = imei;
		mDownloadServerURL = downloadServerUrl;
		mMaaSPinningEnabled = maasPinningEnabled;
		mMaaSPinningCerts = maasPinningCerts;
		mProxyPinningCerts = proxyPinningCerts;

		mAndroidId = androidId;
		mRegV2ServerURL = regV2ServerURL;
	}

	public boolean isSecureBrowserPropertyEnabled() {
		return mIsSecureBrowserPropertyEnabled;
	}

	public String getLicenseKey() {
		return mLicenseKey;
	}

	public String getCorporateId() {
		return mCorporateId;
	}

	public String getSecurityKey() {
		return mSecurityKey;
	}

	public String getMaaSRootId() {
		return mMaaSRootId;
	}

	public String getOnPremURL() {
		return mOnPremURL;
	}

	public String getRegServerURL() {
		return mRegServerURL;
	}

	public String getServicesURL() {
		return mServicesURL;
	}

	public String getAuthServerURL() {
		return mAuthServerURL;
	}

	public String getUploadServerURL() {
		return mUploadServerURL;
	}

	public String getAuthType() {
		return mAuthType;
	}
	
	public String getmImei() {
		return mImei;
	}
	
	/**
	 * Returns the stored list itself, so a caller can change this object's contents through it.
	 */
	public List<String> getDownloadServerURL() {
		return mDownloadServerURL;
	}
	
	public boolean isMaaSPinningEnabled() {
		return mMaaSPinningEnabled;
	}
	
	public List<X509Certificate> getMaaSPinningCerts() {
		return mMaaSPinningCerts;
	}

	public List<X509Certificate> getProxyPinningCerts() {
		return mProxyPinningCerts;
	}
	
	public String getmAndroidId() {
		return mAndroidId;
	}

	public String getmRegV2ServerURL() {
		return mRegV2ServerURL;
	}

	@Override
	public byte[] writeToString() {
		// Any exception while writing is logged and becomes a null return, so callers must check
		// for null.
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(bo);
			// Booleans go in as primitive block data and strings as objects. A null string is
			// written as a null reference and reads back as null.
			so.writeBoolean(mIsSecureBrowserPropertyEnabled);
			so.writeObject(mLicenseKey);
			so.writeObject(mCorporateId);
			so.writeObject(mSecurityKey);
			so.writeObject(mMaaSRootId);
			so.writeObject(mOnPremURL);
			so.writeObject(mRegServerURL);
			so.writeObject(mAuthServerURL);
			// The stream order puts services before upload, unlike the constructor's parameter
			// order. Keep writes matched to reads, not to the parameters.
			so.writeObject(mServicesURL);
			so.writeObject(mUploadServerURL);
			so.writeObject(mAuthType);
			so.writeObject(mImei);
			so.writeObject(mDownloadServerURL);
			so.writeBoolean(mMaaSPinningEnabled);
			so.writeObject(mMaaSPinningCerts);
			so.writeObject(mProxyPinningCerts);
			so.writeObject(mAndroidId);
			so.writeObject(mRegV2ServerURL);
			// Pushes buffered block data, such as the booleans, into bo before its bytes are
			// copied. Without it the tail of the payload could be missing.
			so.flush();
			return bo.toByteArray();
		} catch (Exception e) {
			Maas360Logger.e(loggerName, e);
			return null;
		}
	}

	/**
	 * Throws on a truncated or malformed payload. Fields assigned before the failure keep their
	 * new values.
	 */
	@Override
	public void readFromString(byte[] payload, int sdkVersion) throws Exception {
		ByteArrayInputStream bi = new ByteArrayInputStream(payload);
		// This is the nested serial form that java.security.cert.Certificate writes in its own
		// place. Pinned certificates therefore arrive as this class and are turned back into
		// certificates after reading.
		final String certificateRep = Certificate.class.getName() + "$CertificateRep";
		ObjectInputStream si = new ObjectInputStream(bi) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// super.resolveClass loads the class first, so an unknown class still fails with
				// ClassNotFoundException. The check then rejects any other class before an
				// instance of it is built.
				Class<?> cls = super.resolveClass(desc);
				// The URL and certificate lists; a certificate is written as a CertificateRep that
				// holds its encoded bytes.
				if (cls != String.class && !cls.isArray() && !certificateRep.equals(cls.getName())
						&& !(List.class.isAssignableFrom(cls) && cls.getName().startsWith("java.util."))) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
				}
				return cls;
			}
		};

		// Each later group is read only when sdkVersion reaches its threshold, so the reader takes
		// a prefix of the layout writeToString produces. Fields outside that prefix keep their
		// current values, and below the first threshold nothing is read.
		if (sdkVersion >= Utils.IPC_LIB_VERSION_500) {
			mIsSecureBrowserPropertyEnabled = si.readBoolean();
			mLicenseKey = (String) si.readObject();
			mCorporateId = (String) si.readObject();
			mSecurityKey = (String) si.readObject();
			mMaaSRootId = (String) si.readObject();
			mOnPremURL = (String) si.readObject();
			mRegServerURL = (String) si.readObject();
			mAuthServerURL = (String) si.readObject();
			mServicesURL = (String) si.readObject();
			mUploadServerURL = (String) si.readObject();
		}

		if (sdkVersion >= Utils.IPC_LIB_VERSION_510) {
			mAuthType = (String) si.readObject();
		}
		
		if (sdkVersion >= Utils.IPC_LIB_VERSION_530) {
			mImei = (String) si.readObject();
		}
		
		// The lists are reset to empty before the version check, so a payload from before the 532
		// threshold yields empty lists rather than old contents. mMaaSPinningEnabled, by contrast,
		// keeps its previous value.
		mDownloadServerURL = new ArrayList<String>();
		mMaaSPinningCerts = new ArrayList<X509Certificate>();
		mProxyPinningCerts = new ArrayList<X509Certificate>();
		if (sdkVersion >= Utils.IPC_LIB_VERSION_532) {
			// These casts are unchecked. The filter limits which classes may appear, but a list
			// holding the wrong element type only fails when one of its elements is used.
			mDownloadServerURL = (List<String>)si.readObject();
			mMaaSPinningEnabled = si.readBoolean();
			mMaaSPinningCerts = (List<X509Certificate>)si.readObject();
			mProxyPinningCerts = (List<X509Certificate>)si.readObject();
		}

		if (sdkVersion >= Utils.IPC_LIB_VERSION_555) {
			mAndroidId = (String) si.readObject();
		}
		
		if (sdkVersion >= Utils.IPC_LIB_VERSION_565) {
			mRegV2ServerURL = (String) si.readObject();
		}
	}
}
