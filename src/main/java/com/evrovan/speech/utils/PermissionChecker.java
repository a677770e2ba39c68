package com.evrovan.speech.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionChecker {

    /**
     * True when this app holds the permission. Context.checkPermission exists on every API level.
     */
    public static boolean hasPermission(Context context, String permission) {
        // Passing our own pid and uid makes this answer for this app, not for whoever called in.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
