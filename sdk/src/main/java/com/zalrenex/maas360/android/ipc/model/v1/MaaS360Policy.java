/*
 * Holds one policy's settings (clipboard, print, screenshot, gateway, import, proxy and app lists)
 * and converts them to and from a byte array using Java object serialization. writeToString emits
 * every field in one fixed order. readFromString reads that same order back, but consumes only the
 * sections that the sender's sdkVersion gates allow. Most getters return stored values directly,
 * while isPrintAllowed and isEGEnabled derive their answers from other fields. isDuplicatePolicy
 * compares name, version and a subset of fields to tell whether a new policy changes anything, and
 * toString and toDisplayString render the state as text.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.EnabledStatus;
import com.zalrenex.maas360.android.ipc.util.EnterpriseGatewayAuthType;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MaaS360Policy implements IMaaS360Parcelable {
    /**
     * Tag used when writeToString logs a caught exception.
     */
    private static final String loggerName = MaaS360Policy.class
            .getSimpleName();
    private String mName;
    private int mVersion;
    private boolean mIsCopyPasteAllowed;
    private boolean mIsSaveAsAllowed;
    private boolean mIsPrintAllowed;
    /**
     * Serialized by ordinal, so reordering the EnabledStatus constants changes how existing
     * payloads decode.
     */
    private EnabledStatus mAllowScreenshot;
    private boolean mRestrictRootedDevice;
    /**
     * Written as "" when null, so after a round trip a missing code reads back as an empty string.
     */
    private String mEGAccessCode;
    private EnterpriseGatewayAuthType mEnterpriseGatewayAuthType;
    /**
     * Serialized as a count followed by each name; the reader rebuilds it as a new HashSet.
     */
    private Set<String> whiteListedApps;
    private boolean mIsSecureEmailEnabled;
    private boolean mIsSecureBrowserEnabled;
    private boolean mIsSecureViewerEnabled;
    private boolean mIsSecureEditorEnabled;
    private boolean mIsRestrictNotificationsOnLock;
    private boolean mIsRestrictImport;
    private Set<String> mBlockedApps;
    private Set<String> mWhiteListedDocTypes;
    private boolean mIsMailAttachmentSharingDisabled;
    private boolean mMaaS360GatewayForAppSdkEnabled;
    private String mDefaultMaaS360EnterpriseGateway;
    /**
     * Serialized as a count followed by alternating key and value strings, and rebuilt on read as
     * a new HashMap, so iteration order is not preserved.
     */
    private Map<String, String> mRegionalMaaS360EnterpriseGateways;
    /**
     * The two proxy lists are read back as ArrayLists in the order they were written.
     */
    private List<String> mProxyAllowedList;
    private List<String> mProxyBlockedList;
    private boolean mIsRestrictFromCamera;
    private boolean mIsRestrictFromGallery;
    private boolean mIsRestrictFromSDCard;
    private boolean mIsAllowImportFromApps;
    /**
     * readFromString replaces this set and the workplace list with empty collections on every
     * call, even when the sender's version carries no data for them.
     */
    private Set<String> mFileImportAllowedApps;
    private List<String> mWorkplaceApps;

    private boolean mIsAppAnalyticsEnabled;

    /**
     * Starts true, so an instance read from a payload below IPC_LIB_VERSION_532 keeps reporting
     * true unless it was set otherwise earlier.
     */
    private boolean mIsDiagnosticsLogAllowed = true;
    private boolean mIsShareAllowed;

    private boolean mIsRMSEnabled;
    private String mRMSClientId;

    private boolean mUseMSBroker;

    /**
     * Leaves the enum and collection fields null. writeToString on such an instance fails
     * internally and returns null until the fields are set, normally by readFromString.
     */
    public MaaS360Policy() {

    }

    /**
     * Stores every argument as given, with collections kept by reference. Later changes to a
     * passed collection show through the getters, writeToString and isDuplicatePolicy. Note that
     * the print argument comes after save-as, while the stream writes print first.
     */
    public MaaS360Policy(String mName, int mVersion,
            boolean mCopyPasteEnabled, boolean mAllowSaveAs, boolean mPrintEnabled,
            EnabledStatus mAllowScreenshot, boolean mRestrictRootedDevice,
            Set<String> whiteListedApps, String mEGAccessCode,
            EnterpriseGatewayAuthType mAuthType, boolean mIsSecureEmailEnabled,
            boolean mIsSecureBrowserEnabled, boolean mIsSecureViewerEnabled,
            boolean mIsSecureEditorEnabled, boolean mIsRestrictNotificationsOnLock,
            boolean mIsRestrictImport, Set<String> mBlockedApps, Set<String>
            mWhitelistedDocTypes, boolean mIsMailAttachmentSharingDisabled,
            boolean mIsMaaS360GatewayForAppSdkEnabled, String mDefaultMaaS360EnterpriseGateway,
            Map<String, String> mRegionalMaaS360EnterpriseGateways,
            List<String> proxyAllowedList, List<String> proxyBlockedList,
            boolean mIsRestrictFromCamera,
            boolean mIsRestrictFromGallery, boolean mIsRestrictFromSDCard,
            boolean mIsAllowImportFromApps, Set<String> mFileImportAllowedApps,
            List<String> workplaceApps, boolean mIsAppAnalyticsEnabled,
            boolean mIsDiagnosticsLogAllowed, boolean mIsShareAllowed, boolean mIsRMSEnabled,
            String rmsClientId, boolean useMSBroker) {
        super();
        this.mName = mName;
        this.mVersion = mVersion;
        this.mIsCopyPasteAllowed = mCopyPasteEnabled;
        this.mIsSaveAsAllowed = mAllowSaveAs;
        this.mIsPrintAllowed = mPrintEnabled;
        this.mAllowScreenshot = mAllowScreenshot;
        this.mRestrictRootedDevice = mRestrictRootedDevice;
        this.whiteListedApps = whiteListedApps;
        this.mEGAccessCode = mEGAccessCode;
        this.mEnterpriseGatewayAuthType = mAuthType;
        this.mIsSecureEmailEnabled = mIsSecureEmailEnabled;
        this.mIsSecureBrowserEnabled = mIsSecureBrowserEnabled;
        this.mIsSecureViewerEnabled = mIsSecureViewerEnabled;
        this.mIsSecureEditorEnabled = mIsSecureEditorEnabled;
        this.mIsRestrictNotificationsOnLock = mIsRestrictNotificationsOnLock;
        this.mIsRestrictImport = mIsRestrictImport;
        this.mBlockedApps = mBlockedApps;
        this.mWhiteListedDocTypes = mWhitelistedDocTypes;
        this.mIsMailAttachmentSharingDisabled = mIsMailAttachmentSharingDisabled;
        this.mMaaS360GatewayForAppSdkEnabled = mIsMaaS360GatewayForAppSdkEnabled;
        this.mDefaultMaaS360EnterpriseGateway = mDefaultMaaS360EnterpriseGateway;
        this.mRegionalMaaS360EnterpriseGateways = mRegionalMaaS360EnterpriseGateways;
        this.mProxyAllowedList = proxyAllowedList;
        this.mProxyBlockedList = proxyBlockedList;
        this.mIsRestrictFromCamera = mIsRestrictFromCamera;
        this.mIsRestrictFromGallery = mIsRestrictFromGallery;
        this.mIsRestrictFromSDCard = mIsRestrictFromSDCard;
        this.mIsAllowImportFromApps = mIsAllowImportFromApps;
        this.mFileImportAllowedApps = mFileImportAllowedApps;
        this.mWorkplaceApps = workplaceApps;
        this.mIsAppAnalyticsEnabled = mIsAppAnalyticsEnabled;
        this.mIsDiagnosticsLogAllowed = mIsDiagnosticsLogAllowed;
        this.mIsShareAllowed = mIsShareAllowed;
        this.mIsRMSEnabled = mIsRMSEnabled;
        this.mRMSClientId = rmsClientId;
        this.mUseMSBroker = useMSBroker;
    }

    public String getName() {
        return mName;
    }

    public int getVersion() {
        return mVersion;
    }

    public boolean isCopyPasteAllowed() {
        return mIsCopyPasteAllowed;
    }

    public boolean isSaveAsAllowed() {
        return mIsSaveAsAllowed;
    }

    /**
     * Print depends on save-as. With mIsSaveAsAllowed false and mIsPrintAllowed true, the result
     * is false; only when both are true does this return true.
     */
    public boolean isPrintAllowed() {
        if(!mIsSaveAsAllowed){
            return false;
        }
        return mIsPrintAllowed;
    }

    public EnabledStatus isScreenshotAllowed() {
        return mAllowScreenshot;
    }

    public boolean shouldRestrictRootedDevice() {
        return mRestrictRootedDevice;
    }

    public String getEGAccessCode() {
        return mEGAccessCode;
    }

    /**
     * TextUtils.isEmpty is true for both null and "". Because writeToString turns null into "",
     * the answer is the same before and after a round trip.
     */
    public boolean isEGEnabled() {
        return !TextUtils.isEmpty(mEGAccessCode);
    }

    /**
     * Returns the stored set itself, not a copy, so callers that modify it change this policy.
     */
    public Set<String> getWhiteListedApps() {
        return whiteListedApps;
    }

    public boolean isSecureEmailEnabled() {
        return mIsSecureEmailEnabled;
    }

    public boolean isSecureBrowserEnabled() {
        return mIsSecureBrowserEnabled;
    }

    public boolean isSecureViewerEnabled() {
        return mIsSecureViewerEnabled;
    }

    public boolean isSecureEditorEnabled() {
        return mIsSecureEditorEnabled;
    }

    public EnterpriseGatewayAuthType getEnterpriseGatewayAuthType() {
        return mEnterpriseGatewayAuthType;
    }

    public boolean isRestrictNotificationsOnLock() {
        return mIsRestrictNotificationsOnLock;
    }

    public boolean isRestrictImport() {
        return mIsRestrictImport;
    }

    public boolean isRestrictImportFromCamera() {
        return mIsRestrictFromCamera;
    }

    public boolean isRestrictImportFromGallery() {
        return mIsRestrictFromGallery;
    }

    public boolean isRestrictImportFromSDCard() {
        return mIsRestrictFromSDCard;
    }

    public boolean isAllowImportFromApps() {
        return mIsAllowImportFromApps;
    }

    public Set<String> getFileImportAllowedApps() {
        return mFileImportAllowedApps;
    }

    public List<String> getWorkplaceApps() {
        return mWorkplaceApps;
    }

    /**
     * A null or empty set means nothing is blocked. Otherwise the package name must match an entry
     * exactly, e.g. a set holding "a.b" returns true for "a.b" and false for "a.B".
     */
    public boolean isAppBlocked(String packageName) {
        if (mBlockedApps == null || mBlockedApps.isEmpty()) {
            return false;
        }
        return mBlockedApps.contains(packageName);
    }

    public Set<String> getWhitelistedDocTypes() {
        return mWhiteListedDocTypes;
    }

    public boolean isMailAttachmentSharingDisabled() {
        return mIsMailAttachmentSharingDisabled;
    }

    public boolean isMaaS360GatewayForAppSdkEnabled() {
        return mMaaS360GatewayForAppSdkEnabled;
    }

    public String getDefaultMaaS360EnterpriseGateway() {
        return mDefaultMaaS360EnterpriseGateway;
    }

    public Map<String, String> getRegionalMaaS360EnterpriseGateways() {
        return mRegionalMaaS360EnterpriseGateways;
    }

    public List<String> getProxyAllowedList() {
        return mProxyAllowedList;
    }

    public List<String> getProxyBlockedList() {
        return mProxyBlockedList;
    }

    public Set<String> getBlockedApps() {
        return mBlockedApps;
    }

    /**
     * Still serialized, compared nowhere, and printed by toString.
     */
    @Deprecated
    public boolean isAppAnalyticsEnabled() {
        return mIsAppAnalyticsEnabled;
    }

    public boolean isDiagnosticsLogAllowed() {
        return mIsDiagnosticsLogAllowed;
    }

    /**
     * @return Whether the user can share app content from within the app
     */
    public boolean isShareAllowed(){
        return mIsShareAllowed;
    }

    public boolean isRMSEnabled(){
        return mIsRMSEnabled;
    }

    public String getRmsClientId() {
        return mRMSClientId;
    }

    /**
     * This is to determine whether or not to use MSBroker (Microsoft Authenticator).
     */
    public boolean shouldUseMSBroker() {
        return mUseMSBroker;
    }

    @Override
    public String toString() {
        // Uses the getters rather than the fields, so PrintAllowed here already reflects the
        // save-as rule.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\nPolicyName=").append(getName());
        buffer.append("\nPolicyVersion=").append(getVersion());
        buffer.append("\nCopyPasteEnabled=").append(isCopyPasteAllowed());
        buffer.append("\nSaveAsAllowed=").append(isSaveAsAllowed());
        buffer.append("\nPrintAllowed=").append(isPrintAllowed());
        buffer.append("\nScreenshotAllowed=").append(isScreenshotAllowed());
        buffer.append("\nRestrictOnRoot=").append(shouldRestrictRootedDevice());
        buffer.append("\nEGAccessCode=").append(getEGAccessCode());
        // The auth type must be non-null here, since toString is called on it directly.
        buffer.append("\nEGAuthType=")
                .append(getEnterpriseGatewayAuthType().toString());
        buffer.append("\nSecureEmailEnabled=").append(isSecureEmailEnabled());
        buffer.append("\nSecureBrowserEnabled=").append(
                isSecureBrowserEnabled());
        buffer.append("\nSecureViewerEnabled=").append(
                isSecureViewerEnabled());
        buffer.append("\nSecureEditorEnabled=").append(
                isSecureEditorEnabled());
        buffer.append("\nSuppressNotificatoinOnLock=").append(
                isRestrictNotificationsOnLock());
        buffer.append("\nRestrictImport=").append(isRestrictImport());
        buffer.append("\nMailAttachmentSharingDisabled=").append(
                isMailAttachmentSharingDisabled());
        buffer.append("\nMaaS360GatewayForAppSdkEnabled=").append(
                isMaaS360GatewayForAppSdkEnabled());
        buffer.append("\nMaasS360AppAnalytics=").append(
                isAppAnalyticsEnabled());
        buffer.append("\nDiagnosticsLogAllowed=").append(
                isDiagnosticsLogAllowed());
        buffer.append("\nShareAllowed=").append(isShareAllowed());
        buffer.append("\nrmsenabled=").append(isRMSEnabled());
        buffer.append("\nmsAuthenticator=").append(shouldUseMSBroker());
        return buffer.toString();
    }


    @SuppressWarnings("boxing")
    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // The ObjectOutputStream header written here is what the ObjectInputStream in
            // readFromString checks when it is constructed.
            ObjectOutputStream so = new ObjectOutputStream(bo);

            // The order of writes below is the wire format; readFromString must read the same
            // fields in the same order, field for field. Null strings are allowed through
            // writeObject.
            so.writeObject(mName);
            so.writeInt(mVersion);
            so.writeBoolean(mIsCopyPasteAllowed);
            // Print is written before save-as; readFromString reads them in this same order.
            so.writeBoolean(mIsPrintAllowed);
            so.writeBoolean(mIsSaveAsAllowed);
            // The ordinal is written as an int and decoded by indexing EnabledStatus.values().
            so.writeInt(mAllowScreenshot.ordinal());
            so.writeBoolean(mRestrictRootedDevice);
            // Substitutes "" so the reader always gets a String object here.
            so.writeObject(mEGAccessCode == null ? "" : mEGAccessCode);

            // Each collection is written as its size followed by its elements, so the reader knows
            // how many objects to consume.
            so.writeInt(whiteListedApps.size()); // Write size of white listed apps set
            for (String appName : whiteListedApps) {
                so.writeObject(appName);
            }

            so.writeBoolean(mIsSecureEmailEnabled);
            so.writeBoolean(mIsSecureBrowserEnabled);
            so.writeBoolean(mIsSecureViewerEnabled);
            so.writeBoolean(mIsSecureEditorEnabled);
            // Like the screenshot status, the auth type travels as its ordinal.
            so.writeInt(mEnterpriseGatewayAuthType.ordinal());
            so.writeBoolean(mIsRestrictNotificationsOnLock);
            so.writeBoolean(mIsRestrictImport);

            // From here on, the data belongs to the block that readFromString consumes only when
            // sdkVersion is at least IPC_LIB_VERSION_510.
            so.writeInt(mBlockedApps.size()); // Write size of blocked apps set
            for (String blockedApp : mBlockedApps) {
                so.writeObject(blockedApp);
            }

            so.writeInt(mWhiteListedDocTypes.size());
            for (String whiteListedDocType : mWhiteListedDocTypes) {
                so.writeObject(whiteListedDocType);
            }

            so.writeBoolean(mIsMailAttachmentSharingDisabled);
            // Start of the block read for IPC_LIB_VERSION_515 and later: gateway flag, default
            // gateway, regional map and both proxy lists.
            so.writeBoolean(mMaaS360GatewayForAppSdkEnabled);
            so.writeObject(mDefaultMaaS360EnterpriseGateway);

            Set<String> keys = mRegionalMaaS360EnterpriseGateways.keySet();
            // The key count comes first, then each key immediately followed by its value, giving 2
            // × count string objects in total.
            so.writeInt(keys.size());

            for (String key : keys) {
                so.writeObject(key);
                so.writeObject(mRegionalMaaS360EnterpriseGateways.get(key));
            }

            so.writeInt(mProxyAllowedList.size());
            for (String proxyString : mProxyAllowedList) {
                so.writeObject(proxyString);
            }
            so.writeInt(mProxyBlockedList.size());
            for (String proxyString : mProxyBlockedList) {
                so.writeObject(proxyString);
            }

            // Start of the block read for IPC_LIB_VERSION_521 and later: four import flags, then
            // the file-import and workplace app collections.
            so.writeBoolean(mIsRestrictFromCamera);
            so.writeBoolean(mIsRestrictFromGallery);
            so.writeBoolean(mIsRestrictFromSDCard);
            so.writeBoolean(mIsAllowImportFromApps);

            so.writeInt(mFileImportAllowedApps.size());
            for (String importAllowedApp : mFileImportAllowedApps) {
                so.writeObject(importAllowedApp);
            }

            so.writeInt(mWorkplaceApps.size());
            for (String workplaceApp : mWorkplaceApps) {
                so.writeObject(workplaceApp);
            }

            // Read only for IPC_LIB_VERSION_530 and later.
            so.writeBoolean(mIsAppAnalyticsEnabled);

            // Read only for IPC_LIB_VERSION_532 and later.
            so.writeBoolean(mIsDiagnosticsLogAllowed);
            // Share, RMS flag and RMS client id form the block read for IPC_LIB_VERSION_565 and
            // later.
            so.writeBoolean(mIsShareAllowed);
            so.writeBoolean(mIsRMSEnabled);
            so.writeObject(mRMSClientId);

            // The last field, read only for IPC_LIB_VERSION_610 and later.
            so.writeBoolean(mUseMSBroker);
            // Flushing pushes buffered block data into bo, so the returned array holds every field
            // written above.
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }
        return null;
    }

    @Override
    public void readFromString(byte[] payload, int sdkVersion) throws Exception {
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        // The overridden resolvers limit which classes the stream may instantiate. Anything other
        // than String makes readObject throw InvalidClassException.
        ObjectInputStream si = new ObjectInputStream(bi) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                // Every object the writer emits is a String. A null written by writeObject carries
                // no class descriptor, so null strings still decode.
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(),
                            "Unexpected class in policy payload");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException {
                // Proxy class descriptors are rejected outright, since the writer never produces
                // them.
                throw new InvalidClassException(
                        "Unexpected proxy class in policy payload");
            }
        };

        // Each gated block begins where the previous one ended. The reader stays aligned with the
        // writer's order only when every lower gate is passed as well.
        if (sdkVersion >= Utils.IPC_LIB_VERSION_500) {
            mName = (String) si.readObject();
            mVersion = si.readInt();

            mIsCopyPasteAllowed = si.readBoolean();
            mIsPrintAllowed = si.readBoolean();
            mIsSaveAsAllowed = si.readBoolean();
            // The int is used as an index into values(). An ordinal outside the array throws
            // ArrayIndexOutOfBoundsException, which propagates out of this method.
            mAllowScreenshot = (EnabledStatus.values()[si.readInt()]);
            mRestrictRootedDevice = si.readBoolean();
            mEGAccessCode = (String) si.readObject();

            // The count read here bounds the loop. For example, 2 means exactly the next two
            // objects are read as app names.
            int length = si.readInt();
            whiteListedApps = new HashSet<String>();
            for (int i = 0; i < length; i++) {
                whiteListedApps.add((String) si.readObject());
            }

            mIsSecureEmailEnabled = si.readBoolean();
            mIsSecureBrowserEnabled = si.readBoolean();
            mIsSecureViewerEnabled = si.readBoolean();
            mIsSecureEditorEnabled = si.readBoolean();
            mEnterpriseGatewayAuthType = EnterpriseGatewayAuthType
                    .values()[si.readInt()];
            mIsRestrictNotificationsOnLock = si.readBoolean();
            mIsRestrictImport = si.readBoolean();
        }

        // Blocked apps and document types are rebuilt as fresh HashSets, so older contents are
        // discarded whenever this block is read.
        if (sdkVersion >= Utils.IPC_LIB_VERSION_510) {
            int blockedAppCount = si.readInt();
            mBlockedApps = new HashSet<String>();
            for (int i = 0; i < blockedAppCount; i++) {
                mBlockedApps.add((String) si.readObject());
            }

            int whiteListedDocTypesCount = si.readInt();
            mWhiteListedDocTypes = new HashSet<String>();
            for (int i = 0; i < whiteListedDocTypesCount; i++) {
                mWhiteListedDocTypes.add((String) si.readObject());
            }

            mIsMailAttachmentSharingDisabled = si.readBoolean();
        }

        // The map and both lists are replaced only when this block is present. Otherwise they keep
        // their previous values, which are null on a fresh instance.
        if (sdkVersion >= Utils.IPC_LIB_VERSION_515) {
            mMaaS360GatewayForAppSdkEnabled = si.readBoolean();
            mDefaultMaaS360EnterpriseGateway = (String) si.readObject();

            mRegionalMaaS360EnterpriseGateways = new HashMap<String, String>();
            int numberOfKeys = si.readInt();
            for (int i = 0; i < numberOfKeys; i++) {
                String key = (String) si.readObject();
                String value = (String) si.readObject();
                mRegionalMaaS360EnterpriseGateways.put(key, value);
            }

            mProxyAllowedList = new ArrayList<String>();
            int numberOfItems = si.readInt();
            for (int i = 0; i < numberOfItems; i++) {
                mProxyAllowedList.add((String) si.readObject());
            }
            mProxyBlockedList = new ArrayList<String>();
            numberOfItems = si.readInt();
            for (int i = 0; i < numberOfItems; i++) {
                mProxyBlockedList.add((String) si.readObject());
            }
        }

        //Setting values to default for older SDKs
        mFileImportAllowedApps = new HashSet<String>();
        // Both collections are reset before the gate, so they are non-null even for senders below
        // IPC_LIB_VERSION_521. isDuplicatePolicy and writeToString can then call methods on them
        // without failing.
        mWorkplaceApps = new ArrayList<String>();

        // The elements read below are appended to the empty collections created just above.
        if (sdkVersion >= Utils.IPC_LIB_VERSION_521) {
            mIsRestrictFromCamera = si.readBoolean();
            mIsRestrictFromGallery = si.readBoolean();
            mIsRestrictFromSDCard = si.readBoolean();
            mIsAllowImportFromApps = si.readBoolean();

            int numberOfImportAllowedApps = si.readInt();
            for (int i = 0; i < numberOfImportAllowedApps; i++) {
                mFileImportAllowedApps.add((String) si.readObject());
            }

            int numberOfWorkplaceApps = si.readInt();
            for (int i = 0; i < numberOfWorkplaceApps; i++) {
                mWorkplaceApps.add((String) si.readObject());
            }
        }

        if (sdkVersion >= Utils.IPC_LIB_VERSION_530) {
            mIsAppAnalyticsEnabled = si.readBoolean();
        }

        if (sdkVersion >= Utils.IPC_LIB_VERSION_532) {
            // Skipped for older senders, leaving the field at its prior value, which is true on a
            // fresh instance.
            mIsDiagnosticsLogAllowed = si.readBoolean();
        }

        if (sdkVersion >= Utils.IPC_LIB_VERSION_565) {
            mIsShareAllowed = si.readBoolean();
            mIsRMSEnabled = si.readBoolean();
            // The client id may be null, because the writer passes it to writeObject unchanged.
            mRMSClientId = (String) si.readObject();
        }

        if (sdkVersion >= Utils.IPC_LIB_VERSION_610) {
            mUseMSBroker = si.readBoolean();
        }
    }

    /**
     * Returns true only when this policy has a usable identity and newPolicy matches it on name,
     * version and each listed field. Fields not listed, such as save-as, print or gateway
     * settings, can differ and the result is still true.
     */
    public boolean isDuplicatePolicy(MaaS360Policy newPolicy) {
        // A policy with an empty or null name, or version 0, is never reported as a duplicate, so
        // such policies always count as new.
        if (TextUtils.isEmpty(getName()) || (getVersion() == 0)) {
            return false;
        }
        // Name and version must match first. For example, this "P" v3 against new "P" v4 returns
        // false without checking any other field.
        if (getName().equals(newPolicy.getName()) && getVersion() == newPolicy.getVersion()) {
            if ((mIsSecureBrowserEnabled == newPolicy.mIsSecureBrowserEnabled) &&
                    (mIsSecureEditorEnabled == newPolicy.mIsSecureEditorEnabled) &&
                    (mIsSecureEmailEnabled == newPolicy.mIsSecureEmailEnabled) &&
                    (mIsSecureViewerEnabled == newPolicy.mIsSecureViewerEnabled) &&
                    (mIsCopyPasteAllowed == newPolicy.mIsCopyPasteAllowed) &&
                    (mAllowScreenshot == newPolicy.mAllowScreenshot) &&
                    (mBlockedApps.equals(newPolicy.mBlockedApps)) &&
                    (mIsRestrictFromCamera == newPolicy.mIsRestrictFromCamera) &&
                    (mIsRestrictFromGallery == newPolicy.mIsRestrictFromGallery) &&
                    (mIsRestrictFromSDCard == newPolicy.mIsRestrictFromSDCard) &&
                    (mIsAllowImportFromApps == newPolicy.mIsAllowImportFromApps) &&
                    (mFileImportAllowedApps.equals(newPolicy.mFileImportAllowedApps)) &&
                    (mWorkplaceApps.equals(newPolicy.mWorkplaceApps)) &&
                    (mIsDiagnosticsLogAllowed == newPolicy.mIsDiagnosticsLogAllowed) &&
                    (mIsShareAllowed == newPolicy.mIsShareAllowed) &&
                    (mIsRMSEnabled == newPolicy.mIsRMSEnabled) &&
                    (TextUtils.equals(mRMSClientId, newPolicy.getRmsClientId())) &&
                    (mUseMSBroker == newPolicy.mUseMSBroker)
                ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads fields directly, unlike toString, so PrintAllowed shows the raw flag. With save-as
     * false and print true, toString shows false while this shows true. Null enums and collections
     * print as "null" instead of failing.
     */
    public String toDisplayString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Name: ").append(mName).append(", ");
        builder.append("Version: ").append(mVersion).append(", ");
        builder.append("CopyPasteAllowed: ").append(mIsCopyPasteAllowed).append(", ");
        builder.append("SaveAsAllowed: ").append(mIsSaveAsAllowed).append(", ");
        builder.append("PrintAllowed: ").append(mIsPrintAllowed).append(", ");
        builder.append("AllowScreenshot: ").append(mAllowScreenshot).append(", ");
        builder.append("RestrictRootedDevice: ").append(mRestrictRootedDevice).append(", ");
        builder.append("EGAccessCode: ").append(mEGAccessCode).append(", ");
        builder.append("EnterpriseGatewayAuthType: ").append(mEnterpriseGatewayAuthType).append(", ");
        // Collections render through their own toString, e.g. "[a, b]" for a set, and "{k=v}" for
        // the gateway map.
        builder.append("WhiteListedApps: ").append(whiteListedApps).append(", ");
        builder.append("SecureEmailEnabled: ").append(mIsSecureEmailEnabled).append(", ");
        builder.append("SecureBrowserEnabled: ").append(mIsSecureBrowserEnabled).append(", ");
        builder.append("SecureViewerEnabled: ").append(mIsSecureViewerEnabled).append(", ");
        builder.append("SecureEditorEnabled: ").append(mIsSecureEditorEnabled).append(", ");
        builder.append("RestrictNotificationsOnLock: ").append(mIsRestrictNotificationsOnLock).append(", ");
        builder.append("RestrictImport: ").append(mIsRestrictImport).append(", ");
        builder.append("BlockedApps: ").append(mBlockedApps).append(", ");
        builder.append("WhiteListedDocTypes: ").append(mWhiteListedDocTypes).append(", ");
        builder.append("MailAttachmentSharingDisabled: ").append(mIsMailAttachmentSharingDisabled).append(", ");
        builder.append("MaaS360GatewayForAppSdkEnabled: ").append(mMaaS360GatewayForAppSdkEnabled).append(", ");
        builder.append("DefaultMaaS360EnterpriseGateway: ").append(mDefaultMaaS360EnterpriseGateway).append(", ");
        builder.append("RegionalMaaS360EnterpriseGateways: ").append(mRegionalMaaS360EnterpriseGateways).append(", ");
        builder.append("ProxyAllowedList: ").append(mProxyAllowedList).append(", ");
        builder.append("ProxyBlockedList: ").append(mProxyBlockedList).append(", ");
        builder.append("RestrictFromCamera: ").append(mIsRestrictFromCamera).append(", ");
        builder.append("RestrictFromGallery: ").append(mIsRestrictFromGallery).append(", ");
        builder.append("RestrictFromSDCard: ").append(mIsRestrictFromSDCard).append(", ");
        builder.append("AllowImportFromApps: ").append(mIsAllowImportFromApps).append(", ");
        builder.append("FileImportAllowedApps: ").append(mFileImportAllowedApps).append(", ");
        builder.append("WorkplaceApps: ").append(mWorkplaceApps).append(", ");
        builder.append("AppAnalyticsEnabled: ").append(mIsAppAnalyticsEnabled).append(", ");
        builder.append("DiagnosticsLogAllowed: ").append(mIsDiagnosticsLogAllowed).append(", ");
        builder.append("ShareAllowed: ").append(mIsShareAllowed).append(", ");
        builder.append("RMSEnabled: ").append(mIsRMSEnabled).append(", ");
        builder.append("RMSClientId: ").append(mRMSClientId).append(", ");
        builder.append("UseMSBroker: ").append(mUseMSBroker);

        return builder.toString();
    }
}
