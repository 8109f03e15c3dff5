/*
 * Looks up resource ids by name in this app's own package, with one helper per resource type,
 * through Resources.getIdentifier, which returns 0 when no resource of that name and type exists.
 */
package com.ixnevio.gamecenter;

import android.content.Context;

/**
 * 按名字取资源 id, 找不到时为 0
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
