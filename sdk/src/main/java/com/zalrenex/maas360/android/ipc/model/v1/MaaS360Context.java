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
 * Contains context information about MaaS360Manager application running on this
 * device and the device. A device may be shared and/or can be used to access
 * corporate identity of just one user and version information about MaaS360,
 * Device Model etc..
 * <p>
 * This is a container class for user, device and MaaS360 specific information.
 * 
 * This would be helpful for the application UI to behave differently depending
 * on if a single or multiple users are accessing the device / they intend to
 * use the device these are used.
 * </p>
 */
public class MaaS360Context implements IMaaS360Parcelable {
    
    /**
     * Used only as the tag for logging serialization failures.
     */
    private static final String loggerName = MaaS360Context.class.getSimpleName();

    /**
     * Ownership of the device. If the ownership is not known, the status will
     * be unknown.
     */
    public static enum DeviceOwnership {
        /**
         * The ordinal of each constant goes on the wire, so existing constants must keep their
         * positions.
         */
        CORPORATE, PERSONAL, CORPORATE_SHARED, UNKNOWN, CORPORATE_THIRD_PARTY;
    }

    /**
     * Billing identifier of an organization is unique and organization specific.
     * Same device can belong to multiple organizations. One can have client
     * apps which allow signing on to multiple identities using a single device.
     */
    private String mBillingId;

    /**
     * CSN, Certificate serial number of the certificate used to encrypt the
     * local secured id store on device. This is unique per device. This value
     * would not change for a device if the user is signed into different
     * accounts at different time.
     */
    private String mCsn;

    /**
     * User name part of corporate identity, that will be used to access non
     * application data. Application layer integrating with MaaS360Manager App
     * will use identity associated with this value to access application data.
     */
    private String mUsername;

    /**
     * Domain part of corporate identity.
     */
    private String mDomain;

    /**
     * Email Address of the user.
     */
    private String mEmailAddress;

    /**
     * True if the customer is an MDM customer.
     */
    private boolean mIsMDM;

    /**
     * Device Ownership for the user. If the ownership is not known, the status
     * will be unknown.
     */
    private DeviceOwnership mDeviceOwnership;

    /**
     * True if the mailbox is managed.
     */
    private boolean mIsMailboxManaged;

    /**
     * On Prem device.
     */
    private boolean mIsOnPrem;

    /**
     * MaaS 360 Package Name of the App integrating SDK
     */
    private String mMaaS360PackageName;

    /**
     * Value is set to true, if the device is identified as a shared device
     */
    private boolean mIsSharedDevice;

    /**
     * Value is set to true, if a user is currently signed-in for a shared
     * device.
     */
    private boolean mIsUserSignedIn;

    /**
     * UPN field for retrieving the User Principal Name
     */
    private String mUPN;

    /**
     * If true, then any network calls made by SDK should be blocked.
     */
    private boolean mIsNetworkCallsBlocked;

    /**
     * Branded MaaS App name. Will be null if it is not set.
     */
    private String mBrandedMaasAppName;

    /** Default Constructor */
    public MaaS360Context() {
    }

    /**
     * Parameterized Constructor. Constructs the IPC model with the parameters
     * provided.
     * 
     * @param billingId
     *            - Identifier for the organization with which the user account
     *            logged in is associated.
     * @param csn
     *            - CSN, Certificate serial number of the certificate used to
     *            encrypt the local secured id store on device.
     * @param username
     *            - User name part of corporate identity.
     * @param domain
     *            - Domain part of corporate identity.
     * @param emailAddress
     *            - Email Address of the user.
     * @param isMDM
     *            - True if the customer is an MDM customer.
     * @param ownership
     *            - Owner ship of the device. CORPORATE, PERSONAL etc..
     * @param isMailboxManaged
     *            - If true, Email configuration is done using MDM solution.
     * @param isOnPrem
     *            - If true, the email is managed ON Prem.
     * @param isSharedDevice
     *            - Value is set to true, if the device is identified as a shared
     *            device
     * @param isUserSignedIn
     *            - Value is set to true, if a user is currently signed-in for a
     *            shared device.
     * @param maaS360PackageName
     *            - Package Name of the app integrating SDK
     * @param upnName
     *            - User Principal Name for the device user
     * @param brandedAppName
     *            - Branded MaaS App name
     * @param isNetworkCallsBlocked
     *            - If true then any network call by SDK should be blocked.
     */
    public MaaS360Context(boolean isSharedDevice, boolean isUserSignedIn,
            String billingId, String csn, String username, String domain,
            String emailAddress, boolean isMDM, DeviceOwnership ownership,
            boolean isMailboxManaged, boolean isOnPrem,
            String maaS360PackageName, String upnName, String brandedAppName, boolean isNetworkCallsBlocked) {
        mBillingId = billingId;
        mCsn = csn;
        mUsername = username;
        mDomain = domain;
        mEmailAddress = emailAddress;
        mIsMDM = isMDM;
        mDeviceOwnership = ownership;
        mIsMailboxManaged = isMailboxManaged;
        mIsOnPrem = isOnPrem;
        mIsUserSignedIn = isUserSignedIn;
        mIsSharedDevice = isSharedDevice;
        mMaaS360PackageName = maaS360PackageName;
        mUPN = upnName;
        mBrandedMaasAppName = brandedAppName;
        mIsNetworkCallsBlocked = isNetworkCallsBlocked;
    }

    /**
     * @return Branded MaaS app name. Will return null of it is not set.
     */
    public String getBrandedAppName() {
        return mBrandedMaasAppName;
    }

    /**
     * @return Identifier for the organization with which the user account
     *         logged in is associated.
     */
    public String getBillingId() {
        return mBillingId;
    }

    /**
     * @return CSN, Certificate serial number of the certificate used to encrypt
     *         the local secured id store on device.
     */
    public String getDeviceCsn() {
        return mCsn;
    }

    /**
     * @return User name part (excluding domain) of corporate identity used to
     *         sign in to corporate account.
     */
    public String getUsername() {
        return mUsername;
    }

    /**
     * @return Domain part of the corporate identity used to sign in to
     *         corporate account.
     */
    public String getDomain() {
        return mDomain;
    }

    /**
     * @return Email Address of the user associated with the enterprise account
     *         logged in.
     */
    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * @return true if the device is part of MDM. false otherwise.
     */
    public boolean isMDMCustomer() {
        return mIsMDM;
    }

    /**
     * Device Ownership for the user. If the ownership is not known, the status
     * will be unknown.
     * 
     * @return the device ownership
     */
    public DeviceOwnership getDeviceOwnership() {
        return mDeviceOwnership;
    }

    /**
     * @return true if the mail is managed using a MDM solution. False
     *         otherwise.
     */
    public boolean isMailboxManaged() {
        return mIsMailboxManaged;
    }

    /**
     * @return true if the device is managed onPrem. Resolves to false for
     *         cloud.
     */
    public boolean isOnPrem() {
        return mIsOnPrem;
    }

    /** @return true if the device is shared */
    public boolean isSharedDevice() {
        return mIsSharedDevice;
    }
    
    /** @return true if the user is signed in */
    public boolean isUserSignedIn() {
        return mIsUserSignedIn;
    }
    /**
     * MaaS360 Package Name of the app integrating the SDK
     * 
     * @return the package name
     */
    public String getMaaS360PackageName() {
        return mMaaS360PackageName;
    }

    /**
     * @return true, if network calls made by the SDK should be blocked.
     */
    public boolean isNetworkCallsBlocked() {
        return mIsNetworkCallsBlocked;
    }
    /**
     * Sets the MaaS360 Package Name of the app integrating the SDK
     * 
     * @param maaS360PackageName the package name
     */
    public void setMaaS360PackageName(String maaS360PackageName) {
         mMaaS360PackageName = maaS360PackageName;
    }
    
    /**
	 * @return User Principal Name for the device user
	 */
	public String getUPN() {
		return mUPN;
	}

    /**
     * Serializes every field, with the newest ones last, to match the version gates in
     * readFromString. Any exception is logged and null is returned instead of being thrown, so
     * callers must check for null.
     */
    @Override
    public byte[] writeToString() {
        // Object to object stream.
        ByteArrayOutputStream bo = null;
        ObjectOutputStream so = null;
        try {
            bo = new ByteArrayOutputStream();
            so = new ObjectOutputStream(bo);
            so.writeObject(mBillingId);
            so.writeObject(mCsn);
            so.writeObject(mUsername);
            so.writeObject(mDomain);
            so.writeObject(mEmailAddress);
            so.writeBoolean(mIsMDM);
            // A null ownership throws NullPointerException here, which leads to a null return, so
            // ownership must be set before this is sent. The default constructor leaves it null.
            so.writeInt(mDeviceOwnership.ordinal());
            so.writeBoolean(mIsMailboxManaged);
            so.writeBoolean(mIsOnPrem);
            so.writeBoolean(mIsSharedDevice);
            so.writeBoolean(mIsUserSignedIn);
            so.writeObject(mMaaS360PackageName);
            so.writeObject(mUPN);
            so.writeObject(mBrandedMaasAppName);
            so.writeBoolean(mIsNetworkCallsBlocked);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }
        return null;
    }

    /**
     * Only java.lang.String may be resolved from the stream, so a payload carrying any other class
     * or a dynamic proxy fails with InvalidClassException before that class is loaded. Every
     * object field written by writeToString is a String, so valid payloads always pass.
     */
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
     * Reads fields in exactly the order writeToString writes them; each version gate adds the
     * fields that came in that SDK version. The order must never change, and new fields can only
     * be appended under a higher gate. For example, a version 521 payload fills everything up to
     * the UPN and leaves the branded app name null and the network-block flag false.
     */
    @Override
    public void readFromString(byte[] payload, int version) throws Exception {
        // Object to object stream.
        ByteArrayInputStream bi = null;
        ObjectInputStream si = null;
        bi = new ByteArrayInputStream(payload);
        // The payload is not null-checked. A null array makes the ByteArrayInputStream constructor
        // throw, and a truncated stream throws from the reads, so callers must handle the declared
        // Exception.
        si = newPayloadInputStream(bi);
        // Fields are read only if the sender's SDK version includes them
        if (version >= Utils.IPC_LIB_VERSION_500) {
            mBillingId = (String) si.readObject();
            mCsn = (String) si.readObject();
            mUsername = (String) si.readObject();
            mDomain = (String) si.readObject();
            mEmailAddress = (String) si.readObject();
            mIsMDM = si.readBoolean();
            // The ownership is sent as the enum ordinal. Reordering or inserting DeviceOwnership
            // constants changes how existing payloads decode, so new constants belong at the end.
            // An ordinal outside the array's range throws ArrayIndexOutOfBoundsException.
            mDeviceOwnership = DeviceOwnership.values()[si.readInt()];
            mIsMailboxManaged = si.readBoolean();
            mIsOnPrem = si.readBoolean();
        }
        if (version >= Utils.IPC_LIB_VERSION_510) {
            mIsSharedDevice = si.readBoolean();
            mIsUserSignedIn = si.readBoolean();
            mMaaS360PackageName = (String) si.readObject();
        }
        if (version >= Utils.IPC_LIB_VERSION_521) {
        	mUPN = (String) si.readObject();
        }
        if (version >= Utils.IPC_LIB_VERSION_555) {
            mBrandedMaasAppName = (String) si.readObject();
        }
        if (version >= Utils.IPC_LIB_VERSION_650) {
            mIsNetworkCallsBlocked = si.readBoolean();
        }
    }

    /**
     * Lists every field except mIsOnPrem. Null fields appear as "null".
     */
    public String toDisplayString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BillingId: ").append(mBillingId).append(", ");
        builder.append("CSN: ").append(mCsn).append(", ");
        builder.append("UserName: ").append(mUsername).append(", ");
        builder.append("Domain: ").append(mDomain).append(", ");
        builder.append("EmailAddress: ").append(mEmailAddress).append(", ");
        builder.append("IsMDM: ").append(mIsMDM).append(", ");
        builder.append("Ownership: ").append(mDeviceOwnership).append(", ");
        builder.append("MailBoxManaged: ").append(mIsMailboxManaged).append(", ");
        builder.append("IsSharedDevice: ").append(mIsSharedDevice).append(", ");
        builder.append("IsUserSignedIn: ").append(mIsUserSignedIn).append(", ");
        builder.append("UPN: ").append(mUPN).append(", ");
        builder.append("BrandedMaasAppName: ").append(mBrandedMaasAppName).append(", ");
        builder.append("MaaS360PackageName: ").append(mMaaS360PackageName).append(", ");
        builder.append("isNetworkCallsBlocked: ").append(mIsNetworkCallsBlocked);
        return builder.toString();
    }

}
