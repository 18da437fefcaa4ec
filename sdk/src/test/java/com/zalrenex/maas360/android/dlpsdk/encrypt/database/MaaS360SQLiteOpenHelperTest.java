package com.zalrenex.maas360.android.dlpsdk.encrypt.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.zalrenex.maas360.android.dlpsdk.encrypt.SDKKeyManager;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaaS360SQLiteOpenHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static class Helper extends MaaS360SQLiteOpenHelper {
        int created;

        Helper(Context context) {
            super(context, "keyed.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            created++;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @After
    public void cleanUp() {
        SDKKeyManager.cleanUp();
    }

    @Test
    public void opensWithTheKeyManagersKeyOnlyOnceInitialized() {
        SDKKeyManager.cleanUp();
        assertThrows(IllegalStateException.class, () -> new Helper(context));

        SDKKeyManager.initialize("key", "iv");
        Helper helper = new Helper(context);
        helper.getWritableDatabase().close();
        assertEquals(1, helper.created);
    }
}
