/*
 * Carries one analytics setting as a name and value pair of strings. writeToString serializes name
 * then value with an ObjectOutputStream and returns null after logging if that fails;
 * readFromString reads the two strings back in the same order, but only when the version reaches
 * IPC_LIB_VERSION_530.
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

public class MaaS360AnalyticsSetting implements IMaaS360Parcelable, Serializable {

    private static final long serialVersionUID = 365082604354665088L;

    private static final String loggerName = MaaS360AnalyticsEvent.class.getSimpleName();

    private String name;

    private String value;

    /**
     * Lets the factory instantiate this class reflectively; name and value stay null until
     * readFromString fills them.
     */
    public MaaS360AnalyticsSetting() {

    }

    public MaaS360AnalyticsSetting(String name,String value){
        this.name = name;
        this.value = value;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    @Override
    public byte[] writeToString() {
        byte[] retVal = null;
        ByteArrayOutputStream bo;
        ObjectOutputStream so;
        try {
            bo = new ByteArrayOutputStream();
            so = new ObjectOutputStream(bo);
            // Either string may be null; it is written as a null reference and read back as null.
            so.writeObject(name);
            so.writeObject(value);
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
                // Only String descriptors pass, so a payload holding any other object type fails
                // with InvalidClassException before that object is built.
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in analytics setting");
                }
                return super.resolveClass(desc);
            }
        };
        // Below that version the method returns without reading, leaving name and value as they
        // were.
        if (parcelableVersion >= Utils.IPC_LIB_VERSION_530) {
            name = (String) si.readObject();
            value = (String) si.readObject();
        }

    }

}
