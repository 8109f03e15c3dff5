package com.talvavia.dysdk.common.utils;

import android.util.Log;

/**
 * 日志工具: writes to android.util.Log only while debug is on.
 */
public final class LogHelper {
    /**
     * 是否输出日志
     */
    public static boolean debug = false;

    private LogHelper() {
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
