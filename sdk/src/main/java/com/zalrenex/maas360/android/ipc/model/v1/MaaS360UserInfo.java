/*
 * Holds a user's DN, group list, username and custom attribute map, and turns them into a byte
 * array and back with Java object streams. writeToString writes all four in one fixed order, and
 * readFromString reads that same order back, taking each section only when the sender's sdkVersion
 * is high enough, so the two methods must change together. Reading goes through
 * newObjectInputStream, which refuses any class outside a small allowed set before it is loaded.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to hold user related information.
 */
public class MaaS360UserInfo implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360UserInfo.class.getSimpleName();
    
    private String mUserDN;
    /**
     * Null after the default constructor, a read-only view after the four-argument constructor,
     * and a plain mutable ArrayList after readFromString.
     */
    private List<String> mUserGroups;
    private String mUsername;
    //Always provide a blank map if userCustomAttribute is not there
    private Map<String, MaaS360UserCustomAttribute> mUserCustomAttributeMap = new HashMap<String, MaaS360UserCustomAttribute>();
    
    /**
     * Leaves DN, groups and username null and the attribute map empty, ready for readFromString to
     * fill.
     */
    public MaaS360UserInfo() {
        
    }

    public MaaS360UserInfo(String userDN, List<String> userGroups, String username,
            Map<String, MaaS360UserCustomAttribute> userCustomAttributeMap) {
        this.mUserDN = userDN;
        // A read-only view over the caller's list, so later changes to that list still show
        // through; a null list throws NullPointerException here.
        this.mUserGroups = Collections.unmodifiableList(userGroups);
        this.mUsername = username;
        // Replaces the default empty map, so this may be null; writeToString then writes a count
        // of 0.
        this.mUserCustomAttributeMap = userCustomAttributeMap;
    }

    public String getUserDN() {
        return mUserDN;
    }

    public List<String> getUserGroups() {
        return mUserGroups;
    }

    public String getUsername() {
        return mUsername;
    }

    public Map<String, MaaS360UserCustomAttribute> getUserCustomAttributeMap() {
        return mUserCustomAttributeMap;
    }

    @Override
    public byte[] writeToString() {

        try {
            ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
            // Stream layout: DN, group count, each group, username, attribute count, then key and
            // value pairs; readFromString depends on exactly this order.
            ObjectOutputStream objectOutput = new ObjectOutputStream(outputBytes);
            // Add persisted user DN
            objectOutput.writeObject(mUserDN);
            // Add persisted user groups
            objectOutput.writeInt(mUserGroups.size());
            for (String userGroup : mUserGroups) {
                objectOutput.writeObject(userGroup);
            }
            
            // Add username & user custom attributes
            objectOutput.writeObject(mUsername);
            if (mUserCustomAttributeMap != null) {
                objectOutput.writeInt(mUserCustomAttributeMap.size());
                for (String key : mUserCustomAttributeMap.keySet()) {
                    objectOutput.writeObject(key);
                    objectOutput.writeObject(mUserCustomAttributeMap.get(key));
                }
            } else {
                // A null map is written as zero entries, so a reader ends up with an empty map
                // rather than null.
                objectOutput.writeInt(0);
            }

            objectOutput.flush();
            
            return outputBytes.toByteArray();
        } catch (Exception e) {
            // Any failure, including a null group list, is only logged, and the caller gets null
            // instead of bytes.
            Maas360Logger.e(loggerName, e);
        }
        return null;
    }

    @Override
    public void readFromString(byte[] payload, int sdkVersion) throws Exception {

        ByteArrayInputStream inputBytes = new ByteArrayInputStream(payload);
        ObjectInputStream objectInput = newObjectInputStream(inputBytes);
        
        // Parse persisted userDN & userGroups
        if (sdkVersion >= Utils.IPC_LIB_VERSION_500) {
            // Read only when the sender is at or above IPC_LIB_VERSION_500; otherwise DN and
            // groups keep their current values.
            mUserDN = (String) objectInput.readObject();
            int length = objectInput.readInt();
            // A negative count from the stream makes this constructor throw
            // IllegalArgumentException.
            mUserGroups = new ArrayList<String>(length);
            for (int i = 0; i < length; ++i) {
                mUserGroups.add((String) objectInput.readObject());
            }
        }
        
        // Parse persisted username & user custom attributes
        if (sdkVersion >= Utils.IPC_LIB_VERSION_525) {
            mUsername = (String) objectInput.readObject();
            int length = objectInput.readInt();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    String key = (String) objectInput.readObject();
                    MaaS360UserCustomAttribute value = (MaaS360UserCustomAttribute) objectInput.readObject();
                    // Entries are added to the existing map without clearing it, so keys already
                    // present are overwritten and others stay.
                    mUserCustomAttributeMap.put(key, value);
                }
            }
        }
    }

    private static ObjectInputStream newObjectInputStream(ByteArrayInputStream inputBytes) throws IOException {
        return new ObjectInputStream(inputBytes) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Only String, java.lang.Enum and classes under the model package prefix resolve;
                // Enum is needed because a serialized enum constant also carries Enum's class
                // descriptor. Anything else fails with InvalidClassException before its class is
                // loaded.
                if (!String.class.getName().equals(name) && !Enum.class.getName().equals(name)
                        && !name.startsWith("com.zalrenex.maas360.android.ipc.model.")) {
                    throw new InvalidClassException(name, "Unexpected class in payload");
                }
                return super.resolveClass(desc);
            }
        };
    }

    public String toDisplayString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UserDN: ").append(mUserDN).append(", ");
        builder.append("UserGroups: ").append(mUserGroups).append(", ");
        builder.append("Username: ").append(mUsername).append(", ");
        builder.append("UserCustomAttributeMap: ").append(mUserCustomAttributeMap);
        return builder.toString();
    }
}
