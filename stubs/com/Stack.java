package com;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the outside class com.Stack, which no registry serves. Each call is handed on to
 * the Android API that it replaces.
 */
public class Stack {

    public static String secureGetString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    public static String getDeviceId() {
        Context context = ActivityThread.currentApplication();
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
}
