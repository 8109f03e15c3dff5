package com.talvavia.dysdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's cp id and app id, from the manifest meta-data SDK_CP_ID and SDK_APP_ID.
 */
public final class UserAgentHelper {

    private UserAgentHelper() {
    }

    public static String getCpId(Context context) {
        return getMetaData(context, "SDK_CP_ID");
    }

    public static String getAppId(Context context) {
        return getMetaData(context, "SDK_APP_ID");
    }

    /**
     * @return the value as text ("" when missing); aapt stores a numeric value as an int
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
