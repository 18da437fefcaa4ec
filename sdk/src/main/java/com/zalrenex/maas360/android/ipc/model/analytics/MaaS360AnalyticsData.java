/*
 * Bundles lists of analytics settings, sessions and events into one payload by writing the three
 * lists in turn with Java object serialization, and reads them back in the same order. Reading
 * goes through a filtering stream whose resolveClass accepts only String, Object, the three
 * analytics model classes, arrays of these or of primitives, and List types from java.util; any
 * other class descriptor aborts with InvalidClassException. The application id is held alongside
 * but is not part of the serialized bytes.
 */
package com.zalrenex.maas360.android.ipc.model.analytics;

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
import java.util.List;

public class MaaS360AnalyticsData implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360AnalyticsSession.class.getSimpleName();
    
    private List<MaaS360AnalyticsSetting> maaS360AnalyticsSettingList;
    
    private List<MaaS360AnalyticsSession> maaS360AnalyticsSessionList;
    
    private List<MaaS360AnalyticsEvent> maaS360AnalyticsEventList;

    private String applicationId;
    
    /**
     * No-argument constructor, needed because the factory creates instances by reflection before
     * calling readFromString.
     */
    public MaaS360AnalyticsData(){
        
    }
    
    public MaaS360AnalyticsData(List<MaaS360AnalyticsSetting> maaS360AnalyticsSettingList,
            List<MaaS360AnalyticsSession> maaS360AnalyticsSessionList,
            List<MaaS360AnalyticsEvent> maaS360AnalyticsEventList){
        this.maaS360AnalyticsSettingList = maaS360AnalyticsSettingList;
        this.maaS360AnalyticsSessionList = maaS360AnalyticsSessionList;
        this.maaS360AnalyticsEventList = maaS360AnalyticsEventList;
    }

    public List<MaaS360AnalyticsSetting> getMaaS360AnalyticsSettingList() {
        return maaS360AnalyticsSettingList;
    }

    public List<MaaS360AnalyticsSession> getMaaS360AnalyticsSessionList() {
        return maaS360AnalyticsSessionList;
    }

    public List<MaaS360AnalyticsEvent> getMaaS360AnalyticsEventList() {
        return maaS360AnalyticsEventList;
    }

    @Override
    public byte[] writeToString() {
        // On any failure the error is logged and null is returned instead of a partial array.
        byte[] retVal = null;
        ByteArrayOutputStream bo;
        ObjectOutputStream so;
        try {
            bo = new ByteArrayOutputStream();
            so = new ObjectOutputStream(bo);
            // readFromString reads the lists back in this same order, so both sides must change
            // together.
            so.writeObject(maaS360AnalyticsSettingList);
            so.writeObject(maaS360AnalyticsSessionList);
            so.writeObject(maaS360AnalyticsEventList);
            so.flush();
            retVal = bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName,e);
        }
        return retVal;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void readFromString(byte[] modelBytes, int parcelableVersion) throws Exception {
        ObjectInputStream si;
        ByteArrayInputStream bi;
        bi = new ByteArrayInputStream(modelBytes);
        si = new ObjectInputStream(bi) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // The class is resolved before the check, and the check then allows it either by
                // name or as a java.util List; for example java.util.ArrayList passes the second
                // test.
                Class<?> cls = super.resolveClass(desc);
                // Of java.util only the lists that hold the settings, sessions and events.
                if (!isPermittedClass(desc.getName())
                        && !(List.class.isAssignableFrom(cls) && desc.getName().startsWith("java.util."))) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in analytics data");
                }
                return cls;
            }
        };

        // Below IPC_LIB_VERSION_530 nothing is read and the three lists stay as they were, null on
        // a fresh instance.
        if(parcelableVersion >= Utils.IPC_LIB_VERSION_530){
            maaS360AnalyticsSettingList = (List<MaaS360AnalyticsSetting>)si.readObject();
            maaS360AnalyticsSessionList = (List<MaaS360AnalyticsSession>)si.readObject();
            maaS360AnalyticsEventList =(List<MaaS360AnalyticsEvent>)si.readObject();
        }
    }

    /**
     * Strips leading '[' markers, so "[Ljava.lang.String;" becomes "java.lang.String" and passes,
     * while "[I" leaves the single letter "I" and passes as a primitive array; a non-array name
     * must match exactly.
     */
    private static boolean isPermittedClass(String className) {
        String name = className;
        boolean isArray = false;
        while (name.startsWith("[")) {
            name = name.substring(1);
            isArray = true;
        }
        if (isArray && name.length() == 1) {
            return true;
        }
        if (isArray && name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        }
        return name.equals(String.class.getName())
                || name.equals(Object.class.getName())
                || name.equals(MaaS360AnalyticsSetting.class.getName())
                || name.equals(MaaS360AnalyticsSession.class.getName())
                || name.equals(MaaS360AnalyticsEvent.class.getName());
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

}
