/*
 * Writes debug-level log lines and prints a null message as the text "null".
 */
package com.ixnevio.sdk.utils;

import android.util.Log;

/**
 * 日志
 */
public class BaseHelper {

    public static void log(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
