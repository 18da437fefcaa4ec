/*
 * Holds three flags and a branded name and moves them across process boundaries as a Java
 * serialization byte stream. writeToString emits the three booleans and then the name, and
 * readFromString consumes them in the same order through a stream that accepts only String class
 * descriptors. Reading is skipped for peers older than IPC_LIB_VERSION_595, so both the order and
 * that version gate have to stay in step with the writer.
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

public class KioskAppItem implements IMaaS360Parcelable, Serializable {

    /**
     * Only matters if an instance itself goes through default Java serialization; the byte form
     * from writeToString holds primitives and a String, not this object.
     */
    private static final long       serialVersionUID = -15575935935440768L;
    private static final String     loggerName       = KioskAppItem.class.getSimpleName();

    private boolean                 showAppOnContainer;
    private boolean                 isNameBranded;
    private boolean                 isIconBranded;
    private String                  brandedName;

    /**
     * The icon flag is the last argument although it is stored and serialized before brandedName,
     * so callers must not pass arguments in field order.
     */
    public KioskAppItem(boolean showAppOnContainer, boolean isNameBranded, String brandedName,
            boolean iconBranded) {
        super();
        this.showAppOnContainer = showAppOnContainer;
        this.isNameBranded = isNameBranded;
        this.brandedName = brandedName;
        this.isIconBranded = iconBranded;
    }

    public KioskAppItem() {
    }

    public boolean getIsNameBranded() {
        return isNameBranded;
    }

    public boolean getIsIconBranded() {
        return isIconBranded;
    }

    public String getBrandedName() {
        return brandedName;
    }

    public boolean isShowAppOnContainer() {
        return showAppOnContainer;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            // The order boolean, boolean, boolean, object must match readFromString exactly; any
            // reordering would read flags from the wrong positions.
            so.writeBoolean(showAppOnContainer);
            so.writeBoolean(isNameBranded);
            so.writeBoolean(isIconBranded);
            so.writeObject(brandedName);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }
        // Reached only after a logged exception, so callers receive null rather than an exception.
        return null;
    }

    @Override
    public void readFromString(byte[] payload, int sdkVersion) throws Exception {
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        ObjectInputStream si = newInputStream(bi);
       
        // For older peers nothing is read and the fields keep their current values, which are
        // false and null on a no-argument instance.
        if (sdkVersion >= Utils.IPC_LIB_VERSION_595) {
            showAppOnContainer = si.readBoolean();
            isNameBranded = si.readBoolean();
            isIconBranded = si.readBoolean();
            brandedName =(String) si.readObject();
        }
    }

    private static ObjectInputStream newInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                Class<?> cls = super.resolveClass(desc);
                // Rejects every class descriptor but String before the described object is built,
                // so brandedName is the only object this payload may carry.
                if (cls != String.class) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
                }
                return cls;
            }
        };
    }

}
