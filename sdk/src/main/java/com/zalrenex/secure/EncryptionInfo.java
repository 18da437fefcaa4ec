/*
 * Holds the key string, padding, algorithm and IV that describe encrypted content. It can be
 * carried through an Android Parcel, or turned into a byte array with Java object streams and
 * rebuilt from it. Both formats write the key, padding and algorithm ordinal in that order. They
 * write the IV only for the two CBC algorithms, so each reader must follow the same order and
 * test.
 */
package com.zalrenex.secure;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Key, padding, algorithm and initialization vector of encrypted content.
 */
public class EncryptionInfo implements Parcelable {
	
	private static final String loggerName = EncryptionInfo.class.getSimpleName();

    public static final int AES_BLOCK_SIZE = 16;
    
    public static long KILOBYTES_128 = 128 * 1024;
    
    /**
     * Constants are stored by ordinal in both formats, so reordering them or inserting one before
     * an existing constant changes how stored data is read back; appending at the end keeps the
     * old ordinals.
     */
    public enum EncryptionAlgo {
        AES_256_ECB_PKCS5, AES_256_CBC_PCKS7, AES_128_ECB_PKCS5, AES_256_CBC_PCKS7_128KB
    }

    private final String mEncodedKey;
    private final String mInitVector;
    /**
     * Not final, unlike the other fields, because setPadding can change it after construction.
     */
    private int mPadding;
    private final EncryptionAlgo mAlgo;

    /**
     * Stores the values as given; a null iv is kept, and getInitVector later returns it as empty.
     */
    public EncryptionInfo(String key, int padding, EncryptionAlgo algo, String iv) {
        this.mEncodedKey = key;
        this.mPadding = padding;
        this.mAlgo = algo;
        this.mInitVector = iv;
    }

    /** {@inheritDoc} */
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEncodedKey);
        dest.writeInt(mPadding);
        dest.writeInt(mAlgo.ordinal());
        // Only the CBC algorithms carry an IV, so for ECB the parcel ends after the ordinal, and
        // the reading constructor must apply the same test.
        if(mAlgo == EncryptionAlgo.AES_256_CBC_PCKS7 || mAlgo == EncryptionAlgo.AES_256_CBC_PCKS7_128KB) {
        	dest.writeString(mInitVector);
        }
    }
    
    private EncryptionInfo(Parcel in) {
        mEncodedKey = in.readString();
        mPadding = in.readInt();
        // The ordinal indexes values() directly, matching what writeToParcel wrote.
        mAlgo = EncryptionAlgo.values()[in.readInt()];
        if(mAlgo == EncryptionAlgo.AES_256_CBC_PCKS7 || mAlgo == EncryptionAlgo.AES_256_CBC_PCKS7_128KB) {
        	mInitVector = in.readString();
        } else {
        	mInitVector = "";
        }
    }
    
    public String getEncodedKey() {
        return mEncodedKey;
    }

    public int getPadding() {
        return mPadding;
    }

    public void setPadding(int padding) {
        this.mPadding = padding;
    }

    public EncryptionAlgo getAlgo() {
        return mAlgo;
    }

    public String getInitVector() {
        return (mInitVector != null) ? mInitVector : "";
    }

    public static final Parcelable.Creator<EncryptionInfo> CREATOR = new Parcelable.Creator<EncryptionInfo>() {
        public EncryptionInfo createFromParcel(Parcel in) {
            return new EncryptionInfo(in);
        }

        public EncryptionInfo[] newArray(int size) {
            return new EncryptionInfo[size];
        }
    };
    
    /**
     * Writes the key, padding, ordinal and, for CBC only, the IV, in the order the byte-array
     * constructor reads them; any exception is logged and null is returned instead of a partial
     * array.
     */
    public byte[] createByteStream() {
		ByteArrayOutputStream bo = null;
		ObjectOutputStream so = null;
		byte[] byteStream = null;
		try {
			bo = new ByteArrayOutputStream();
			so = new ObjectOutputStream(bo);

			so.writeObject(mEncodedKey);

			so.writeInt(mPadding);

			so.writeInt(mAlgo.ordinal());

			if (mAlgo == EncryptionAlgo.AES_256_CBC_PCKS7
					|| mAlgo == EncryptionAlgo.AES_256_CBC_PCKS7_128KB) {
				so.writeObject(mInitVector);
			}
			so.flush();
			// Flushing pushes buffered object-stream data into the byte array before it is copied.
			byteStream = bo.toByteArray();
		} catch (Exception e) {
			Maas360Logger.e(loggerName, e);
		}
		return byteStream;
	}

	/**
	 * Rebuilds an instance from createByteStream output; an ordinal outside 0..3 throws
	 * ArrayIndexOutOfBoundsException, so for example 4 is reported with max value 3.
	 */
	public EncryptionInfo(byte[] byteStream)
			throws ArrayIndexOutOfBoundsException, StreamCorruptedException,
			IOException, ClassNotFoundException {
		ByteArrayInputStream bi = new ByteArrayInputStream(byteStream);
		ObjectInputStream si = new ObjectInputStream(bi);

		mEncodedKey = (String) si.readObject();

		mPadding = si.readInt();

		int ordinalValue = si.readInt();

		if (ordinalValue < 0
				|| ordinalValue >= EncryptionAlgo.values().length) {
			throw new ArrayIndexOutOfBoundsException(
					"EncryptionAlgo enum value is out of bound. Found Value: "
							+ ordinalValue
							+ " Max Value Possible: "
							+ (EncryptionAlgo.values().length - 1));
		}

		mAlgo = EncryptionAlgo.values()[ordinalValue];

		if (mAlgo == EncryptionAlgo.AES_256_CBC_PCKS7
				|| mAlgo == EncryptionAlgo.AES_256_CBC_PCKS7_128KB) {
			mInitVector = (String) si.readObject();
		} else {
			mInitVector = "";
		}
	}

	/**
	 * Combines the key, IV, algorithm and padding with prime 31, the same fields equals compares,
	 * so equal instances hash alike.
	 */
	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result 
				+ ((mEncodedKey == null) ? 0 : mEncodedKey.hashCode());
		result = prime * result
				+ ((mInitVector == null) ? 0 : mInitVector.hashCode());
		result = prime * result
				+ ((mAlgo == null) ? 0 : mAlgo.hashCode());
		result = prime * result + mPadding;
		return result;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}

		if (object == null) {
			return false;
		}

		if (getClass() != object.getClass()) {
			return false;
		}

		EncryptionInfo other = (EncryptionInfo) object;

		// Null-aware comparison: two null keys match, but a null key against a non-null key does
		// not.
		if (mEncodedKey == null ? other.mEncodedKey != null : !mEncodedKey.equals(other.mEncodedKey)) {
			return false;
		}

		if (mInitVector == null ? other.mInitVector != null : !mInitVector.equals(other.mInitVector)) {
			return false;
		}

		if (mPadding != other.mPadding) {
			return false;
		}

		if (mAlgo != other.mAlgo) {
			return false;
		}

		return true;
	}
}
