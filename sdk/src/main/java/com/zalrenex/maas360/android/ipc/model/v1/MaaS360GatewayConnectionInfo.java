/*
 * Carries the settings and live state of one gateway connection across processes as a byte array:
 * credentials, tokens, session key material, pinning certificates, a client certificate and
 * trusted host names. writeToString emits every field in a fixed order, writing the two enums as
 * ordinals and each list as a count followed by its items. readFromString walks that same order
 * and reads each group only when sdkVersion reaches the group's threshold. Unlike the other
 * payload classes here, every field also has a setter, so an instance can be built empty, filled
 * in and then written.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class MaaS360GatewayConnectionInfo implements IMaaS360Parcelable {

    private static final String LOG_TAG = MaaS360GatewayConnectionInfo.class.getSimpleName();
    public static final String GATEWAY_GUID_INTENT_EXTRA_STRING =
            "GATEWAY_GUID_INTENT_EXTRA_STRING";

    /**
     * Written and read by ordinal. Reordering the constants, or adding one anywhere but the end,
     * changes what existing payloads decode to.
     */
    public static enum GatewayConnectionMode {
        RELAY, //relay authentication
        DIRECT,//gateway authentication
    }

    /**
     * Also serialized by ordinal, so the position numbers beside each constant are the values
     * found in payloads and must stay stable.
     */
    public static enum GatewayState {
        NOT_CONNECTED,//0
        CONNECTED,//1
        FAILED,//2
        FAILED_AUTH,//3
        FAILED_TIMED_OUT, //4
        FAILED_NO_CONNECTION,//5
        FAILED_BLOCKED,//6
        CANCELLED,//7
        FAILED_TIMESTAMP,//8
        FAILED_CERT_DOWNLOAD,//9
        FAILED_CERT_AUTH //10
    }

    private String mGatewayConnectionGuid; //the gateway connection guid
    private boolean mUseCachedCredentials;
    private String mUsername; //the gateway user name
    private String mDomain; // User domain name
    private String mPassword; //the gateway password
    private GatewayConnectionMode mGatewayConnectionMode; //gateway usage mode (direct, relay)
    private String mGatewayConnectionUrl; //the gateway connection url
    private String mRelayAuthToken; //the relay auth token
    private String mGatewayAuthToken; //the gateway auth token
    private String mSessionKey;
    private String mInitVector;
    private GatewayState mState; //the current gateway state


    private boolean					mGatewayPinningEnabled;
    private List<X509Certificate>		mGatewayPinningCerts;
    private List<X509Certificate>		mProxyPinningCerts;

    private String mClientCertificate;
    private String mClientCertificatePwd;

    /**
     * Written item by item after a count. readFromString appends to this list rather than
     * replacing it.
     */
    private List<String> 				mSSLTrustedSites;

    /**
     * Neither flag is set by the full constructor. Both start false unless set through their
     * setters or read from a payload.
     */
    private boolean						mIsGatewayAuthCert;
    private boolean						mIsDeviceCertUsedForAuth;


    /**
     * Gives mode and state non-null defaults because writeToString calls ordinal() on both. The
     * three lists start empty because writeToString calls size() on them.
     */
    public MaaS360GatewayConnectionInfo() {
        mGatewayConnectionMode = GatewayConnectionMode.RELAY; //relay is default
        mState = GatewayState.NOT_CONNECTED; //no connection yet

        mGatewayPinningCerts = new ArrayList<X509Certificate>();
        mProxyPinningCerts = new ArrayList<X509Certificate>();
        mSSLTrustedSites = new ArrayList<String>();
    }

    /**
     * Stores every argument as given, with lists kept by reference. A null mode, state or list
     * makes writeToString fail on ordinal() or size(), which it logs and reports as a null return.
     */
    public MaaS360GatewayConnectionInfo(String gatewayConnectionGuid,
                                        String username, String domain, String password,
                                        boolean useCachedCredentials,
                                        GatewayConnectionMode gatewayConnectionMode,
                                        String gatewayConnectionUrl, String relayAuthToken,
                                        String gatewayAuthToken, String sessionKey,
                                        String initVector,
                                        GatewayState state,
                                        boolean gatewayPinningEnabled,
                                        List<X509Certificate> gatewayPinningCerts,
                                        List<X509Certificate> proxyPinningCerts,
                                        String clientCertificate,
                                        String clientCertificatePwd,
                                        List<String> clientSSLTrustedSites) {
        super();
        this.mGatewayConnectionGuid = gatewayConnectionGuid;
        this.mUseCachedCredentials = useCachedCredentials;
        this.mUsername = username;
        this.mDomain = domain;
        this.mPassword = password;
        this.mGatewayConnectionMode = gatewayConnectionMode;
        this.mGatewayConnectionUrl = gatewayConnectionUrl;
        this.mRelayAuthToken = relayAuthToken;
        this.mGatewayAuthToken = gatewayAuthToken;
        this.mSessionKey = sessionKey;
        this.mInitVector = initVector;
        this.mState = state;

        this.mGatewayPinningEnabled = gatewayPinningEnabled;
        this.mGatewayPinningCerts = gatewayPinningCerts;
        this.mProxyPinningCerts = proxyPinningCerts;

        this.mClientCertificate = clientCertificate;
        this.mClientCertificatePwd = clientCertificatePwd;
        this.mSSLTrustedSites = clientSSLTrustedSites;
    }

    public String getGatewayConnectionGuid() {
        return mGatewayConnectionGuid;
    }

    public void setGatewayConnectionGuid(String gatewayConnectionGuid) {
        this.mGatewayConnectionGuid = gatewayConnectionGuid;
    }

    public boolean isUseCachedCredentialsEnabled() {
        return mUseCachedCredentials;
    }

    public void setUseCachedCredentials(boolean useCachedCredentials) {
        this.mUseCachedCredentials = useCachedCredentials;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }
    public String getDomain() {
        return mDomain;
    }

    public void setDomain(String domain) {
        this.mDomain = domain;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public GatewayConnectionMode getGatewayConnectionMode() {
        return mGatewayConnectionMode;
    }

    public void setGatewayConnectionMode(GatewayConnectionMode gatewayConnectionMode) {
        this.mGatewayConnectionMode = gatewayConnectionMode;
    }

    public String getGatewayConnectionUrl() {
        return mGatewayConnectionUrl;
    }

    public void setGatewayConnectionUrl(String gatewayConnectionUrl) {
        this.mGatewayConnectionUrl = gatewayConnectionUrl;
    }

    public String getRelayAuthToken() {
        return mRelayAuthToken;
    }

    public void setRelayAuthToken(String relayAuthToken) {
        this.mRelayAuthToken = relayAuthToken;
    }

    public String getGatewayAuthToken() {
        return mGatewayAuthToken;
    }

    public void setGatewayAuthToken(String gatewayAuthToken) {
        this.mGatewayAuthToken = gatewayAuthToken;
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.mSessionKey = sessionKey;
    }

    public String getInitVector() {
        return mInitVector;
    }

    public void setInitVector(String initVector) {
        this.mInitVector = initVector;
    }

    public GatewayState getState() {
        return mState;
    }

    public void setState(GatewayState state) {
        this.mState = state;
    }

    public boolean isGatewayPinningEnabled() {
        return mGatewayPinningEnabled;
    }

    public void setGatewayPinningEnabled(boolean gatewayPinningEnabled) {
        this.mGatewayPinningEnabled = gatewayPinningEnabled;
    }

    public List<X509Certificate> getGatewayPinningCerts() {
        return mGatewayPinningCerts;
    }

    public void setGatewayPinningCerts(List<X509Certificate> gatewayPinningCerts) {
        this.mGatewayPinningCerts = gatewayPinningCerts;
    }

    public List<X509Certificate> getProxyPinningCerts() {
        return mProxyPinningCerts;
    }

    public void setProxyPinningCerts(List<X509Certificate> proxyPinningCerts) {
        this.mProxyPinningCerts = proxyPinningCerts;
    }

    public String getClientCertificate() {
        return mClientCertificate;
    }

    public void setClientCertificate(String clientCert) {
        this.mClientCertificate = clientCert;
    }

    public String getClientCertificatePwd() {
        return mClientCertificatePwd;
    }

    public void setClientCertificatePwd(String clientCertPwd) {
        this.mClientCertificatePwd = clientCertPwd;
    }

    public List<String> getSSLTrustedSites() {
        return mSSLTrustedSites;
    }

    public void setSSLTrustedSites(List<String> sslTrustedSites) {
        this.mSSLTrustedSites = sslTrustedSites;
    }

    public boolean isGatewayAuthCert() {
        return mIsGatewayAuthCert;
    }

    public void setGatewayAuthCert(boolean isGatewayAuthCert) {
        this.mIsGatewayAuthCert = isGatewayAuthCert;
    }

    public boolean isDeviceCertUsedForAuth() {
        return mIsDeviceCertUsedForAuth;
    }

    public void setIsDeviceCertUsedForAuth(boolean isDeviceCertUsedForAuth) {
        this.mIsDeviceCertUsedForAuth = isDeviceCertUsedForAuth;
    }

    @Override
    public byte[] writeToString() {
        // Any exception during writing is logged and produces null instead of a payload. This
        // includes a NullPointerException from a null enum or list field.
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeObject(mGatewayConnectionGuid);
            so.writeBoolean(mUseCachedCredentials);
            so.writeObject(mUsername);
            so.writeObject(mDomain);
            so.writeObject(mPassword);
            // ordinal() counts from 0 in declaration order, so DIRECT is written as the int 1.
            so.writeInt(mGatewayConnectionMode.ordinal());
            so.writeObject(mGatewayConnectionUrl);
            so.writeObject(mRelayAuthToken);
            so.writeObject(mGatewayAuthToken);
            so.writeObject(mSessionKey);
            so.writeObject(mInitVector);
            // For example, FAILED_AUTH is written as 3, and values()[3] turns it back into
            // FAILED_AUTH on reading.
            so.writeInt(mState.ordinal());

            so.writeBoolean(mGatewayPinningEnabled);

            // Each list is framed as a count followed by that many objects, so readFromString
            // knows how many readObject calls to make. A count of 0 writes nothing after it.
            so.writeInt(mGatewayPinningCerts.size());
            for (X509Certificate cert : mGatewayPinningCerts) {
                // Each certificate is replaced in the stream by Certificate's serial form and
                // rebuilt as a certificate on reading.
                so.writeObject(cert);
            }

            so.writeInt(mProxyPinningCerts.size());
            for (X509Certificate cert : mProxyPinningCerts) {
                so.writeObject(cert);
            }

            so.writeObject(mClientCertificate);
            so.writeObject(mClientCertificatePwd);

            // Host names use the same count-then-items framing and are read only from the 555
            // threshold on.
            so.writeInt(mSSLTrustedSites.size());
            for (String hostName : mSSLTrustedSites) {
                so.writeObject(hostName);
            }

            // These two booleans go last, matching the last two version gates in readFromString.
            so.writeBoolean(mIsGatewayAuthCert);
            so.writeBoolean(mIsDeviceCertUsedForAuth);

            // Moves buffered primitive data into bo before its bytes are copied out.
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
        // A plain ObjectInputStream with no class filter. readObject resolves whatever classes the
        // payload names, and each result is then cast to the field's type.
        ObjectInputStream si = new ObjectInputStream(bi);

        // Fields come in version groups, each read only when sdkVersion reaches its threshold.
        // Below IPC_LIB_VERSION_515 nothing is read and all fields keep their current values.
        if (sdkVersion >= Utils.IPC_LIB_VERSION_515) {
            this.mGatewayConnectionGuid = (String) si.readObject();
            this.mUseCachedCredentials = si.readBoolean();
            this.mUsername = (String) si.readObject();
            this.mDomain = (String) si.readObject();
            this.mPassword = (String) si.readObject();
            // values()[index] throws ArrayIndexOutOfBoundsException for an ordinal outside the
            // enum, for example 2 for GatewayConnectionMode, which has two constants.
            this.mGatewayConnectionMode = GatewayConnectionMode.values()[si.readInt()];
            this.mGatewayConnectionUrl = (String) si.readObject();
            this.mRelayAuthToken = (String) si.readObject();
            this.mGatewayAuthToken = (String) si.readObject();
            this.mSessionKey = (String) si.readObject();
            this.mInitVector = (String) si.readObject();
            this.mState = GatewayState.values()[si.readInt()];
        }

        // Both pinning lists are replaced with empty lists before the version check, so a payload
        // older than the 532 threshold yields empty lists. mGatewayPinningEnabled keeps its
        // previous value.
        mGatewayPinningCerts = new ArrayList<X509Certificate>();
        mProxyPinningCerts = new ArrayList<X509Certificate>();

        if (sdkVersion >= Utils.IPC_LIB_VERSION_532) {
            mGatewayPinningEnabled = si.readBoolean();

            // A negative count skips the loop. A count larger than the items present makes a later
            // read throw at the end of the data.
            int count = si.readInt();
            for (int i = 0; i < count; i++) {
                // The cast checks each element as it is read, so a non-certificate object throws
                // ClassCastException here rather than later.
                mGatewayPinningCerts.add((X509Certificate) si.readObject());
            }

            count = si.readInt();
            for (int i = 0; i < count; i++) {
                mProxyPinningCerts.add((X509Certificate) si.readObject());
            }
        }

        if (sdkVersion >= Utils.IPC_LIB_VERSION_535) {
            // The client certificate and its password travel as plain strings, read only from the
            // 535 threshold on.
            mClientCertificate = (String) si.readObject();
            mClientCertificatePwd = (String) si.readObject();
        }

        if (sdkVersion >= Utils.IPC_LIB_VERSION_555) {
            // Sites are appended to the existing mSSLTrustedSites, which is not reset first. An
            // instance from the no-arg constructor starts empty, so a payload listing two hosts
            // leaves exactly those two.
            int count = si.readInt();
            for (int i = 0; i < count; i++) {
                mSSLTrustedSites.add((String) si.readObject());
            }
        }

        // A payload from before 575 leaves mIsGatewayAuthCert at its current value, and one from
        // before 585 does the same for mIsDeviceCertUsedForAuth; both are false on a new instance.
        if (sdkVersion >= Utils.IPC_LIB_VERSION_575) {
            mIsGatewayAuthCert = si.readBoolean();
        }

        if (sdkVersion >= Utils.IPC_LIB_VERSION_585) {
            mIsDeviceCertUsedForAuth = si.readBoolean();
        }
    }

}
