package com.zalrenex.maas360.android.ipc.model.v1;

import android.util.Log;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.CompliantStatus;
import com.zalrenex.maas360.android.ipc.util.EnabledStatus;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import maas360.org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Contains information about the device security state. This information is
 * more of the state the device is on from a compliance and security view point.
 * <p>
 * This is a container class describing all the attributes of the device.
 * </p>
 */
public class MaaS360DeviceSecurityInfo implements IMaaS360Parcelable {
    
    private static final String loggerName = MaaS360DeviceSecurityInfo.class.getSimpleName();

    /**
     * If the device security scanner has detected that it is a rooted device.
     */
    private boolean mIsDeviceRooted;

    /**
     * Status of if the device is passcode compliant. A non - compliant device
     * is one where pass code policy configuration is not met.
     */
    private CompliantStatus mDevicePassCodeStatusCompliant;
    
    /**
     * Status if the hardware encryption is enabled or not.
     */
    private EnabledStatus mHardwareEncryptionEnabled;

    /**
     * If the master key vulnerability is present on this device.
     */
    private boolean mIsMasterKeyVulnerabilityPresent;

    /**
     * True if the device / user is currently in compliance. Otherwise false.
     */
    private boolean mIsInCompliance;

    /**
     * If the device is out of compliance, descriptions of the policies that
     * are violated.
     */
    private List<String> mOocReasons;

    /**
     * If the secure container would be blocked if the device is out of
     * compliance.
     */
    private boolean mIsContainerBlockOnOOC;
    
    private boolean mIsPolicyCompliant;
    
    private boolean mIsRulesCompliant;

	/**
	 * Log Level at which SDK logs are being persisted. Default value for older
	 * SDK is info.
	 */
	private int mLogLevel = Log.INFO;

    /** Default Constructor */
    public MaaS360DeviceSecurityInfo() {
    }

    /**
     * Parameterized Constructor. Constructs the IPC model with the parameters
     * provided.
     * 
     * @param isDeviceRooted
     *            - If the device security scanner has detected that it is a
     *            rooted device.
     * @param devicePasscodeStatusCompliant
     *            - If the device is passcode policy compliant
     * @param hardwareEncryptionEnabled
     *            - If the hardware encryption is enabled or not.
     * @param isMasterKeyVulnerabilityPresent
     *            - If the master key vulnerability identified on this device
     * @param isInCompliance
     *            - If the device is out of compliance or not.
     * @param oocReasons
     *            - If the device is ooc then descriptions of policy violation.
     * @param isContainerBlockOnOOC
     *            - If the secure container would be blocked if the device goes
     *            ooc.
     * @param isPolicyCompliant
     *            - If the device is security and passcode policy complaint.
     * @param isRulesCompliant
     *            - If the device is rules compliant.
     * @param logLevel
     *            - The Log Level at which SDK logs are being persisted.
     */
    public MaaS360DeviceSecurityInfo(boolean isDeviceRooted,
            CompliantStatus devicePasscodeStatusCompliant,
            EnabledStatus hardwareEncryptionEnabled,
            boolean isMasterKeyVulnerabilityPresent, boolean isInCompliance,
            List<String> oocReasons, boolean isContainerBlockOnOOC,
            boolean isPolicyCompliant, boolean isRulesCompliant, int logLevel) {
        mIsDeviceRooted = isDeviceRooted;
        mDevicePassCodeStatusCompliant = devicePasscodeStatusCompliant;
        mHardwareEncryptionEnabled = hardwareEncryptionEnabled;
        mIsMasterKeyVulnerabilityPresent = isMasterKeyVulnerabilityPresent;
        mIsInCompliance = isInCompliance;
        // This wraps the caller's list instead of copying it, so later changes to that list still
        // show through. A null list stays null.
        mOocReasons = oocReasons == null ? null : Collections.unmodifiableList(oocReasons);
        mIsContainerBlockOnOOC = isContainerBlockOnOOC;
        mIsPolicyCompliant = isPolicyCompliant;
        mIsRulesCompliant = isRulesCompliant;
		mLogLevel = logLevel;
    }

    /**
     * @return If the device security scanner has detected that it is a rooted
     *         device.
     */
    public boolean isDeviceRooted() {
        return mIsDeviceRooted;
    }

    /**
     * @return If the device is passcode policy compliant
     */
    public CompliantStatus devicePasscodeStatusCompliant() {
        return mDevicePassCodeStatusCompliant;
    }

    /**
     * @return the status if hardware encryption is enabled or not.
     */
    public EnabledStatus hardwareEncryptionEnabled() {
        return mHardwareEncryptionEnabled;
    }

    /**
     * @return If the master key vulnerability identified on this device
     */
    public boolean isMasterKeyVulnerabilityPresent() {
        return mIsMasterKeyVulnerabilityPresent;
    }
    
    /**
     * @return If the device is policy compliant.
     */
    public boolean isPolicyCompliant() {
    	return mIsPolicyCompliant;
    }

    /**
     * @return If the device is ooc then descriptions of policy violation
     */
    public List<String> getOocReasons() {
        return mOocReasons;
    }

    /**
     * @return If the secure container would be blocked if the device goes ooc.
     */
    public boolean isContainerBlockOnOOC() {
        return mIsContainerBlockOnOOC;
    }

    /**
     * @return If the device is out of compliance or not
     */
    public boolean isInCompliance() {
        return mIsInCompliance;
    }
    
    /**
     * @return If the device is rules compliant or not.
     */
    public boolean isRulesCompliant() {
    	return mIsRulesCompliant;
    }

	/**
	 * @return the mLogLevel
	 */
	public int getLogLevel() {
		return mLogLevel;
	}

    /**
     * Enums are sent as ordinals, and a null reason list is sent as zero entries. A null passcode
     * or encryption status throws NullPointerException and leads to a null return. Field order
     * must match readFromString.
     */
    @Override
    public byte[] writeToString() {
        // Object to object stream.
        ByteArrayOutputStream bo = null;
        ObjectOutputStream so = null;
        try {
            bo = new ByteArrayOutputStream();
            so = new ObjectOutputStream(bo);
            so.writeBoolean(mIsDeviceRooted);
            so.writeInt(mDevicePassCodeStatusCompliant.ordinal());
			so.writeInt(mHardwareEncryptionEnabled.ordinal());
			so.writeBoolean(mIsMasterKeyVulnerabilityPresent);
            so.writeBoolean(mIsInCompliance);
            // A null reason list is written as an empty one.
            if (null != mOocReasons) {
                so.writeInt(mOocReasons.size());
                for (String reason : mOocReasons) {
                    so.writeObject(reason);
                }
            } else {
                so.writeInt(0);
            }
            so.writeBoolean(mIsContainerBlockOnOOC);
            so.writeBoolean(mIsPolicyCompliant);
            so.writeBoolean(mIsRulesCompliant);
			so.writeInt(mLogLevel);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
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
     * The fields must be read in the same order they are written. Below 510 the policy and rules
     * flags stay false, and below 532 the log level keeps its existing value.
     */
    @Override
    public void readFromString(byte[] payload, int version) throws Exception {
        // Object to object stream.
        ByteArrayInputStream bi = null;
        ObjectInputStream si = null;
        bi = new ByteArrayInputStream(payload);
        si = newPayloadInputStream(bi);
        if (version >= Utils.IPC_LIB_VERSION_500) {
            mIsDeviceRooted = si.readBoolean();
            // If an ordinal is out of range for CompliantStatus or EnabledStatus, this throws
            // ArrayIndexOutOfBoundsException.
            mDevicePassCodeStatusCompliant = CompliantStatus.values()[si
                    .readInt()];
            mHardwareEncryptionEnabled = EnabledStatus.values()[si
                    .readInt()];
            mIsMasterKeyVulnerabilityPresent = si.readBoolean();
            mIsInCompliance = si.readBoolean();

            // The length must not be negative, because the ArrayList constructor rejects negative
            // capacities. A null list written earlier comes back as an empty list, so equals sees
            // a difference between null and empty after a round trip.
            int length = si.readInt();
            // The list read here can be modified, unlike the one stored by the constructor.
            mOocReasons = new ArrayList<String>(length);
            for (int i = 0; i < length; i++) {
                mOocReasons.add((String) si.readObject());
            }
            mIsContainerBlockOnOOC = si.readBoolean();
        }
        
        if (version >= Utils.IPC_LIB_VERSION_510) {
        	mIsPolicyCompliant = si.readBoolean();
        	mIsRulesCompliant = si.readBoolean();
        }
		if (version >= Utils.IPC_LIB_VERSION_532) {
			mLogLevel = si.readInt();
		}
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other){
    	if(other == null){
    		return false;
    	}
    	if(!(other instanceof MaaS360DeviceSecurityInfo)){
    		return false;
    	}
    	MaaS360DeviceSecurityInfo otherInfo = (MaaS360DeviceSecurityInfo) other;
        return otherInfo.mDevicePassCodeStatusCompliant == mDevicePassCodeStatusCompliant &&
                otherInfo.mIsDeviceRooted == mIsDeviceRooted &&
                otherInfo.mHardwareEncryptionEnabled == mHardwareEncryptionEnabled &&
                otherInfo.mIsMasterKeyVulnerabilityPresent == mIsMasterKeyVulnerabilityPresent &&
                otherInfo.mIsInCompliance == mIsInCompliance &&
                otherInfo.mIsPolicyCompliant == mIsPolicyCompliant &&
                otherInfo.mIsRulesCompliant == mIsRulesCompliant &&
                otherInfo.mIsContainerBlockOnOOC == mIsContainerBlockOnOOC &&
                areListsEqual(otherInfo.mOocReasons, mOocReasons) &&
				otherInfo.mLogLevel == mLogLevel;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode(){
    	// The reason list is hashed as a set, since equals ignores its order.
    	HashCodeBuilder builder = new HashCodeBuilder(17, 31);
    	builder.append(mDevicePassCodeStatusCompliant).append(mIsDeviceRooted)
    		.append(mHardwareEncryptionEnabled).append(mIsMasterKeyVulnerabilityPresent)
    		.append(mIsInCompliance).append(mIsPolicyCompliant).append(mIsRulesCompliant)
    		.append(mIsContainerBlockOnOOC).append(mOocReasons == null ? null : new HashSet<String>(mOocReasons))
			.append(mLogLevel);
    	return builder.toHashCode();
    }
    
    /**
     * Checks that both lists hold the same elements the same number of times, ignoring order.
     * For example, [a,b,a] and [a,a,b] count as equal, [a,a,b] and [a,b,b] do not.
     */
    private boolean areListsEqual(List<String> list1, List<String> list2){
    	if(list1 == null && list2 ==null){
    		return true;
    	}
    	if(list1 != null && list2 == null){
    		return false;
    	}
    	if(list1 == null && list2 != null){
    		return false;
    	}
    	if(list1.size() != list2.size()){
    		return false;
    	}
    	for (String reason : list1) {
    		if (Collections.frequency(list1, reason) != Collections.frequency(list2, reason)) {
    			return false;
    		}
    	}
    	return true;
    }

    public String toDisplayString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DeviceRooted: ").append(mIsDeviceRooted).append(", ");
        builder.append("PasscodeStatus: ").append(mDevicePassCodeStatusCompliant).append(", ");
        builder.append("HardwareEncryption: ").append(mHardwareEncryptionEnabled).append(", ");
        builder.append("MasterVulnerability: ").append(mIsMasterKeyVulnerabilityPresent).append(", ");
        builder.append("InCompliance: ").append(mIsInCompliance).append(", ");
        builder.append("OOCReasons: ").append(mOocReasons).append(", ");
        builder.append("ContainerBlockOnOOC: ").append(mIsContainerBlockOnOOC).append(", ");
        builder.append("IsPolicyCompliant: ").append(mIsPolicyCompliant).append(", ");
        builder.append("IsRulesCompliant: ").append(mIsRulesCompliant).append(", ");
        builder.append("LogLevel: ").append(mLogLevel);
        return builder.toString();
    }
}
