package com.evrovan.speech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evrovan.speech.utils.DeviceInfoHelper;
import com.evrovan.speech.utils.SogouSpeechUUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: an app hands the library its Context and prints what the three calls give.
 * Run with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Application context = RuntimeEnvironment.getApplication();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // A real device has an android id and a real app a versionName; Robolectric's have neither.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0";

        // id keeps what it returns, so a second call in the same process prints the same value.
        System.out.println("id: " + SogouSpeechUUID.id(context));
        // testUUid only reports its sources and stores nothing, so it cannot change what id
        // returned.
        System.out.println("report:\n" + SogouSpeechUUID.testUUid(context));
        System.out.println("query: " + DeviceInfoHelper.buildQueryString(context, telephonyManager));
    }
}
