package com.talvavia.dysdk.common.utils;

import android.content.Context;

/**
 * Keeps the application context from the SDK's init for global use.
 */
public final class ContextHelper {
    private static Context appContext;

    private ContextHelper() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
