package com.talvavia.dysdk.util;

import android.os.Build;

/**
 * The SDK's part of the user-center WebView's user agent.
 */
public final class UserAgentUtil {
    private static final String SDK_VERSION = "1.0";

    private UserAgentUtil() {
    }

    public static String getUserAgent() {
        return "dysdk/" + SDK_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
