package com.zalrenex.maas360.android.utilities;

/**
 * A util method to set identity tags to logger tag
 */
public class LogTagUtils {

    /**
     * Gets an id by appending the identity hash code of the object to its simple class name
     * @param obj the object to get the unique id tag from
     */
    public static String getIdTag(Object obj) {
        // Identity hash codes may collide, so the tag tells instances apart only in the common
        // case. A null obj throws NullPointerException.
        return obj.getClass().getSimpleName() + "#" + System.identityHashCode(obj);
    }
}
