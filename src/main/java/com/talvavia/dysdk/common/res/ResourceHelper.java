package com.talvavia.dysdk.common.res;

import android.content.Context;
import android.content.res.Resources;

/**
 * 资源查找: resource ids by name in the app package.
 */
public class ResourceHelper {
    /**
     * The types getIdentifier tries, in this order; the first that holds the name wins.
     */
    private static final String[] TYPES = {"layout", "id", "string", "drawable", "color", "dimen", "style",
            "xml", "raw", "anim", "array", "mipmap"};

    private final Resources resources;
    private final String packageName;

    public ResourceHelper(Context context) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }

    /**
     * @return the id of the resource of any type with this name, or 0 if there is none
     */
    public int getIdentifier(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        for (String type : TYPES) {
            int id = resources.getIdentifier(name, type, packageName);
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    public int getStringId(String name) {
        return resources.getIdentifier(name, "string", packageName);
    }
}
