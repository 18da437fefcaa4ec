/*
 * Converts string lists, maps and sets to Base64 text and back through Java object streams, so
 * each can be stored as a single string. Every serializer writes the element count as an int
 * followed by each element as an object, and the matching deserializer reads the count and then
 * exactly that many objects. Lists and sets share this layout, while maps write a key and then a
 * value per entry. Every method returns null instead of throwing, both on failure and on empty
 * input.
 */
package com.zalrenex.maas360.android.utilities;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SerializationUtils {
    private static final String TAG = SerializationUtils.class.getSimpleName();

    public static String serializeList(List<String> list){
        // Null and empty both return null, so an empty list does not survive a round trip:
        // deserializing gives null, not an empty list.
        if (list == null || list.isEmpty()) {
            Maas360Logger.d(TAG, "Empty input map");
            return null;
        }
        ObjectOutputStream so = null;
        ByteArrayOutputStream bo = null;
        try {
            bo = new ByteArrayOutputStream();
            so = new ObjectOutputStream(bo);
            // The count comes first so the reader knows how many objects follow.
            so.writeInt(list.size());
            for (String element : list) {
                so.writeObject(element);
            }

            // Pushes data still buffered inside the ObjectOutputStream into bo; without it
            // toByteArray could return incomplete bytes.
            so.flush();
            return Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Maas360Logger.e(TAG, e, "Exception serializing list to string");
            return null;
        }
    }

    public static List<String> deserializeListFromString(String input) {
        // Null or empty input returns null before any decoding.
        if (TextUtils.isEmpty(input)) {
            Maas360Logger.d(TAG, "Empty input string");
            return null;
        }
        ObjectInputStream si = null;
        ByteArrayInputStream bi = null;
        byte[] byteArray;

        try {
            byteArray = Base64.decode(input, Base64.DEFAULT);
            bi = new ByteArrayInputStream(byteArray);
            si = new ObjectInputStream(bi);
            List<String> list = new ArrayList<String>();
            int size = si.readInt();
            for (int i = 0; i < size; i++) {
                // A stored object that is not a String throws ClassCastException, which is caught
                // below, so the partly filled list is dropped and null returned.
                list.add((String) si.readObject());
            }
            return list;
        } catch (Exception e) {
            Maas360Logger.e(TAG, e, "Exception deserializing list from string");
            return null;
        }

    }

    public static String serializeMap(Map<String, String> map) {
        // Null and empty maps both return null, so an empty map deserializes as null.
        if (map == null || map.isEmpty()) {
            Maas360Logger.d(TAG, "Empty input map");
            return null;
        }
        ObjectOutputStream so = null;
        ByteArrayOutputStream bo = null;
        try {
            bo = new ByteArrayOutputStream();
            so = new ObjectOutputStream(bo);
            so.writeInt(map.size());
            // Entries go out in the map's own iteration order, key then value for each.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                so.writeObject(entry.getKey());
                so.writeObject(entry.getValue());
            }

            so.flush();
            return Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Maas360Logger.e(TAG, e, "Exception serializing map to string");
            return null;
        }
    }


    public static Map<String, String> deserializeMapFromString(String input) {
        if (TextUtils.isEmpty(input)) {
            Maas360Logger.d(TAG, "Empty input string");
            return null;
        }
        ObjectInputStream si = null;
        ByteArrayInputStream bi = null;
        byte[] byteArray;

        try {
            byteArray = Base64.decode(input, Base64.DEFAULT);
            bi = new ByteArrayInputStream(byteArray);
            si = new ObjectInputStream(bi);
            Map<String, String> map = new HashMap<String, String>();
            int size = si.readInt();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the first readObject is the key and
                // the second the value, matching the write order.
                map.put((String) si.readObject(), (String) si.readObject());
            }
            return map;
        } catch (Exception e) {
            Maas360Logger.e(TAG, e, "Exception deserializing map from string");
            return null;
        }

    }

    public static String serializeSet(Set<String> set) {
        // Unlike the list and map versions, only null returns null; an empty set writes a count of
        // 0 and deserializes back to an empty HashSet.
        if (set == null) {
            Maas360Logger.d(TAG, "Empty input Set");
            return null;
        }
        ObjectOutputStream so = null;
        ByteArrayOutputStream bo = null;
        try {
            bo = new ByteArrayOutputStream();
            so = new ObjectOutputStream(bo);
            so.writeInt(set.size());
            for (String element : set) {
                so.writeObject(element);
            }

            so.flush();
            return Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Maas360Logger.e(TAG, e, "Exception serializing set to string");
            return null;
        }
    }


    public static Set<String> deserializeSetFromString(String input) {
        if (TextUtils.isEmpty(input)) {
            Maas360Logger.d(TAG, "Empty input string");
            return null;
        }
        ObjectInputStream si = null;
        ByteArrayInputStream bi = null;
        byte[] byteArray;

        try {
            byteArray = Base64.decode(input, Base64.DEFAULT);
            bi = new ByteArrayInputStream(byteArray);
            si = new ObjectInputStream(bi);
            Set<String> set = new HashSet<String>();
            int size = si.readInt();
            for (int i = 0; i < size; i++) {
                // The result is a HashSet, so the iteration order of the original set is not kept.
                set.add((String) si.readObject());
            }
            return set;
        } catch (Exception e) {
            Maas360Logger.e(TAG, e, "Exception deserializing set from string");
            return null;
        }

    }
}
