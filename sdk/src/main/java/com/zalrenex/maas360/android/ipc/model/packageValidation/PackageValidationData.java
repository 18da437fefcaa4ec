/*
 * Carries a package name, a validity flag and an authentication status between processes, turning
 * the name and flag into a Java serialization byte stream and back. writeToString writes
 * packageName and then isValid, and readFromString reads them in that same order, so the two
 * methods must change together. The read side builds its stream through newInputStream, which
 * refuses any class descriptor other than String. validationStatus is held only on the instance,
 * through its constructor or setter, and is not written to the byte form.
 */
package com.zalrenex.maas360.android.ipc.model.packageValidation;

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

public final class PackageValidationData implements IMaaS360Parcelable {

    private String packageName;
    private boolean isValid;
    /**
     * Stays null under the no-argument and two-argument constructors until setValidationStatus is
     * called.
     */
    private PackageAuthStatus validationStatus;
    private static final String loggerName = PackageValidationData.class.getSimpleName();

    public enum PackageAuthStatus  {
        AUTHENTICATION_SUCCESSFUL,
        AUTHENTICATION_FAILED,
        UPGRADE_MAAS_APP
    }

    public PackageValidationData() {
    }

    public PackageValidationData(boolean isValid, String packageName) {
        this.isValid = isValid;
        this.packageName = packageName;
    }

    public PackageValidationData(boolean isValid, String packageName, PackageAuthStatus validationStatus) {
        this.isValid = isValid;
        this.packageName = packageName;
        this.validationStatus = validationStatus;
    }

    public boolean getIsValid() {
        return isValid;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * return the info about the package in string form
     */
    public String toString() {

        // validationStatus is left out, so a valid instance for "pkg" prints "pkg is valid ? :
        // true".
        return packageName + " is valid ? : " + isValid;
    }

    @Override
    public void readFromString(byte[] payload, int sdkVersion) throws Exception {
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        // The ObjectInputStream constructor reads the stream header at once, so an empty or
        // headerless payload throws here, before the version check.
        ObjectInputStream si = newInputStream(bi);
        // Below this library version nothing is read and the instance keeps whatever values it
        // already held.
        if (sdkVersion >= Utils.IPC_LIB_VERSION_535) {
            packageName = (String) si.readObject();
            isValid = si.readBoolean();
        }
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeObject(packageName);
            so.writeBoolean(isValid);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            // Any failure is logged and the method falls through to return null instead of
            // throwing.
            Maas360Logger.e(loggerName,e);
        }
        return null;
    }

    private static ObjectInputStream newInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                Class<?> cls = super.resolveClass(desc);
                // resolveClass runs before an object of the described class is created, so a
                // payload naming any other class fails with InvalidClassException.
                if (cls != String.class) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
                }
                return cls;
            }
        };
    }

    public PackageAuthStatus getValidationStatus() {
        return validationStatus;
    }

    public void setValidationStatus(PackageAuthStatus validationStatus) {
        this.validationStatus = validationStatus;
    }
}
