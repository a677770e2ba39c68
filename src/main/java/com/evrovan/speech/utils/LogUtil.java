/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package com.evrovan.speech.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "SpeechUtils";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
