/*
 * Carries selective-wipe state for IPC: whether a wipe is enforced, whether the container is
 * blocked on wipe, and a reason. The reason appears in the stream only while a wipe is enforced,
 * so writeToString and readFromString both branch on the enforced flag to keep the byte layout
 * aligned.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaaS360SelectiveWipeStatus implements IMaaS360Parcelable {

    private boolean mIsSelectiveWipeEnforced;
    private boolean mIsBlockContainerOnSelectiveWipe;
    /**
     * After a read, this is null whenever the enforced flag is false.
     */
    private SelectiveWipeReasons mReason;

    private static final String loggerName = MaaS360SelectiveWipeStatus.class.getSimpleName();

    public MaaS360SelectiveWipeStatus () {
    }

    public MaaS360SelectiveWipeStatus(boolean isSelectiveWipeEnforced, boolean isBlockContainerOnSelectiveWipe, SelectiveWipeReasons reason) {
        super();
        this.mIsSelectiveWipeEnforced = isSelectiveWipeEnforced;
        this.mIsBlockContainerOnSelectiveWipe = isBlockContainerOnSelectiveWipe;
        this.mReason = reason;
    }

    public boolean isSelectiveWipeEnforced() {
        return mIsSelectiveWipeEnforced;
    }

    public boolean isBlockContainerOnWipe() {
        return mIsBlockContainerOnSelectiveWipe;
    }

    public SelectiveWipeReasons getSelectiveWipeReason() {
        return mReason;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeBoolean(mIsSelectiveWipeEnforced);
            so.writeBoolean(mIsBlockContainerOnSelectiveWipe);
            // the reason is only sent while a wipe is enforced
            if (mIsSelectiveWipeEnforced) {
                // The reason is written as an ordinal, so both ends need the same
                // SelectiveWipeReasons order. A null reason while the wipe is enforced throws
                // here, and the method then logs and returns null.
                so.writeInt(mReason.ordinal());    
            }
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
            mIsSelectiveWipeEnforced = si.readBoolean();
            mIsBlockContainerOnSelectiveWipe = si.readBoolean();
            // Example: enforced=true with blocked=false gives two booleans followed by an int,
            // which is read as the reason. enforced=false gives only the two booleans, so the
            // reason is cleared instead of reading an int that is not there.
            if (mIsSelectiveWipeEnforced) {
                mReason = SelectiveWipeReasons.values()[si.readInt()];
            } else {
                mReason = null;
            }
        }
    }
}
