package com.roverapps.roverlink.roverlink;

import android.app.Application;

/**
 * Stand-in for RoverLink's DeviceProperties (the maker's gateway tunnel library, which cannot be
 * had): holds the application that the library runs for. Only the member that the gateway login
 * flows call.
 */
public class DeviceProperties {

    private static DeviceProperties sInstance;

    private final Application mApplication;

    private DeviceProperties(Application application) {
        mApplication = application;
    }

    public static synchronized void createInstance(Application application) {
        sInstance = new DeviceProperties(application);
    }
}
