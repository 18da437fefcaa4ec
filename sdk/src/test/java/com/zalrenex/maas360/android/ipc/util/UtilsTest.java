/*
 * Exercises Utils helpers. Broadcast intents carry their event and extras, and getEvent reads the
 * event back. Predicates decide on retry, wipe and forced authentication from an event or an
 * authentication status. Maps make a JSON round trip, text makes a Base64 round trip, and
 * PackageNames looks an enum up by package name.
 */
package com.zalrenex.maas360.android.ipc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.ipc.model.Event;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void broadcastIntentsCarryTheirEvent() {
        // A local broadcast uses MAAS360_BROADCAST_ACTION and stores the target package under
        // SPECIFIC_PACKAGE_EXTRA next to the event.
        Intent local = Utils.getBroadcastIntent(Event.POLICY_CHANGE, "com.example.app");
        assertEquals(Utils.MAAS360_BROADCAST_ACTION, local.getAction());
        assertEquals("com.example.app", local.getStringExtra(Utils.SPECIFIC_PACKAGE_EXTRA));
        assertEquals(Event.POLICY_CHANGE, Utils.getEvent(local));
        // The overload without a package must still carry the event.
        assertEquals(Event.SDK_ACTIVATED, Utils.getEvent(Utils.getBroadcastIntent(Event.SDK_ACTIVATED)));

        Bundle args = new Bundle();
        args.putString("reason", "admin");
        // The remote intent takes the action for remote broadcasts and copies the bundle's entries
        // into its extras next to the event.
        Intent remote = Utils.getRemoteBroadcastIntent(Event.SHOW_GATEWAY_CREDS_ACTIVITY, args);
        assertEquals(Utils.MAAS360_REMOTE_BROADCAST_ACTION, remote.getAction());
        assertEquals("admin", remote.getStringExtra("reason"));
        assertEquals(Event.SHOW_GATEWAY_CREDS_ACTIVITY, Utils.getEvent(remote));

        // getEvent gives null both for a foreign action and for the right action when no event
        // extra is present.
        assertNull(Utils.getEvent(new Intent("OTHER_ACTION")));
        assertNull(Utils.getEvent(new Intent(Utils.MAAS360_BROADCAST_ACTION)));
    }

    @Test
    public void activationAndAuthenticationDecisions() {
        assertTrue(Utils.shouldRetrySDKActivation(AuthenticationStatus.UNABLE_TO_CONNECT_MAAS));
        assertFalse(Utils.shouldRetrySDKActivation(AuthenticationStatus.AUTHENTICATION_FAILED));
        assertTrue(Utils.isAWipeEvent(Event.SELECTIVE_WIPE_STATUS_CHANGE));
        assertFalse(Utils.isAWipeEvent(Event.POLICY_CHANGE));
        assertTrue(Utils.isBlockingAuthStatus(AuthenticationStatus.MAAS_CONTAINER_BLOCKED));
        assertFalse(Utils.isBlockingAuthStatus(AuthenticationStatus.AUTHENTICATION_SUCCESSFUL));
        assertTrue(Utils.shouldForceAuthenticateSDK(Event.FORCE_AUTHENTICATION));
        // A null event never forces authentication.
        assertFalse(Utils.shouldForceAuthenticateSDK(null));
        assertTrue(Utils.shouldRetryForceAuthentication(AuthenticationStatus.MAAS_NOT_INITIALIZED));
        assertFalse(Utils.shouldRetryForceAuthentication(AuthenticationStatus.SDK_NOT_ACTIVATED));
        // A null status is treated as a reason to wipe, like an invalid app signature.
        assertTrue(Utils.shouldWipeOnAuthStatus(null));
        assertTrue(Utils.shouldWipeOnAuthStatus(AuthenticationStatus.APP_SIGNATURE_INVALID));
        assertFalse(Utils.shouldWipeOnAuthStatus(AuthenticationStatus.UNABLE_TO_CONNECT_MAAS));
    }

    @Test
    public void smallIpcHelpers() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("com.example.app", "secret \"1\"");
        map.put("empty", "");
        // Values with quotes and an empty value must survive the map-to-JSON-to-map round trip
        // unchanged.
        assertEquals(map, Utils.getMapFromJsonString(Utils.getJsonStringFromMap(map)));
        // Text that is not JSON yields an empty map rather than null or an exception.
        assertTrue(Utils.getMapFromJsonString("not json").isEmpty());

        // The non-ASCII "ä" comes back intact, so encoding and decoding must use the same charset.
        String encoded = Utils.getBase64EncodedOrDecodedString("user:pässword", true);
        assertEquals("user:pässword", Utils.getBase64EncodedOrDecodedString(encoded, false));
        // Null input gives an empty string instead of failing.
        assertEquals("", Utils.getBase64EncodedOrDecodedString(null, true));

        // The upper-case "COM" prefix still matches, so the lookup ignores case; an unknown
        // package gives null.
        assertEquals(PackageNames.SAMSUNG_OP,
                PackageNames.getEnumForValue("COM.zalrenex.maas360.android.control.mop.samsung"));
        assertNull(PackageNames.getEnumForValue("com.example.app"));
    }
}
