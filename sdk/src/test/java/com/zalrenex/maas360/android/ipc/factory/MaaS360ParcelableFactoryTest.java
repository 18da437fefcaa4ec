/*
 * Checks that models cross the encrypted IPC transport intact. Utils.writeToParcel encrypts a
 * model with a key into a two-string array, and MaaS360ParcelableFactory.getMaaS360Parcelable
 * takes both strings, the key and a peer library version, and rebuilds the model. The helpers
 * sendContext and send wrap that round trip with the shared KEY. assertRefused skips the transport
 * and hands raw serialized bytes to a model's readFromString. The tests cover hidden plaintext,
 * version-dependent fields, wrong keys, which classes a model will read and optional fields left
 * null.
 */
package com.zalrenex.maas360.android.ipc.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsEvent;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsSession;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsSetting;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context.DeviceOwnership;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SupportInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute;
import com.zalrenex.maas360.android.ipc.util.CompliantStatus;
import com.zalrenex.maas360.android.ipc.util.EnabledStatus;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.android.securehttpconnection.TestCertificates;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaaS360ParcelableFactoryTest {

    /**
     * Sixteen characters, the length the wrong-key test contrasts with the five-character "short"
     * key that nothing can decrypt with.
     */
    private static final String KEY = "0123456789abcdef";

    /**
     * Builds a context with every field set, so each later assertion can tell a transmitted value
     * from a default, and encrypts it with KEY.
     */
    private static String[] sendContext() {
        MaaS360Context context = new MaaS360Context(true, true, "billing", "csn", "user", "corp",
                "user@corp.example", true, DeviceOwnership.CORPORATE_SHARED, true, false,
                "com.example.app", "user@corp", "Branded", true);
        return Utils.writeToParcel(KEY, context);
    }

    @Test
    public void modelCrossesTheEncryptedTransport() throws Exception {
        String[] parcel = sendContext();
        // Reading the decoded bytes as ISO-8859-1 maps each byte to one character, so a plaintext
        // "billing" would show up if the payload were unencrypted.
        assertFalse(new String(Base64.decode(parcel[1], Base64.DEFAULT), "ISO-8859-1").contains("billing"));

        // Reading at the current library version must restore every field, including the branded
        // name and the blocked-network flag.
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
        // With IPC_LIB_VERSION_521 the reader still gets the UPN, but the branded name comes back
        // null and the blocked flag false, although the sender set "Branded" and true.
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
            // Reaching this line fails the test: a right-sized wrong key must throw
            // BadPaddingException out of the factory rather than return null as the short key
            // does.
            fail();
        } catch (BadPaddingException expected) {
        }
    }

    /**
     * Round trip with KEY where the caller picks the reader's version, so a test can act as an
     * older peer.
     */
    private static IMaaS360Parcelable send(IMaaS360Parcelable model, int version) throws Exception {
        String[] parcel = Utils.writeToParcel(KEY, model);
        return MaaS360ParcelableFactory.getMaaS360Parcelable(parcel[0], parcel[1], KEY, version);
    }

    /**
     * Passes only on InvalidClassException; any other exception propagates and fails the test, and
     * a normal return reaches fail().
     */
    private static void assertRefused(IMaaS360Parcelable model, byte[] payload) throws Exception {
        try {
            model.readFromString(payload, Utils.IPC_LIB_VERSION);
            fail();
        } catch (InvalidClassException expected) {
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Test
    public void modelsReadTheClassesTheirWritersUseAndNoOthers() throws Exception {
        // A real certificate, so the pinning list carries X509Certificate objects that the reader
        // has to accept.
        X509Certificate cert = TestCertificates.certificate("pin.example", TestCertificates.keyPair(),
                null, null, true);
        // The URL list, a one-certificate ArrayList and an empty list go through together, so each
        // of these list shapes must be readable.
        MaaS360FirstPartyAppContext context = (MaaS360FirstPartyAppContext) send(
                new MaaS360FirstPartyAppContext(true, "lic", "corp", "sec", "root", "onprem", "reg", "auth",
                "upload", "services", "SAML", "imei",
                Arrays.asList("https://dl.example"), true, new ArrayList<X509Certificate>(Arrays.asList(cert)),
                Collections.<X509Certificate>emptyList(), "android", "regv2"), Utils.IPC_LIB_VERSION);
        assertEquals(Arrays.asList("https://dl.example"), context.getDownloadServerURL());
        assertEquals(cert, context.getMaaSPinningCerts().get(0));
        assertEquals("regv2", context.getmRegV2ServerURL());

        // Three list implementations (Arrays.asList, ArrayList, singletonList) are used on
        // purpose: the analytics reader must accept each one.
        MaaS360AnalyticsData analytics = (MaaS360AnalyticsData) send(new MaaS360AnalyticsData(
                Arrays.asList(new MaaS360AnalyticsSetting("interval", "60")),
                new ArrayList<MaaS360AnalyticsSession>(
                        Arrays.asList(new MaaS360AnalyticsSession("d", "s", 1, 5L, "wifi"))),
                Collections.singletonList(new MaaS360AnalyticsEvent("d", "open", 2))), Utils.IPC_LIB_VERSION);
        assertEquals("60", analytics.getMaaS360AnalyticsSettingList().get(0).getValue());
        assertEquals("wifi", analytics.getMaaS360AnalyticsSessionList().get(0).getNetwork());
        assertEquals("open", analytics.getMaaS360AnalyticsEventList().get(0).getName());

        // a set where the writers put a string or a list element
        List inList = new ArrayList(Arrays.asList(new HashSet<String>(Arrays.asList("a"))));
        // The same list holding a HashSet fills every list slot; the model's own writer emits it,
        // and its reader must reject it.
        assertRefused(new MaaS360FirstPartyAppContext(), new MaaS360FirstPartyAppContext(false, null, null,
                null, null, null, null, null, null, null, null, null, inList, false, inList, inList, null, null)
                .writeToString());
        assertRefused(new MaaS360AnalyticsData(), new MaaS360AnalyticsData(inList, inList, inList).writeToString());
        // Plain Java serialization of a lone HashSet, for models whose writers put no list where
        // the set could hide.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new HashSet<String>(Arrays.asList("a")));
        out.flush();
        assertRefused(new MaaS360SupportInfo(), bytes.toByteArray());
        // The same bytes are reused, since readFromString gets its own copy of the array each
        // time.
        assertRefused(new MaaS360UserCustomAttribute(), bytes.toByteArray());
    }

    @Test
    public void modelsWithoutAnOptionalFieldCrossAndCompare() throws Exception {
        // The sixth argument, the out-of-compliance reasons, is passed as null and must come back
        // as an empty list.
        MaaS360DeviceSecurityInfo security = (MaaS360DeviceSecurityInfo) send(new MaaS360DeviceSecurityInfo(false,
                CompliantStatus.COMPLIANT, EnabledStatus.ENABLED, false, true, null, false, true, true, 4),
                Utils.IPC_LIB_VERSION);
        assertTrue(security.getOocReasons().isEmpty());

        // a sender older than the support info leaves its version code null
        MaaS360SupportInfo older = (MaaS360SupportInfo) send(new MaaS360SupportInfo("6.1", "BLOCKED", 0L, ""),
                Utils.IPC_LIB_VERSION_521);
        // Read as a 521 peer, every field ends up equal to a fresh default instance, so equals
        // must compare null fields without throwing.
        assertTrue(older.equals(new MaaS360SupportInfo()));
        // Differs from the received object only by "6.1", so equals has to tell these two
        // null-holding instances apart.
        assertFalse(older.equals(new MaaS360SupportInfo("6.1", null, 0L, "")));
    }
}
