/*
 * Produces one device identifier, kept in a static field and in private shared preferences that
 * use the same constant as file name and key. id tries sources in order: the stored value, the
 * Android ID, the telephony device ID, the build serial, a MAC address (sysfs files first, then
 * network interfaces), and finally a random MD5-derived string. isValidId filters every candidate,
 * and device IDs must also match an IMEI, MEID or ESN shape in isValidDeviceId. Only the stored,
 * Android ID and random results are written to preferences; device ID, serial and MAC results stay
 * in memory for the current process only. testUUid reads every source directly and logs them.
 */
package com.evrovan.speech.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Provides a device identifier, cached in memory and in shared preferences.
 */
public class SogouSpeechUUID {
    private static final String SOGOU_SPEECH_UNIQUE_ID = "SOGOU_SPEECH_UNIQUE_ID";

    private static String cachedUuid = null;

    /**
     * Synchronized on the class, so the null check and the assignment of cachedUuid happen as one
     * step for concurrent callers. Once cachedUuid is set, later calls return it without reading
     * preferences.
     */
    public static synchronized String id(Context context) {
        if (context == null) {
            throw new NullPointerException("empty context getting uuid");
        }

        LogUtil.log("uuid from memory cache:" + cachedUuid);
        if (cachedUuid == null) {
            SharedPreferences sp = context.getSharedPreferences(SOGOU_SPEECH_UNIQUE_ID, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // A missing or empty stored value sends control into the lookup chain below.
            cachedUuid = sp.getString(SOGOU_SPEECH_UNIQUE_ID, null);
            LogUtil.log("uuid from sp:" + cachedUuid);
            // 如果本地缓存没有，使用默认的流程
            if (!TextUtils.isEmpty(cachedUuid)) {
                editor.putString(SOGOU_SPEECH_UNIQUE_ID, cachedUuid).commit();
            } else {
                // 1. android id
                cachedUuid = getAndroidId(context);
                if (isValidId(cachedUuid)) {
                    LogUtil.log("uuid android id:" + cachedUuid);
                    editor.putString(SOGOU_SPEECH_UNIQUE_ID, cachedUuid).commit();
                } else {
                    // 2. device id
                    cachedUuid = getDeviceId(context);
                    // A device ID must pass both checks. "000000000000000" fails isValidId as a
                    // zero run, while "490154203237518" passes both as fifteen digits.
                    if (isValidId(cachedUuid) && isValidDeviceId(cachedUuid)) {
                        // This branch and the serial and MAC branches do not commit, so a new
                        // process repeats the chain unless an earlier value was stored.
                        LogUtil.log("uuid device id:" + cachedUuid);
                    } else {
                        // 3. serial number
                        cachedUuid = getSerialNumber();
                        if (isValidId(cachedUuid)) {
                            LogUtil.log("uuid serial number:" + cachedUuid);
                        } else {
                            // 4. mac
                            cachedUuid = getMacAddress();
                            if (isValidId(cachedUuid)) {
                                LogUtil.log("uuid mac addr:" + cachedUuid);
                            } else {
                                // 5. random number
                                cachedUuid = getRandomId();
                                LogUtil.log("uuid random one:" + cachedUuid);
                                // Committing the random value lets later processes read it back
                                // instead of generating a different one.
                                editor.putString(SOGOU_SPEECH_UNIQUE_ID, cachedUuid).commit();
                            }
                        }
                    }
                }
            }
            return cachedUuid;
        } else {
            return cachedUuid;
        }

    }

    /**
     * Any exception from the content resolver yields null, which isValidId then rejects.
     */
    private static String getAndroidId(Context context) {
        if (context != null) {
            try {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static String getDeviceId(Context context) {
        String deviceId = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager) {
            try {
                // The device ID is read only when the permission check passes; any throwable
                // leaves it null.
                if (PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    deviceId = telephonyManager.getDeviceId();
                }
            } catch (Throwable e) {
                // nothing to do
            }
        }
        return deviceId;
    }

    private static String getSerialNumber() {
        // Below Gingerbread this returns "", which isValidId rejects.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Build.SERIAL : "";
    }

    /**
     * Uses the sysfs file value when it is non-empty, otherwise the interface value, otherwise
     * null.
     */
    private static String getMacAddress() {
        String macAddress = null;
        String fileMacAddress = getFileMacAddress();
        if (!TextUtils.isEmpty(fileMacAddress)) {
            LogUtil.log("get mac addr from file:" + fileMacAddress);
            macAddress = fileMacAddress;
        } else {
            String netInterfaceMac = getNetInterfaceMac();
            if (!TextUtils.isEmpty(netInterfaceMac)) {
                LogUtil.log("get mac addr from net Interface:" + netInterfaceMac);
                macAddress = netInterfaceMac;
            }
        }
        return macAddress;
    }

    private static String getNetInterfaceMac() {

        try {
            for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements(); ) {
                NetworkInterface ni = nis.nextElement();
                // Returns at the first interface named wlan0 or eth0, even when its hardware
                // address is empty, without checking the other name. Bytes 0x0A, 0x1B become
                // "0A1B" and then "0a1b".
                if ("wlan0".equals(ni.getName()) || "eth0".equals(ni.getName())) {
                    byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes == null || macBytes.length == 0) {
                        return null;
                    }
                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        mac.append(String.format("%02X", b));
                    }
                    return mac.toString().toLowerCase(Locale.getDefault());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getFileMacAddress() {
        try {
            String macSerial = null;
            // Paths are tried in order and the first readable line wins; colons are stripped, so
            // "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
            String[] SYS_ADDRESS_PROPERTY = {"/sys/class/net/wlan0/address",
                    "/sys/class/net/eth0/address",
                    "/sys/devices/virtual/net/wlan0/address"};
            for (int i = 0; i < SYS_ADDRESS_PROPERTY.length; i++) {
                try {
                    macSerial = readFirstLine(SYS_ADDRESS_PROPERTY[i]);
                    if (macSerial != null) {
                        macSerial = macSerial.replace(":", "").trim().toLowerCase(Locale.ENGLISH);
                        return macSerial;
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Returns the first line, or null if the file cannot be opened or read; the finally block
     * closes both readers and ignores close errors.
     */
    private static String readFirstLine(String path) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            fileReader = new FileReader(path);
        } catch (Throwable t) {
        }
        if (fileReader == null)
            return null;
        try {
            bufferedReader = new BufferedReader(fileReader, 1024);
            return bufferedReader.readLine();
        } catch (Throwable t) {
            return null;
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable t) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    private static String getRandomId() {
        Random random = new Random();
        // The hashed text is the current millis followed by a number in 100..998, because
        // nextInt(899) gives 0..898. The 32-character hex digest is cut to its first 16
        // characters.
        String idMD5Str = md5("" + System.currentTimeMillis() + (random.nextInt(899) + 100));
        return idMD5Str.length() > 16 ? idMD5Str.substring(0, 16) : idMD5Str;
    }

    /**
     * getBytes uses the platform default charset. Each byte is masked with 0xFF so that negative
     * bytes give two hex digits instead of a sign-extended value, and single digits get a leading
     * zero. Returns "" if MD5 is unavailable, in which case getRandomId also returns "".
     */
    private static final String md5(final String s) {
        try {
            //Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * matches() needs the whole string to be the run, so "0000000" is invalid while
     * "1234560000000" is valid. The "unknown" check is case-sensitive.
     */
    private static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && !id.contains("unknown")
                && !Pattern.compile("0{6,}+|1{6,}+|\\*{6,}+").matcher(id).matches();
    }

    /**
     * Rejects strings made only of zeros or only of asterisks, at any length. It then accepts 15
     * digits, or a letter A-F followed by 13 hex characters, or 8 hex characters, or 11 digits,
     * ignoring case for the hex forms.
     */
    private static boolean isValidDeviceId(String id) {
        if (TextUtils.isEmpty(id) || Pattern.compile("0+|\\*+").matcher(id).matches()) {
            return false;
        }

        boolean valid = Pattern.compile("\\d{15}").matcher(id).matches(); // IMEI
        if (!valid) {
            valid = Pattern.compile("[A-F][0-9A-F]{13}", Pattern.CASE_INSENSITIVE).matcher(id).matches(); // MEID
            if (!valid)
                valid = Pattern.compile("([0-9A-F]{8})|\\d{11}", Pattern.CASE_INSENSITIVE).matcher(id).matches(); // ESN
        }

        return valid;
    }

    /**
     * Bypasses the cache and all validity checks, so every source is queried fresh. Each call
     * produces a new random value that is not stored, and the last line repeats the Android ID.
     */
    public static String testUUid(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("null context");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("android id:" + getAndroidId(context) + "\n");
        sb.append("device id:" + getDeviceId(context) + "\n");
        sb.append("serial number:" + getSerialNumber() + "\n");
        sb.append("mac addr from file:" + getFileMacAddress() + "\n");
        sb.append("mac addr from net interface:" + getNetInterfaceMac() + "\n");
        sb.append("random number :" + getRandomId() + "\n");
        sb.append("identifier:" + getAndroidId(context));
        LogUtil.log(sb.toString());

        return sb.toString();
    }
}
