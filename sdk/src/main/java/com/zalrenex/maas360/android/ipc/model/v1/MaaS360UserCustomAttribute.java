/*
 * Holds one user custom attribute as four strings (display name, key, value and type) and moves it
 * over IPC as a byte array. writeToString writes the four strings in that order. readFromString
 * reads them back in the same order when the given SDK version is at least
 * Utils.IPC_LIB_VERSION_525, using a stream that refuses any class other than String. The class
 * also implements Serializable with a fixed serialVersionUID, so standard Java serialization can
 * write it whole.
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
import java.io.Serializable;

public class MaaS360UserCustomAttribute implements IMaaS360Parcelable, Serializable {

    /**
     * This value is checked when a whole instance is deserialized, so changing it makes previously
     * written instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = -3039686398658520705L;

    private String displayName;
    private String key;
    private String value;
    private String type;

    private static final String loggerName = MaaS360UserCustomAttribute.class.getSimpleName();

    public MaaS360UserCustomAttribute() {
    }

    public MaaS360UserCustomAttribute(String displayName, String key, String value, String type) {
        this.displayName = displayName;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeObject(displayName);
            so.writeObject(key);
            so.writeObject(value);
            so.writeObject(type);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }

        return null;
    }

    @Override public void readFromString(byte[] payload, int sdkVersion) throws Exception {
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        // Any class descriptor other than String is refused, so null or plain-string fields pass,
        // while an object of any other type aborts the read before the fields are assigned.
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
            displayName = (String) si.readObject();
            key = (String) si.readObject();
            value = (String) si.readObject();
            type = (String) si.readObject();
        }
    }
}
