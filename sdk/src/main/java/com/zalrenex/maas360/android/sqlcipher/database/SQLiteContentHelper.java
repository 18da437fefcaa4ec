package com.zalrenex.maas360.android.sqlcipher.database;

import android.content.res.AssetFileDescriptor;

import java.io.FileNotFoundException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Static utility methods dealing with ContentValues and other
 * database-related operations on data passed over the
 * ContentProvider interface.
 */
public class SQLiteContentHelper {

    /**
     * Returns the blob column selected by the query as a file descriptor.
     * @return FileDescriptor for specific blob column data associated with a row
     */
    public static AssetFileDescriptor getBlobColumnAsAssetFile(
            SQLiteDatabase db, String sql, String[] selectionArgs)
    throws FileNotFoundException {
        try {
            // A null descriptor from the library result is passed through unchanged as null.
            AssetFileDescriptor res = net.sqlcipher.database.SQLiteContentHelper.getBlobColumnAsAssetFile(db, sql, selectionArgs);
            // handle the case when ParcelFileDescriptor invalid
            if (res != null
                    && res.getParcelFileDescriptor() == null) {
                res = null;
            }
            return res;
        } catch(Exception ex) {
            // an IllegalArgumentException is treated as no result
            if(ex instanceof IllegalArgumentException) {
                // Only IllegalArgumentException maps to null; every other exception is rethrown to
                // the caller.
                return null;
            } else
                throw ex;
        }
    }
}
