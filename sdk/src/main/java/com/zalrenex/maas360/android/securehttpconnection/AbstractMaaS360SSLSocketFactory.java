/*
 * Base for SSL socket factories that wrap another SSLSocketFactory and report socket activity to a
 * listener; the constructor stores both for subclasses. Subclasses also get reflection helpers:
 * one tests whether a class can be loaded, and two find a declared field by its type and read its
 * value. A further step limits socket protocols on devices older than Lollipop.
 */
package com.zalrenex.maas360.android.securehttpconnection;

import android.os.Build;

import com.zalrenex.maas360.util.Maas360Logger;

import java.lang.reflect.Field;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public abstract class AbstractMaaS360SSLSocketFactory extends SSLSocketFactory {
    private static final String LOG_TAG = AbstractMaaS360SSLSocketFactory.class.getSimpleName();
    
    //DefaultSSLSocketFactory Package to which this object holds a reference of
    protected SSLSocketFactory mDefaultSSLSocketFactory = null;
    
    //Listener to the actual bytes read and writes from the SSLSocket.
    protected IMaaS360SocketListener socketListener = null;
    
    public AbstractMaaS360SSLSocketFactory(SSLSocketFactory defaultSocketFactory, 
            IMaaS360SocketListener socketListener) {
        this.mDefaultSSLSocketFactory = defaultSocketFactory;
        this.socketListener = socketListener;
    }
    
    /**
     * Returns false, after logging, when Class.forName cannot load the name; a class that is found
     * also gets initialized by this call.
     */
    protected boolean isSSLParametersImplClassAvailable(String packageClassName) {
        boolean available = false;
        try {
            Class.forName(packageClassName);
            available = true;
        } catch (ClassNotFoundException e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while checking is class available in Android OS: ", packageClassName);
        } 
        return available;
    }
    
    /**
     * Finds the single declared field of cls whose type is expectedClass or a subtype of it.
     * Returns null when no such field exists and failIfMissing is false.
     */
    public static Field getClassField(Class<?> cls, Class<?> expectedClass, boolean failIfMissing)
            throws Exception {
        // Only fields declared on cls itself are searched, not inherited ones. For a class with
        // fields SSLSocketFactory a and Object b, asking for SSLSocketFactory returns a, while
        // asking for Object matches both fields and throws as ambiguous.
        Field[] fields = cls.getDeclaredFields();
        Field found = null;
        for (int i = 0; i < fields.length; i++) {
            if (expectedClass.isAssignableFrom(fields[i].getType())) {
                if (found != null)
                    throw new Exception("Field is ambiguous: " + found.getName() + ", "
                            + fields[i].getName());
                found = fields[i];
            }
        }
        if (found == null) {
            if (failIfMissing)
                throw new Exception("Could not find field matching type: " + expectedClass.getName());
        } else {
            found.setAccessible(true);
        }
        return found;
    }
    
    @SuppressWarnings("unchecked")
    public static <C, F> F getActualAccessibleField(Field field, C object) throws Exception {
        if (field == null) {
            return null;
        }

        F value = null;
        if (field != null) {
            field.setAccessible(true);
            // The cast is unchecked, so a wrong F shows up as a ClassCastException where the
            // caller assigns the result.
            value = (F) field.get(object);
        }
        return value;
    }
    
    protected Socket disableTLS1Dot0(Socket socket) {
        // On API 21 and later the socket comes back untouched; an exception from
        // setEnabledProtocols is not caught here and reaches the caller.
        if ( socket != null && socket instanceof SSLSocket ) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SSLSocket sslSocket = (SSLSocket) socket;
                sslSocket.setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"}); 
            } 
        }
        return socket;
    }
    
}
