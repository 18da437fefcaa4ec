/*
 * Carries PIM app settings for IPC as a byte array: an untrusted-certificate handling mode, five
 * branded titles, five branded-icon flags, an email server certificate validation flag and a list
 * of pinned certificates. writeToString writes them in one fixed order with Java serialization,
 * and readFromString reads that order back in two version-gated blocks. The mode, titles and icon
 * flags need Utils.IPC_LIB_VERSION_510, and the validation flag and pinned list need
 * Utils.IPC_LIB_VERSION_535. Fields in a block that the given version does not reach keep their
 * current values.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.utilities.UntrustedCertHandlingConfig;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class MaaS360PIMAppConfig implements IMaaS360Parcelable {

    private UntrustedCertHandlingConfig mUntrustedCertHandlingConfig;
    private String mBrandedEmailTitle;
    private String mBrandedContactsTitle;
    private String mBrandedCalendarTitle;
    private String mBrandedNotesTitle;
    private String mBrandedTasksTitle;
    private boolean mBrandedEmailIconAvailable;
    private boolean mBrandedContactsIconAvailable;
    private boolean mBrandedCalendarIconAvailable;
    private boolean mBrandedNotesIconAvailable;
    private boolean mBrandedTasksIconAvailable;
    private boolean mValidateEmailServerCertificate;

    private static final String loggerName = MaaS360PIMAppConfig.class.getSimpleName();

    /**
     * The default constructor seeds this with an empty list, and the full constructor stores
     * whatever list it is given.
     */
    private List<X509Certificate> mEmailServerPinnedCertificates;

    public MaaS360PIMAppConfig () {
        mEmailServerPinnedCertificates = new ArrayList<X509Certificate>();
    }

    /**
     * Titles arrive in email, calendar, contacts order, the same order the stream uses. The
     * certificate list is kept by reference, so later changes to the caller's list show up here.
     */
    public MaaS360PIMAppConfig(UntrustedCertHandlingConfig untrustedCertHandlingConfig, String brandedEmailTitle,
                               String brandedCalendarTitle, String brandedContactsTitle, String brandedNotesTitle,
                               String brandedTasksTitle, boolean brandedEmailIconAvailable, boolean brandedContactsIconAvailable,
                               boolean brandedCalendarIconAvailable, boolean brandedNotesIconAvailable, boolean brandedTasksIconAvailable,
                               boolean validateEmailServerCertificate, List<X509Certificate> emailPinningCerts) {
        super();
        this.mUntrustedCertHandlingConfig = untrustedCertHandlingConfig;
        this.mBrandedEmailTitle = brandedEmailTitle;
        this.mBrandedCalendarTitle = brandedCalendarTitle;
        this.mBrandedContactsTitle = brandedContactsTitle;
        this.mBrandedNotesTitle = brandedNotesTitle;
        this.mBrandedTasksTitle = brandedTasksTitle;
        this.mBrandedEmailIconAvailable = brandedEmailIconAvailable;
        this.mBrandedContactsIconAvailable = brandedContactsIconAvailable;
        this.mBrandedCalendarIconAvailable = brandedCalendarIconAvailable;
        this.mBrandedNotesIconAvailable = brandedNotesIconAvailable;
        this.mBrandedTasksIconAvailable = brandedTasksIconAvailable;
        this.mValidateEmailServerCertificate = validateEmailServerCertificate;
        this.mEmailServerPinnedCertificates = emailPinningCerts;
    }

    public boolean isBrandedEmailIconAvailable() { return mBrandedEmailIconAvailable; }

    public boolean isBrandedContactsIconAvailable() { return mBrandedContactsIconAvailable; }

    public boolean isBrandedCalendarIconAvailable() { return mBrandedCalendarIconAvailable; }

    public boolean isBrandedNotesIconAvailable() { return mBrandedNotesIconAvailable; }

    public boolean isBrandedTasksIconAvailable() { return mBrandedTasksIconAvailable; }

    public UntrustedCertHandlingConfig getUntrustedCertHandlingConfig() {
        return mUntrustedCertHandlingConfig;
    }

    public String getBrandedEmailTitle() {
        return mBrandedEmailTitle;
    }

    public String getBrandedContactsTitle() { return mBrandedContactsTitle; }

    public String getBrandedCalendarTitle() {
        return mBrandedCalendarTitle;
    }

    public String getBrandedNotesTitle() { return mBrandedNotesTitle; }

    public String getBrandedTasksTitle() { return mBrandedTasksTitle; }

    public boolean shouldValidateEmailServerCertificate(){
        return mValidateEmailServerCertificate;
    }

    public List<X509Certificate> getEmailServerPinnedCertificates(){
        return mEmailServerPinnedCertificates;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            // The enum travels as its ordinal, so both ends must declare the
            // UntrustedCertHandlingConfig constants in the same order. A null mode throws here,
            // and the catch below turns that into a logged null return.
            so.writeInt(mUntrustedCertHandlingConfig.ordinal());
            so.writeObject(mBrandedEmailTitle);
            so.writeObject(mBrandedCalendarTitle);
            so.writeObject(mBrandedContactsTitle);
            so.writeObject(mBrandedNotesTitle);
            so.writeObject(mBrandedTasksTitle);
            so.writeBoolean(mBrandedEmailIconAvailable);
            so.writeBoolean(mBrandedContactsIconAvailable);
            so.writeBoolean(mBrandedCalendarIconAvailable);
            so.writeBoolean(mBrandedNotesIconAvailable);
            so.writeBoolean(mBrandedTasksIconAvailable);
            so.writeBoolean(mValidateEmailServerCertificate);
            // The whole list is written as one object, so the list implementation and every
            // certificate in it must be serializable or the write fails and returns null.
            so.writeObject(mEmailServerPinnedCertificates);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }

        return null;
    }

    @Override
    public void readFromString(byte[] payload, int sdkVersion) throws Exception {
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        ObjectInputStream si = new ObjectInputStream(bi);

        if (sdkVersion >= Utils.IPC_LIB_VERSION_510) {
            // values()[ordinal] reverses the ordinal write. An index outside the enum throws
            // ArrayIndexOutOfBoundsException before any other field in this block is set.
            mUntrustedCertHandlingConfig = UntrustedCertHandlingConfig.values()[si.readInt()];
            // The reads follow the written order: email, calendar, contacts, notes, tasks. Because
            // all five are Strings, swapping two reads would not fail; it would silently swap the
            // titles.
            mBrandedEmailTitle = (String) si.readObject();
            mBrandedCalendarTitle = (String) si.readObject();
            mBrandedContactsTitle = (String) si.readObject();
            mBrandedNotesTitle = (String) si.readObject();
            mBrandedTasksTitle = (String) si.readObject();
            mBrandedEmailIconAvailable = si.readBoolean();
            mBrandedContactsIconAvailable = si.readBoolean();
            mBrandedCalendarIconAvailable = si.readBoolean();
            mBrandedNotesIconAvailable = si.readBoolean();
            mBrandedTasksIconAvailable = si.readBoolean();
        }
        // These two values sit after the eleven values of the first block in the stream, so
        // reading them relies on the block above having consumed those values first.
        if (sdkVersion >= Utils.IPC_LIB_VERSION_535){
            mValidateEmailServerCertificate = si.readBoolean();
            // The cast is unchecked, so the element type is not verified here. A list holding
            // other objects is only caught later, when an element is used as an X509Certificate.
            mEmailServerPinnedCertificates = (List<X509Certificate>) si.readObject();
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\nBrandedCalendarTitle : ").append(getBrandedCalendarTitle());
        buffer.append("\nBrandedContactsTitle : ").append(getBrandedContactsTitle());
        buffer.append("\nBrandedEmailTitle : ").append(getBrandedEmailTitle());
        buffer.append("\nBrandedNotesTitle : ").append(getBrandedNotesTitle());
        buffer.append("\nBrandedTasksTitle : ").append(getBrandedTasksTitle());
        buffer.append("\nUntrustedCert : ").append(getUntrustedCertHandlingConfig().ordinal());
        buffer.append("\nValidateEmailServerCertificate: ").append(shouldValidateEmailServerCertificate());
        buffer.append("\nNumPinnedCertificates: ").append(getEmailServerPinnedCertificates().size());

        return buffer.toString();
    }
}
