/*
 * Holds browser and gateway settings, namely two flags, a default gateway, a map of regional
 * gateways, allowed and blocked proxy lists, and certificate bytes with a password, and converts
 * them to and from a Java serialization byte stream. writeToString lays the fields out in a fixed
 * order with each collection preceded by its element count, and readFromString walks the same
 * layout, so both methods must change together. The reader accepts only String and byte[] class
 * descriptors and gates the certificate fields on a newer library version than the rest. equals
 * and hashCode cover the same eight fields, which keeps them consistent.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import maas360.org.apache.commons.lang3.builder.EqualsBuilder;
import maas360.org.apache.commons.lang3.builder.HashCodeBuilder;

public class MaaS360BrowserAppConfig implements IMaaS360Parcelable {

    private static final String LOG_TAG = MaaS360BrowserAppConfig.class.getSimpleName();
    private boolean mIsSecureBrowserPropertyEnabled;
    private boolean mMaaS360GatewayForIntranetAccessEnabled;
    private String mDefaultMaaS360EnterpriseGateway;
    private Map<String, String> mRegionalMaaS360EnterpriseGateways;
    private List<String> mProxyAllowedList;
    private List<String> mProxyBlockedList;
    /**
     * Read only from peers at IPC_LIB_VERSION_640 or later; with older peers it keeps its prior
     * value.
     */
    private byte[] certDataForCertBasedAuth ;
    private String certPasswordForCertBasedAuth;

    public byte[] getCertDataForCertBasedAuth() {
        return certDataForCertBasedAuth;
    }

    public String getCertPasswordForCertBasedAuth() {
        return certPasswordForCertBasedAuth;
    }

    public MaaS360BrowserAppConfig() {
    }

    /**
     * The map, lists and certificate array are stored by reference, so later changes the caller
     * makes to them show up here and in the serialized form.
     */
    public MaaS360BrowserAppConfig(
            boolean isSBPropertyEnabled,
            boolean maaS360GatewayForIntranetAccessEnabled,
            String defaultMaaS360EnterpriseGateway,
            Map<String,
            String> regionalMaaS360EnterpriseGateways,
            List<String> proxyAllowedList,
            List<String> proxyBlockedList, byte[] cert, String certPassword) {
        super();
        this.mIsSecureBrowserPropertyEnabled = isSBPropertyEnabled;
        this.mMaaS360GatewayForIntranetAccessEnabled = maaS360GatewayForIntranetAccessEnabled;
        this.mDefaultMaaS360EnterpriseGateway = defaultMaaS360EnterpriseGateway;
        this.mRegionalMaaS360EnterpriseGateways = regionalMaaS360EnterpriseGateways;
        this.mProxyAllowedList = proxyAllowedList;
        this.mProxyBlockedList = proxyBlockedList;
        this.certDataForCertBasedAuth=cert;
        this.certPasswordForCertBasedAuth = certPassword; }

    public boolean isSecureBrowserPropertyEnabled() {
        return mIsSecureBrowserPropertyEnabled;
    }

    public boolean isMaaS360GatewayForIntranetAccessEnabled() {
        return mMaaS360GatewayForIntranetAccessEnabled;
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


    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (!(other instanceof MaaS360BrowserAppConfig))
            return false;
        MaaS360BrowserAppConfig otherConfig = (MaaS360BrowserAppConfig) other;
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder's object append compares arrays element by element, so two configs holding
        // equal certificate bytes in different arrays are equal.
        builder.append(mIsSecureBrowserPropertyEnabled, otherConfig.isSecureBrowserPropertyEnabled())
                .append(mMaaS360GatewayForIntranetAccessEnabled,
                        otherConfig.isMaaS360GatewayForIntranetAccessEnabled())
                .append(mDefaultMaaS360EnterpriseGateway,
                        otherConfig.getDefaultMaaS360EnterpriseGateway())
                .append(mRegionalMaaS360EnterpriseGateways,
                        otherConfig.getRegionalMaaS360EnterpriseGateways())
                .append(mProxyAllowedList, otherConfig.getProxyAllowedList())
                .append(mProxyBlockedList, otherConfig.getProxyBlockedList())
                .append(certDataForCertBasedAuth,otherConfig.getCertDataForCertBasedAuth())
                .append(certPasswordForCertBasedAuth,otherConfig.getCertPasswordForCertBasedAuth());
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        // HashCodeBuilder likewise hashes the certificate array by content, matching equals.
        builder.append(mIsSecureBrowserPropertyEnabled)
                .append(mMaaS360GatewayForIntranetAccessEnabled)
                .append(mDefaultMaaS360EnterpriseGateway)
                .append(mRegionalMaaS360EnterpriseGateways).append(mProxyAllowedList)
                .append(mProxyBlockedList).append(certDataForCertBasedAuth)
                .append(certPasswordForCertBasedAuth);
        return builder.toHashCode();
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeBoolean(mIsSecureBrowserPropertyEnabled);
            so.writeBoolean(mMaaS360GatewayForIntranetAccessEnabled);
            so.writeObject(mDefaultMaaS360EnterpriseGateway);
            // A null map or list throws NullPointerException here or below; it is caught and
            // logged, and the method returns null.
            Set<String> keys = mRegionalMaaS360EnterpriseGateways.keySet();
            // Each collection is written as an int count followed by its entries; for a map of
            // "eu" to "gw1" this writes 1, then "eu", then "gw1".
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
            for(String  proxyString : mProxyBlockedList) {
               so.writeObject(proxyString);
            }
            // The certificate fields are always written, even though readers told of an older
            // version stop before them and leave the trailing bytes unread.
            so.writeObject(certDataForCertBasedAuth);
            so.writeObject(certPasswordForCertBasedAuth);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e);
        }
        return null;
    }

    @Override
    public void readFromString(byte[] payload, int sdkVersion) throws Exception {
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        ObjectInputStream si = newInputStream(bi);
        int numberOfKeys;
        int numberOfItems;
        // For older peers no fields are read at all, so a no-argument instance keeps its defaults:
        // false flags and null strings, map and lists.
        if (sdkVersion >= Utils.IPC_LIB_VERSION_515) {
            mIsSecureBrowserPropertyEnabled = si.readBoolean();
            mMaaS360GatewayForIntranetAccessEnabled = si.readBoolean();
            mDefaultMaaS360EnterpriseGateway = (String) si.readObject();
            // A fresh map and fresh lists replace any previous ones, so a read never merges with
            // earlier contents.
            mRegionalMaaS360EnterpriseGateways = new HashMap<String, String>();
            numberOfKeys = si.readInt();
            // A count of zero or less runs no iterations; a repeated key overwrites its earlier
            // value in the HashMap.
            for (int i = 0; i < numberOfKeys; i++) {
                String key = (String) si.readObject();
                String value = (String) si.readObject();
                mRegionalMaaS360EnterpriseGateways.put(key, value);
            }

            mProxyAllowedList = new ArrayList<>();
            numberOfItems = si.readInt();

            for (int i = 0; i < numberOfItems; i++) {
                mProxyAllowedList.add((String) si.readObject());
            }

            mProxyBlockedList = new ArrayList<>();
            numberOfItems = si.readInt();

            for (int i = 0; i < numberOfItems; i++) {
                mProxyBlockedList.add((String) si.readObject());
            }
            if (sdkVersion >= Utils.IPC_LIB_VERSION_640) {
                // These casts match the writer's writeObject of a byte[] and a String; a null
                // written there reads back as null.
                certDataForCertBasedAuth = (byte[])si.readObject();
                certPasswordForCertBasedAuth = (String)si.readObject();
            }
        }
    }

    private static ObjectInputStream newInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                Class<?> cls = super.resolveClass(desc);
                // byte[] is admitted alongside String because the certificate data is written as a
                // byte array; any other descriptor fails before its object is built.
                if (cls != String.class && cls != byte[].class) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
                }
                return cls;
            }
        };
    }

}
