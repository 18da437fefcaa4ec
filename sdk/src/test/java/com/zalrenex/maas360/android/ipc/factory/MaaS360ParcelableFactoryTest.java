package com.zalrenex.maas360.android.ipc.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context.DeviceOwnership;
import com.zalrenex.maas360.android.ipc.util.Utils;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaaS360ParcelableFactoryTest {

    private static final String KEY = "0123456789abcdef";

    private static String[] sendContext() {
        MaaS360Context context = new MaaS360Context(true, true, "billing", "csn", "user", "corp",
                "user@corp.example", true, DeviceOwnership.CORPORATE_SHARED, true, false,
                "com.example.app", "user@corp", "Branded", true);
        return Utils.writeToParcel(KEY, context);
    }

    @Test
    public void modelCrossesTheEncryptedTransport() throws Exception {
        String[] parcel = sendContext();
        assertFalse(new String(Base64.decode(parcel[1], Base64.DEFAULT), "ISO-8859-1").contains("billing"));

        MaaS360Context received = (MaaS360Context) MaaS360ParcelableFactory.getMaaS360Parcelable(
                parcel[0], parcel[1], KEY, Utils.IPC_LIB_VERSION);
        assertEquals("billing", received.getBillingId());
        assertEquals("user@corp.example", received.getEmailAddress());
        assertEquals(DeviceOwnership.CORPORATE_SHARED, received.getDeviceOwnership());
        assertEquals("com.example.app", received.getMaaS360PackageName());
        assertEquals("Branded", received.getBrandedAppName());
        assertTrue(received.isSharedDevice());
        assertTrue(received.isNetworkCallsBlocked());
    }

    @Test
    public void olderPeerVersionReadsOnlyTheFieldsItHas() throws Exception {
        String[] parcel = sendContext();
        MaaS360Context received = (MaaS360Context) MaaS360ParcelableFactory.getMaaS360Parcelable(
                parcel[0], parcel[1], KEY, Utils.IPC_LIB_VERSION_521);
        assertEquals("user@corp", received.getUPN());
        assertNull(received.getBrandedAppName());
        assertFalse(received.isNetworkCallsBlocked());
    }

    @Test
    public void wrongKeyGivesNoModel() throws Exception {
        String[] parcel = sendContext();
        // a key AES cannot take: nothing decrypts, so no model
        assertNull(MaaS360ParcelableFactory.getMaaS360Parcelable(parcel[0], parcel[1], "short",
                Utils.IPC_LIB_VERSION));
        // a key of the right size that is not the sender's: reported as corrupted data
        try {
            MaaS360ParcelableFactory.getMaaS360Parcelable(parcel[0], parcel[1], "fedcba9876543210",
                    Utils.IPC_LIB_VERSION);
            fail();
        } catch (BadPaddingException expected) {
        }
    }
}
