/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteContentHelper: the first
 * column of the query's first row as a file descriptor. The library copies the blob to shared
 * memory; the stand-in copies it to a temporary file, removed once it is open. A query naming an
 * unknown column is refused with an IllegalArgumentException, as Android refuses unknown columns.
 */
package net.sqlcipher.database;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sqlcipher.Cursor;

public class SQLiteContentHelper {
    public static AssetFileDescriptor getBlobColumnAsAssetFile(SQLiteDatabase db, String sql,
            String[] selectionArgs) throws FileNotFoundException {
        byte[] bytes = null;
        Cursor cursor;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
        } catch (android.database.sqlite.SQLiteException ex) {
            if (String.valueOf(ex.getMessage()).contains("no such column")) {
                throw new IllegalArgumentException(ex.getMessage(), ex);
            }
            throw ex;
        }
        try {
            if (cursor.moveToFirst()) {
                bytes = cursor.getBlob(0);
            }
        } finally {
            cursor.close();
        }
        if (bytes == null) {
            throw new FileNotFoundException("No results.");
        }
        try {
            File file = File.createTempFile("blob", null);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return new AssetFileDescriptor(fd, 0, bytes.length);
        } catch (IOException ex) {
            throw new FileNotFoundException(ex.toString());
        }
    }
}
