/*
 * Checks whether the current process holds a permission by passing its own pid and uid to
 * Context.checkPermission and comparing the result with PERMISSION_GRANTED.
 */
package com.talvavia.dysdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 运行时权限
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * @return whether this app holds the permission now
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
