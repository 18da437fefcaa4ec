/*
 * Wraps one long time value for IPC, exposed as the last active time. writeToString stores it as
 * an eight-byte long, and readFromString restores it when the given SDK version reaches
 * Utils.IPC_LIB_VERSION_500.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaaS360SSOTime implements IMaaS360Parcelable {

    /**
     * Zero after the default constructor until readFromString fills it. The unit is whatever the
     * sender stored, since the code only copies the value.
     */
    private long mTime;

    private static final String loggerName = MaaS360SSOTime.class.getSimpleName();

    public MaaS360SSOTime () {
    }

    public MaaS360SSOTime (long time) {
        this.mTime = time;
    }

    public long getLastActiveTime() {
        return mTime;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeLong(mTime);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }

        return null;
    }

    @Override
    public void readFromString(byte[] payload, int sdkVersion) throws Exception  {
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        ObjectInputStream si = new ObjectInputStream(bi);

        if (sdkVersion >= Utils.IPC_LIB_VERSION_500) {
            mTime = si.readLong();
        }
    }
}
