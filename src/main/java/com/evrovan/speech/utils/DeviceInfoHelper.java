/*
 * Builds a URL query string describing the device, the app version name and the SDK level.
 * buildQueryString stores its context and telephony manager in static fields, and getVersionName,
 * getDeviceIdentifier and getAndroidId read those fields, so they need buildQueryString to have
 * run first. On API 23 and above the device identifier is the Android ID. Below that it is the
 * telephony device ID, which falls back to the Android ID if it is all zeros. If there is no
 * device ID, it uses the Wi-Fi MAC address, and then the Android ID.
 */
package com.evrovan.speech.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DeviceInfoHelper {

    private static TelephonyManager telephonyManager;
    private static Context appContext;
    private static Class<?> cachedClass = null;
    private static Method cachedMethod = null;

    /**
     * The shared static fields are set first because every getter appended below reads them. Model
     * and version name pass through Uri.encode, but the identifier and the integer SDK level are
     * appended as they are, giving "im=<id>&pt=<model>&pn=<version>&sv=<level>".
     */
    public static String buildQueryString(Context appContext, TelephonyManager telephonyManager) {
        DeviceInfoHelper.appContext = appContext;
        DeviceInfoHelper.telephonyManager = telephonyManager;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("im=").append(DeviceInfoHelper.getDeviceIdentifier())
                .append("&pt=").append(Uri.encode(DeviceInfoHelper.getModel()))
                .append("&pn=").append(Uri.encode(DeviceInfoHelper.getVersionName()))
                .append("&sv=").append(DeviceInfoHelper.getSdkVersion());

        return stringBuilder.toString();
    }

    /**
     * Returns null when the package manager cannot find this package; the exception is passed to
     * logMessage, whose body is empty.
     */
    public static String getVersionName() {
        String versionName = null;
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            logMessage(exception.toString());
        }
        return versionName;
    }


    /**
     * Parses the string SDK field, so a non-numeric value leaves the result at 0.
     */
    public static int getSdkVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException exception) {
        }
        return version;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceIdentifier() {
        String imei = null;
        // From API 23 on, the telephony and Wi-Fi paths are skipped entirely.
        if (Build.VERSION.SDK_INT >= 23) {
            imei = getAndroidId();
        } else {
            if (telephonyManager != null) {
                String deviceId = telephonyManager.getDeviceId();
                if (deviceId != null) {
                    imei = deviceId;
                }
            }
            // check for IMEI for CDMA phone, which is all 0's
            if (imei != null) {
                if (isAllChar(imei, '0')) {
                    imei = getAndroidId();
                }
            } else {
                // check for mac address
                WifiManager wifiMgr =
                        (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiMgr != null) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    // Returns at once whenever connection info exists, so the Android ID below is
                    // reached only when the Wi-Fi manager or its info is null.
                    if (wifiInfo != null) {
                        imei = wifiInfo.getMacAddress();
                        return (imei);
                    }
                }
                imei = getAndroidId();
            }
        }
        return imei;
    }

    /**
     * Returns true for null and for the empty string because the loop never runs; "000" with '0'
     * gives true, while "010" stops at index 1 and gives false.
     */
    public static boolean isAllChar(String str, char c) {
        boolean containAllChar = true;
        if (str != null) {
            int length = str.length();
            for (int i = 0; i < length; i++) {
                if (str.charAt(i) != c) {
                    containAllChar = false;
                    break;
                }
            }
        }
        return (containAllChar);
    }


    /**
     * Reads appContext, so buildQueryString must have set it first.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void logMessage(String message) {
    }


}
