/*
 * Carries the inputs for the website credential prompt: gateway identifier, server host, auth
 * type, realm, error code and sub error code. writeToString writes them to bytes with an object
 * stream, and readFromString reads them back in the same order, taking each group only when the
 * sender's sdkVersion is high enough. Any change to the order or the fields must be made in both
 * methods.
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

/**
 * Class representing input parameters for the website cred prompt screen
 *
 */
public class MaaS360WebSiteCredPromptParam implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360WebSiteCredPromptParam.class.getSimpleName();
    
    
    public MaaS360WebSiteCredPromptParam() {
        
    }
    
    /**
     * The argument order differs from the stream order; errorCode comes second here but is written
     * first.
     */
    public MaaS360WebSiteCredPromptParam(String gatewayIdentifier, int errorCode, String serverHost,
            String authType, String realm, int subErrorCode) {
        this.mGatewayIdentifier = gatewayIdentifier;
        this.mErrorCode = errorCode;
        this.mServerHost = serverHost;
        this.mAuthType = authType;
        this.mRealm = realm;
        this.mSubErrorCode = subErrorCode;
    }

    /**
     * For older senders, readFromString leaves these fields at null or 0.
     */
    private String mGatewayIdentifier;

    private String mServerHost;

    private String mAuthType;
    
    private String mRealm;

    private int mErrorCode;
    
    private int mSubErrorCode;

    public String getGatewayIdentifier() {
        return mGatewayIdentifier;
    }
    
    public String getRealm() {
        return mRealm;
    }
    
    public String getAuthType() {
        return mAuthType;
    }

    public String getServerHost() {
        return mServerHost;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
    
    /**
     * @return the subErrorCode
     */
    public int getSubErrorCode() {
        return mSubErrorCode;
    }


    @Override
    public byte[] writeToString() {

        try {
            ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
            ObjectOutputStream objectOutput = new ObjectOutputStream(outputBytes);
            // Order: error code, gateway identifier, server host, auth type, realm, then sub error
            // code last, so older readers can stop before it.
            objectOutput.writeInt(mErrorCode);
            objectOutput.writeObject(mGatewayIdentifier);
            objectOutput.writeObject(mServerHost);
            objectOutput.writeObject(mAuthType);
            objectOutput.writeObject(mRealm);
            objectOutput.writeInt(mSubErrorCode);
            objectOutput.flush();

            return outputBytes.toByteArray();
        } catch (Exception e) {
            // Any failure is only logged, and the caller gets null.
            Maas360Logger.e(loggerName, e);
        }
        return null;

    }

    @Override
    public void readFromString(byte[] payload, int sdkVersion) throws Exception {

        ByteArrayInputStream inputBytes = new ByteArrayInputStream(payload);
        ObjectInputStream objectInput = new ObjectInputStream(inputBytes) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Only String may be resolved; the two ints go through readInt and null strings
                // carry no class descriptor, so this is enough for a valid payload.
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
                }
                return super.resolveClass(desc);
            }
        };
        if (sdkVersion >= Utils.IPC_LIB_VERSION_575) {

            // A sender at or above IPC_LIB_VERSION_575 but below IPC_LIB_VERSION_585 fills these
            // five fields and leaves mSubErrorCode at 0.
            mErrorCode = objectInput.readInt();
            mGatewayIdentifier = (String) objectInput.readObject();
            mServerHost = (String) objectInput.readObject();
            mAuthType = (String) objectInput.readObject();
            mRealm = (String) objectInput.readObject();
        }
        if (sdkVersion >= Utils.IPC_LIB_VERSION_585) {
            // Read last because writeToString appends it after the realm.
            mSubErrorCode = objectInput.readInt();
        }
    }

}
