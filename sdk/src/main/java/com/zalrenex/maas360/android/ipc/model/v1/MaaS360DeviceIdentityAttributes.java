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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Provides a generic descriptor for the device. This can be used for
 * describing the device to be accessing the corporate account or for
 * enrolling as part of a corporate account.
 * Though are few basic attributes pulled from the device it is expected
 * that the client application will provide such app governed information.
 *
 */
public class MaaS360DeviceIdentityAttributes implements IMaaS360Parcelable {
    
    /**
     * The tag is taken from MaaS360Context, so log lines from this class appear under that name.
     */
    private static final String loggerName = MaaS360Context.class.getSimpleName();
    
    /**
     * A generic key value pair.
     */
    private Map<String, String> mKeyValuePairs = new HashMap<String, String>();
    
    /** Default Constructor */
    public MaaS360DeviceIdentityAttributes() {}
    
    /**
     * Parameterized Constructor. Constructs the IPC model with the parameters provided.
     * @param keyValuePairs A generic map containing key value information. 
     */
    public MaaS360DeviceIdentityAttributes(Map<String, String> keyValuePairs) {
        // The map is held by reference rather than copied, so the caller's later changes show
        // here, and readFromString writes into the caller's map.
        mKeyValuePairs = keyValuePairs;
    }
    
    /**
     * Returns the value for the key specified.
     * @param key key for which the value is needed.
     * @return value for the key passed. 
     */
    public String getValue(String key) {
        return mKeyValuePairs.get(key);
    }

    /**
     * @return A set containing all the key for which values are available.
     */
    public Set<String> getKeySet() {
        return mKeyValuePairs.keySet();
    }
    
    /**
     * Writes the entry count first, then alternating keys and values. Failures are logged, and the
     * method returns null.
     */
    @Override
    public byte[] writeToString() {
        // Object to object stream.
        ByteArrayOutputStream bo = null;
        ObjectOutputStream so = null;
        try {
            bo = new ByteArrayOutputStream();
            so = new ObjectOutputStream(bo);
            // A null map throws NullPointerException, which causes a null return. The constructor
            // accepts a null map without any check.
            so.writeInt(mKeyValuePairs.size());
            // Write out all the keys.
            for(String key : mKeyValuePairs.keySet()) {
                so.writeObject(key);
                so.writeObject(mKeyValuePairs.get(key));
            }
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
     * Entries are added with put into the existing map, so earlier entries are kept and a repeated
     * key keeps its last value. Below version 500 nothing is read.
     */
    @Override
    public void readFromString(byte[] payload, int version) throws Exception {
        // Object to object stream.
        ByteArrayInputStream bi = null;
        ObjectInputStream si = null;
        bi = new ByteArrayInputStream(payload);
        si = newPayloadInputStream(bi);
        if (version >= Utils.IPC_LIB_VERSION_500 ) {
            // The count comes from the payload. A negative count reads nothing, and a count larger
            // than the data runs past the end and throws.
            int size = si.readInt();
            String key;
            String value;
            for (int i = 0; i < size; i++) {
                key = (String) si.readObject();
                value = (String) si.readObject();
                mKeyValuePairs.put(key, value);
            }
        }
    }

    public String toDisplayString() {
        StringBuilder builder = new StringBuilder();
        builder.append("KeyValuePairs: ").append(mKeyValuePairs).append(", ");
        return builder.toString();
    }
}
