/*
 * Carries a pinning-enabled flag, a list of URL-and-certificate pairs and a list of proxy
 * certificates, serialized as whole objects with Java serialization. writeToString writes the flag
 * and then each list with writeObject, so the list classes and their elements, including the
 * nested CertPinningInfo, enter the stream with their class descriptors. readFromString reads them
 * back through newInputStream, whose resolveClass filter admits strings, arrays, CertPinningInfo,
 * the certificate replacement form and java.util collections.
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
import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MaaS360CertPinningInfo implements IMaaS360Parcelable {

    private static final String LOG_TAG = MaaS360CertPinningInfo.class.getSimpleName();

    private boolean mCertPinningEnabled;
    private List<CertPinningInfo> mCertPinningInfoList;
    private List<X509Certificate> mProxyPinningCerts;

    /**
     * Starts with empty lists so the getters and toString work before any read.
     */
    public MaaS360CertPinningInfo() {
        mCertPinningInfoList = new ArrayList<>();
        mProxyPinningCerts = new ArrayList<>();
    }

    public MaaS360CertPinningInfo(boolean certPinningEnabled,
            List<CertPinningInfo> certPinningInfoList,
            List<X509Certificate> proxyPinningCerts) {
        // The lists are kept by reference, not copied.
        mCertPinningEnabled = certPinningEnabled;
        mCertPinningInfoList = certPinningInfoList;
        mProxyPinningCerts = proxyPinningCerts;
    }

    public boolean isCertPinningEnabled() {
        return mCertPinningEnabled;
    }

    public List<CertPinningInfo> getCertPinningInfoList() {
        return mCertPinningInfoList;
    }

    public List<X509Certificate> getProxyPinningCerts() {
        return mProxyPinningCerts;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeBoolean(mCertPinningEnabled);
            so.writeObject(mCertPinningInfoList);
            so.writeObject(mProxyPinningCerts);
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

        // The lists are reset to empty before the version check, so with peers older than
        // IPC_LIB_VERSION_532 they end up empty while mCertPinningEnabled keeps its prior value.
        mCertPinningInfoList = new ArrayList<CertPinningInfo>();
        mProxyPinningCerts = new ArrayList<X509Certificate>();

        if (sdkVersion >= Utils.IPC_LIB_VERSION_532) {
            mCertPinningEnabled = si.readBoolean();
            // These casts are unchecked: element types are not verified here, only the classes the
            // resolveClass filter admits.
            mCertPinningInfoList = (List<CertPinningInfo>) si.readObject();
            mProxyPinningCerts = (List<X509Certificate>) si.readObject();
        }
    }

    private static ObjectInputStream newInputStream(InputStream in) throws IOException {
        // X509Certificate objects are serialized through Certificate's writeReplace as the nested
        // CertificateRep class, so that class is matched by its binary name.
        final String certificateRep = Certificate.class.getName() + "$CertificateRep";
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                Class<?> cls = super.resolveClass(desc);
                // Collection classes pass only when their name starts with "java.util.", so
                // ArrayList is accepted while a collection from another package is not; every
                // other class throws InvalidClassException before an instance is built.
                if (cls == String.class || cls.isArray() || cls == CertPinningInfo.class
                        || certificateRep.equals(cls.getName())
                        || (Collection.class.isAssignableFrom(cls)
                                && cls.getName().startsWith("java.util."))) {
                    return cls;
                }
                throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
            }
        };
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Enabled: ").append(mCertPinningEnabled).append("\n");
        builder.append("Certs: ").append(mCertPinningInfoList).append("\n");
        builder.append("Proxy Certs: ").append(mProxyPinningCerts).append("\n");
        return builder.toString();
    }

    /**
     * Represents single cert pinning info
     */
    public static class CertPinningInfo implements Serializable {
        /**
         * This value goes into each payload's class descriptor, and a reader whose value differs
         * fails the read with InvalidClassException.
         */
        private static final long serialVersionUID = -2299649028510233456L;
        private String mPinningUrl;
        /**
         * Written by default serialization, which carries the certificate in its replacement form.
         */
        private X509Certificate mPinningCert;

        public CertPinningInfo(String pinningUrl, X509Certificate pinningCert) {
            mPinningUrl = pinningUrl;
            mPinningCert = pinningCert;
        }

        public String getPinningUrl() {
            return mPinningUrl;
        }

        public X509Certificate getPinningCert() {
            return mPinningCert;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("URL: ").append(mPinningUrl).append("\n");
            builder.append("Cert: ").append(mPinningCert.toString());
            return builder.toString();
        }
    }
}
