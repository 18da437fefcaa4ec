/*
 * Checks the inter-app secret kept in default shared preferences under "MaaS360SDKInterAppSecret".
 * It starts absent, is written, read back through either package argument, is not stored as
 * plaintext, and is gone after deleteAll.
 */
package com.zalrenex.maas360.android.ipc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedInterAppSecretTest {

    @Test
    public void secretIsStoredEncryptedReadBackAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(SharedInterAppSecret.getSharedSecret(context, "com.example.app"));

        SharedInterAppSecret.setSharedSecret(context, "com.example.app", "first-secret");
        // Writing with a null package replaces the secret set for com.example.app, so one secret
        // is shared whatever package name a caller passes.
        SharedInterAppSecret.setSharedSecret(context, null, "second-secret");
        assertEquals("second-secret", SharedInterAppSecret.getSharedSecret(context, "com.example.app"));
        assertEquals("second-secret", SharedInterAppSecret.getSharedSecret(context, null));
        String stored = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("MaaS360SDKInterAppSecret", null);
        // The stored preference value must not contain the secret in readable form.
        assertFalse(stored.contains("second-secret"));

        SharedInterAppSecret.deleteAll(context);
        assertNull(SharedInterAppSecret.getSharedSecret(context, "com.example.app"));
    }
}
