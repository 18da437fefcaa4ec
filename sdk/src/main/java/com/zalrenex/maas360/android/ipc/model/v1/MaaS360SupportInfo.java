/*
 * Carries app support details for IPC: a version code, an app status, the time a blocked status
 * was received, and an upgrade message. writeToString serializes them in that order.
 * readFromString reads them back from Utils.IPC_LIB_VERSION_525 on, through an ObjectInputStream
 * that rejects any class descriptor other than String. Equality and hashing use only the app
 * status and version code, so two instances that differ only in time or message compare equal.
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

import maas360.org.apache.commons.lang3.builder.HashCodeBuilder;

public class MaaS360SupportInfo implements IMaaS360Parcelable {

    private String versionCode;
    private String appStatus;
    private long blockedStatusReceivedTime;
    private String upgradeMsg = "";

    private static final String loggerName = MaaS360SupportInfo.class.getSimpleName();

    public MaaS360SupportInfo() {
    }


    public MaaS360SupportInfo(String versionCode, String appStatus, long blockedStatusReceivedTime, String upgradeMsg) {
        this.versionCode = versionCode;
        this.appStatus = appStatus;
        this.blockedStatusReceivedTime = blockedStatusReceivedTime;
        this.upgradeMsg = upgradeMsg;
    }

    @Override public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeObject(versionCode);
            so.writeObject(appStatus);
            so.writeLong(blockedStatusReceivedTime);
            so.writeObject(upgradeMsg);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }

        return null;
    }

    @Override public void readFromString(byte[] payload, int sdkVersion) throws Exception {
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        ObjectInputStream si = new ObjectInputStream(bi) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
                }
                return super.resolveClass(desc);
            }
        };

        if (sdkVersion >= Utils.IPC_LIB_VERSION_525) {
            versionCode = (String) si.readObject();
            appStatus = (String) si.readObject();
            blockedStatusReceivedTime = si.readLong();
            upgradeMsg = (String) si.readObject();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof MaaS360SupportInfo)) {
            return false;
        }
        MaaS360SupportInfo otherSupportInfo = (MaaS360SupportInfo) other;
        return ((appStatus == null ? otherSupportInfo.appStatus == null : appStatus.equals(otherSupportInfo.appStatus))
                && (versionCode == null ? otherSupportInfo.versionCode == null : versionCode.equals(otherSupportInfo.versionCode)));
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31); // two prime numbers
        builder.append(appStatus).append(versionCode);
        return builder.toHashCode();
    }

    public String getVersionCode() {
        return versionCode;
    }


    public String getAppStatus() {
        return appStatus;
    }


    public long getBlockedStatusReceivedTime() {
        return blockedStatusReceivedTime;
    }

    public String getUpgradeMsg() {
        return upgradeMsg;
    }
}
