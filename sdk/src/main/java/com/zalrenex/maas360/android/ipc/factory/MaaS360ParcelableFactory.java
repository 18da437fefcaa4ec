/*
 * Rebuilds a model object sent over IPC: it decrypts both the model's class name and its payload
 * with the same key, loads that class, checks that it implements IMaaS360Parcelable, creates it
 * through its no-argument constructor and lets it fill itself from the decrypted bytes. Corrupt
 * ciphertext reaches the caller as BadPaddingException; every other failure, and an empty payload
 * or key, yields null.
 */
package com.zalrenex.maas360.android.ipc.factory;

import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import javax.crypto.BadPaddingException;

public class MaaS360ParcelableFactory {
    private static final String loggerName = MaaS360ParcelableFactory.class.getSimpleName();
    
    public static IMaaS360Parcelable getMaaS360Parcelable(String modelClassName,String encryptedModelStr,String key,int parcelableVersion) throws BadPaddingException{
        if(!TextUtils.isEmpty(encryptedModelStr) && !TextUtils.isEmpty(key)){
            try {
                byte[] modelBytes = Utils.decryptParcelData(key, encryptedModelStr);
                byte[] modelClassNameBytes = Utils.decryptParcelData(key, modelClassName);
                // Passing false defers static initialization, so no code of the named class runs
                // before the IMaaS360Parcelable check below; new String uses the platform default
                // charset.
                Class modelClass = Class.forName(new String(modelClassNameBytes), false, MaaS360ParcelableFactory.class.getClassLoader());
                if (!IMaaS360Parcelable.class.isAssignableFrom(modelClass)) {
                    Maas360Logger.e(loggerName, "Received model class that is not a parcelable");
                    return null;
                }
                IMaaS360Parcelable parcelableInstance = (IMaaS360Parcelable) modelClass.newInstance();
                parcelableInstance.readFromString(modelBytes, parcelableVersion);
                return parcelableInstance;
            } catch (BadPaddingException bE){
                Maas360Logger.e(loggerName, bE, "Data corrupted");
                throw bE;
            } catch (Exception e){
                Maas360Logger.e(loggerName,e);
            } 
        } else {
            Maas360Logger.e(loggerName, "Received empty encrypted model string or key");
        }
        return null;
    }

}
