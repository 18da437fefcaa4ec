/*
 * Carries nine kiosk app item slots (PIM, browser, docs, app catalog, message, calendar, contacts,
 * notes, tasks) across IPC as a byte array. writeToString serializes the nine items with Java
 * object serialization in one fixed order, and readFromString reads them back in that same order,
 * so both ends must agree on the sequence. Any slot may be null, because writeObject and
 * readObject carry nulls through as null records.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaaS360KioskAppConfig implements IMaaS360Parcelable {

    private KioskAppItem mPIMKioskAppItem;
    private KioskAppItem mBrowserKioskAppItem;
    private KioskAppItem mDocsKioskAppItem;
    private KioskAppItem mAppCatalogAppItem;
    private KioskAppItem mMessageAppItem;
    private KioskAppItem mCalendarKioskAppItem;
    private KioskAppItem mContactKioskAppItem ;
    private KioskAppItem mNotesKioskAppItem;
    private KioskAppItem mTasksKioskAppItem;


    private static final String loggerName = MaaS360KioskAppConfig.class.getSimpleName();

    public KioskAppItem getmPIMKioskAppItem() {
        return mPIMKioskAppItem;
    }

    public KioskAppItem getmBrowserKioskAppItem() {
        return mBrowserKioskAppItem;
    }

    public KioskAppItem getmDocsKioskAppItem() {
        return mDocsKioskAppItem;
    }

    public KioskAppItem getmAppCatalogAppItem() {
        return mAppCatalogAppItem;
    }

    public KioskAppItem getmMessageAppItem() {
        return mMessageAppItem;
    }

    public KioskAppItem getmCalendarKioskAppItem() {
        return mCalendarKioskAppItem;
    }

    public KioskAppItem getmContactKioskAppItem() {
        return mContactKioskAppItem;
    }

    public KioskAppItem getmNotesKioskAppItem() {
        return mNotesKioskAppItem;
    }

    public KioskAppItem getmTasksKioskAppItem() {
        return mTasksKioskAppItem;
    }

    /**
     * The parameter order matches the stream order used by writeToString and readFromString; each
     * item is stored by reference, and the order of the assignments below has no effect.
     */
    public MaaS360KioskAppConfig(KioskAppItem pimKioskAppItem, KioskAppItem browserKioskAppItem, KioskAppItem docsKioskAppItem, KioskAppItem appCatalogAppItem, KioskAppItem messageAppItem,KioskAppItem calendarKioskAppItem,KioskAppItem contactKioskAppItem, KioskAppItem notesKioskAppItem, KioskAppItem tasksKioskAppItem) {
        this.mBrowserKioskAppItem = browserKioskAppItem;
        this.mPIMKioskAppItem = pimKioskAppItem;
        this.mDocsKioskAppItem = docsKioskAppItem;
        this.mMessageAppItem = messageAppItem;
        this.mAppCatalogAppItem = appCatalogAppItem;
        this.mCalendarKioskAppItem = calendarKioskAppItem;
        this.mContactKioskAppItem = contactKioskAppItem;
        this.mNotesKioskAppItem = notesKioskAppItem;
        this.mTasksKioskAppItem = tasksKioskAppItem;
    }


    /**
     * Leaves every slot null until readFromString fills them.
     */
    public MaaS360KioskAppConfig() {

    }


    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeObject(mPIMKioskAppItem);
            so.writeObject(mBrowserKioskAppItem);
            so.writeObject(mDocsKioskAppItem);
            so.writeObject(mAppCatalogAppItem);
            so.writeObject(mMessageAppItem);
            so.writeObject(mCalendarKioskAppItem);
            so.writeObject(mContactKioskAppItem);
            so.writeObject(mNotesKioskAppItem);
            so.writeObject(mTasksKioskAppItem);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }

        return null;
    }

    @Override
    public void readFromString(byte[] payload, int sdkVersion) throws Exception  {
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        ObjectInputStream si = new ObjectInputStream(bi);

        if (sdkVersion >= Utils.IPC_LIB_VERSION_595) {
            mPIMKioskAppItem = (KioskAppItem) si.readObject();
            mBrowserKioskAppItem = (KioskAppItem) si.readObject();
            mDocsKioskAppItem = (KioskAppItem) si.readObject();
            mAppCatalogAppItem = (KioskAppItem) si.readObject();
            mMessageAppItem = (KioskAppItem) si.readObject();
            mCalendarKioskAppItem = (KioskAppItem) si.readObject();
            mContactKioskAppItem = (KioskAppItem) si.readObject();
            mNotesKioskAppItem = (KioskAppItem) si.readObject();
            mTasksKioskAppItem = (KioskAppItem) si.readObject();
        }
    }
}
