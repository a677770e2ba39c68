/*
 * Checks the query string DeviceInfoHelper.buildQueryString builds: im carries a device
 * identifier, pt the model, pn the app versionName and sv the SDK. setUp pins the android id and
 * versionName, and each test then changes Build fields, permissions or shadows and asserts the
 * exact output.
 */
package com.evrovan.speech.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHelperTest {
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";
    /**
     * Suffix shared by the expected strings; pn matches the versionName set in setUp, and each
     * assertion appends its own sv value.
     */
    private static final String TAIL = "&pt=" + Build.MODEL + "&pn=2.3.1&sv=";

    private Application app;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.1";
    }

    @Test
    public void queryStringFromApi23CarriesAndroidIdModelVersionAndSdk() {
        // Robolectric's default SDK_INT takes the API 23-and-up path, where im is the android id.
        assertEquals("im=" + ANDROID_ID + TAIL + "35", DeviceInfoHelper.buildQueryString(app, telephony));

        // Only the SDK string changes, not SDK_INT: a value that is not a number gives sv=0, while
        // im stays the android id.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "V");
        assertEquals("im=" + ANDROID_ID + TAIL + "0", DeviceInfoHelper.buildQueryString(app, telephony));

        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pixel 7 Pro");
        // Space, & and = must come out percent-encoded, with spaces as %20 rather than +, so they
        // cannot break the query.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3 beta&x=1";
        assertEquals("im=" + ANDROID_ID + "&pt=Pixel%207%20Pro&pn=2.3%20beta%26x%3D1&sv=0",
                DeviceInfoHelper.buildQueryString(app, telephony));
    }

    @Test
    public void queryStringBelowApi23TakesDeviceIdThenAndroidIdThenWifiMac() {
        // SDK_INT 22 selects the older path; both permissions are granted so the device id and
        // Wi-Fi MAC can be read.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf(telephony).setDeviceId("490154203237518");
        assertEquals("im=490154203237518" + TAIL + "35", DeviceInfoHelper.buildQueryString(app, telephony));

        // A device id of only zeros is passed over in favour of the android id.
        shadowOf(telephony).setDeviceId("000000000000000");
        assertEquals("im=" + ANDROID_ID + TAIL + "35", DeviceInfoHelper.buildQueryString(app, telephony));

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // With no device id, the expected im is the Wi-Fi MAC, although the android id is still
        // set.
        shadowOf(telephony).setDeviceId(null);
        assertEquals("im=aa:bb:cc:dd:ee:ff" + TAIL + "35", DeviceInfoHelper.buildQueryString(app, telephony));
    }
}
