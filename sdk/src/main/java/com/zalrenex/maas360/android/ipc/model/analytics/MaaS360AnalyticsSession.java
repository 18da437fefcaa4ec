/*
 * Carries one analytics session: date, name, count, duration and network. writeToString always
 * emits all five fields in that order, or returns null after logging an error; readFromString
 * reads the first four once the version reaches IPC_LIB_VERSION_530 and network only once it
 * reaches IPC_LIB_VERSION_575. Its reading stream accepts no class descriptor but String.
 */
package com.zalrenex.maas360.android.ipc.model.analytics;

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

public class MaaS360AnalyticsSession implements IMaaS360Parcelable, Serializable {

    private static final long serialVersionUID = 7325930146160096916L;

    private static final String loggerName = MaaS360AnalyticsSession.class.getSimpleName();

    private String date;

    private String name;

    private int count;

    private long duration;

    private String network;

    /**
     * Used by the factory's reflective creation; every field stays at its default until
     * readFromString runs.
     */
    public MaaS360AnalyticsSession() {

    }

    public MaaS360AnalyticsSession(String date, String name, int count, long duration, String network) {
        this.date = date;
        this.name = name;
        this.count = count;
        this.duration = duration;
        this.network = network;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the duration
     */
    public long getDuration() {
        return duration;
    }

   /**
    * @return the network
    */
    public String getNetwork() {
        return network;
    }

    @Override
    public byte[] writeToString() {
        byte[] retVal = null;
        ByteArrayOutputStream bo;
        ObjectOutputStream so;
        try {
            bo = new ByteArrayOutputStream();
            so = new ObjectOutputStream(bo);
            so.writeObject(date);
            so.writeObject(name);
            // count and duration go out as primitives between the string objects, so the reader
            // must call readInt then readLong at exactly these positions.
            so.writeInt(count);
            so.writeLong(duration);
            // Being last, network can be skipped by a reader below IPC_LIB_VERSION_575, which
            // stops after duration and leaves the trailing object unread.
            so.writeObject(network);
            so.flush();
            retVal = bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }
        return retVal;
    }

    @Override
    public void readFromString(byte[] modelBytes, int parcelableVersion) throws Exception {
        ObjectInputStream si;
        ByteArrayInputStream bi;
        bi = new ByteArrayInputStream(modelBytes);
        si = new ObjectInputStream(bi) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Rejects any descriptor other than String before an object is created from it,
                // ending the read with InvalidClassException.
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in analytics session");
                }
                return super.resolveClass(desc);
            }
        };
        if (parcelableVersion >= Utils.IPC_LIB_VERSION_530) {
            date = (String) si.readObject();
            name = (String) si.readObject();
            count = si.readInt();
            duration = si.readLong();
        }
        // With a version that passes the first check but not this one, network keeps its prior
        // value, null on a fresh instance.
        if(parcelableVersion >= Utils.IPC_LIB_VERSION_575){
            network = (String) si.readObject();
        }
    }

}
