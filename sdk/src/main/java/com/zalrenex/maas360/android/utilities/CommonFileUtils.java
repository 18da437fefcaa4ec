package com.zalrenex.maas360.android.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import com.zalrenex.maas360.util.Maas360Logger;

import maas360.org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class for file specific operation.
 * 
 */
public class CommonFileUtils {

	// Default buffer size.
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

	final static String HEXES = "0123456789abcdef";

	static byte[] encodedParams = null;

	private static final String loggerName = CommonFileUtils.class.getSimpleName();

	private static final String EXTERNAL_SD_CARD_OLD_WAY = "/mnt/external_sd/";
	private static final String EXTERNAL_SD_CARD_NEW_WAY = "/mnt/extSdCard/";
	private static final String EXTERNAL_SD_CARD_SAMSUNG = "/storage/extSdCard/";

	/**
	 * Get the string represents the bytes.
	 * @param raw input array of bytes
	 */
	public static String getHex(byte[] raw) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (final byte b : raw) {
			// Each byte gives two lowercase hex digits, the high nibble first; for example, 0xA5
			// becomes "a5".
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}

	/**
	 * Generates md5 hash for the file mentioned by the path
	 * @param path Path of the input file 
	 * @return MD5 hash of the file, if the file is not a valid one, null is returned
	 */
	public static String md5(String path) {
		return md5(new File(path));		
	}
	
	/**
	 * Generates md5 hash for the file mentioned by the path
	 * @param file Input to be hashed
	 * @return MD5 hash of the file, if the file is not a valid one, null is returned
	 */
	public static String md5(File file) {
		return getHex(createFileHash(file, "MD5"));
	}
	
	/**
	 * For getting the SHA1 hex value given the file path.
	 */
	public static String sha1(String path) {
		return sha1(new File(path));	
	}
	
	/**
	 * For getting the SHA1 hex value given the filepath.
	 * @param file input to be hashed
	 * @return SHA1 value of the file
	 */
	public static String sha1(File file) {
		return getHex(createFileHash(file, "SHA-1"));
	}
	
	/**
	 * For getting the SHA1 hex value of the given stream. The stream is closed.
	 */
	public static String sha1(InputStream inputStream) {
		return getHex(createHash(inputStream, "SHA-1"));
	}

	/**
	 * Create a file hash for commonly use algo <br>
	 * 
	 * @return a file hash
	 */
	public static byte[] createFileHash(File file, String algo) {
		try {
			// A missing file gives null. The stream is closed whether or not the reads succeed.
			return createHash(new FileInputStream(file), algo);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Create a hash, algo should be a message digest name <br>
	 * such as "MD5" or "SHA-1"
	 */
	private static byte[] createHash(InputStream is, String algo) {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		MessageDigest complete = null;
		int numRead = 0;
		try {
			complete = MessageDigest.getInstance(algo);
			do {
				// The loop reads until end of stream (-1); a zero-length read is skipped but does
				// not stop the loop.
				numRead = is.read(buffer);
				if (numRead > 0) {
					complete.update(buffer, 0, numRead);
				}
			} while (numRead != -1);
			is.close();
			return complete.digest();
		} catch (NoSuchAlgorithmException nsae) {
			Maas360Logger.e(loggerName, nsae, "NoSuchAlgorithmException");
			return null;
		}
		catch (IOException e) {
			IOUtils.closeQuietly(is);
			return null;
		}
	}

	/**
	 * Method to identify is a path is external or not
	 * 
	 * @param context
	 *            Context
	 * @param uri
	 *            URI of the file selected
	 * @return True if the selected path is external
	 */
	public static boolean isPathExternal(Context context, Uri uri) {
		if (uri == null) {
			return false;
		}

		String realPath = getRealPathFromURI(context, uri);
		if (TextUtils.isEmpty(realPath)) {
			return false;
		}

		String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (TextUtils.isEmpty(externalStoragePath)) {
			return false;
		}

		// Paths are matched by prefix: the primary external storage root, plus fixed secondary
		// SD-card mount points.
		return realPath.startsWith(externalStoragePath) 
		  || realPath.startsWith(EXTERNAL_SD_CARD_OLD_WAY) 
		  || realPath.startsWith(EXTERNAL_SD_CARD_NEW_WAY)
		  || realPath.startsWith(EXTERNAL_SD_CARD_SAMSUNG);
	}

	public static String getRealPathFromURI(Context context, Uri contentUri) {
	  if (contentUri == null) {
	    return null;
	  }
	  Cursor cursor = null;
	  String uriSchema = contentUri.getScheme();
	  
	  // A file URI is returned directly, with no query to a content resolver.
	  if (uriSchema != null && uriSchema.equals("file")) {
	    return contentUri.getPath();
	  }
	  try {
	    String[] proj = { Media.DATA };
	    cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
	    // A null cursor, or a missing or empty column, throws here and is caught below, so the
	    // method returns null.
	    int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	  } catch (Exception e) {
	    Maas360Logger.w(loggerName, e);
	    return null;
	  }
	  finally {
      if(cursor != null) { 
        cursor.close(); 
      }
	  }
	}

}
