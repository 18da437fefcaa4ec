/*
 * Round-trips EncryptionInfo through its own byte stream and through a Parcel and compares the
 * results with equals, for a CBC algorithm that keeps its initialisation vector and an ECB one
 * that does not.
 */
package com.zalrenex.secure;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.zalrenex.secure.EncryptionInfo.EncryptionAlgo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionInfoTest {

    /**
     * Rewinds the parcel before reading and recycles it even if reading throws.
     */
    private static EncryptionInfo throughParcel(EncryptionInfo info) {
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return EncryptionInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void infoPersistsAsBytesAndAsParcel() throws Exception {
        EncryptionInfo cbc = new EncryptionInfo("a2V5", 5, EncryptionAlgo.AES_256_CBC_PCKS7_128KB, "aXY=");
        assertEquals(cbc, new EncryptionInfo(cbc.createByteStream()));
        assertEquals(cbc, throughParcel(cbc));

        // ECB keeps no initialization vector
        EncryptionInfo ecb = new EncryptionInfo("a2V5", 3, EncryptionAlgo.AES_128_ECB_PKCS5, "aXY=");
        EncryptionInfo ecbBack = new EncryptionInfo(ecb.createByteStream());
        assertEquals(EncryptionAlgo.AES_128_ECB_PKCS5, ecbBack.getAlgo());
        assertEquals(3, ecbBack.getPadding());
        // The ECB vector comes back empty, so the parcel result is compared with the byte-stream
        // result rather than with the original.
        assertEquals("", ecbBack.getInitVector());
        assertEquals(ecbBack, throughParcel(ecb));
    }
}
