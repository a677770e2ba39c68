/*
 * Checks how SogouSpeechUUID.id picks and keeps an identifier, and what testUUid reports. The
 * class keeps state in a static cachedUuid field and in a SharedPreferences file whose name and
 * key are repeated here. setUp clears both, so each test starts with nothing remembered, then sets
 * the android id, the READ_PHONE_STATE grant and the shadow device id.
 */
package com.evrovan.speech.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SogouSpeechUUIDTest {
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";
    private static final String IMEI = "490154203237518";

    private Application app;
    private TelephonyManager telephony;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        prefs = app.getSharedPreferences("SOGOU_SPEECH_UNIQUE_ID", Context.MODE_PRIVATE);
        forget();
    }

    private void forget() {
        ReflectionHelpers.setStaticField(SogouSpeechUUID.class, "cachedUuid", null);
        // commit() writes synchronously, so the cleared file is in place before the next id() call
        // reads it.
        prefs.edit().clear().commit();
    }

    private void setAndroidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private String stored() {
        return prefs.getString("SOGOU_SPEECH_UNIQUE_ID", null);
    }

    @Test
    public void idIsAndroidIdKeptInMemoryAndPreferences() {
        setAndroidId(ANDROID_ID);
        assertEquals(ANDROID_ID, SogouSpeechUUID.id(app));
        assertEquals(ANDROID_ID, stored());

        // The new android id is ignored: the first value comes back from memory, and after
        // cachedUuid is cleared, from preferences.
        setAndroidId("f0e1d2c3b4a59687");
        assertEquals(ANDROID_ID, SogouSpeechUUID.id(app));
        ReflectionHelpers.setStaticField(SogouSpeechUUID.class, "cachedUuid", null);
        assertEquals(ANDROID_ID, SogouSpeechUUID.id(app));
    }

    @Test
    public void unusableAndroidIdFallsThroughToAllowedValidDeviceId() {
        // "unknown" counts as unusable, so with READ_PHONE_STATE granted the device id is
        // returned, yet it is not written to preferences.
        setAndroidId("unknown");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setDeviceId(IMEI);
        assertEquals(IMEI, SogouSpeechUUID.id(app));
        assertNull(stored());

        forget();
        shadowOf(telephony).setDeviceId("000000000000000");
        // Only that the zeros are not returned is asserted; the fallback value is left open.
        assertNotEquals("000000000000000", SogouSpeechUUID.id(app));

        forget();
        shadowOf(telephony).setDeviceId(IMEI);
        // Without the permission the device id must not be used, even though the shadow still
        // holds it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNotEquals(IMEI, SogouSpeechUUID.id(app));
    }

    @Test
    public void testUUidReportsSourcesAndStoresNothing() {
        setAndroidId(ANDROID_ID);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setDeviceId(IMEI);
        String report = SogouSpeechUUID.testUUid(app);
        // The report starts with one line per source, android id then device id, and computing it
        // caches and stores nothing.
        assertTrue(report, report.startsWith("android id:" + ANDROID_ID + "\ndevice id:" + IMEI + "\n"));
        assertNull(stored());
        assertNull(ReflectionHelpers.getStaticField(SogouSpeechUUID.class, "cachedUuid"));
    }

    @Test
    public void nullContextIsRefused() {
        // A null Context is refused differently: id throws NullPointerException, testUUid
        // IllegalArgumentException, each with its own message.
        assertEquals("empty context getting uuid",
                assertThrows(NullPointerException.class, () -> SogouSpeechUUID.id(null)).getMessage());
        assertEquals("null context",
                assertThrows(IllegalArgumentException.class, () -> SogouSpeechUUID.testUUid(null)).getMessage());
    }
}
