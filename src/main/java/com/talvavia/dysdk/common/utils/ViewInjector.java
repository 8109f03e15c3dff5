/*
 * Walks the target's class chain and, for each field marked @ViewInject, resolves the annotation's
 * name to an id resource and stores the result of findViewById in it. contextOf and findViewById
 * both dispatch on View, Activity or Dialog. This must run after the target's layout is set, or
 * the views found will be null.
 */
package com.talvavia.dysdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.talvavia.dysdk.common.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 注入view: fills every @ViewInject field of a View, Activity or Dialog with findViewById of the
 * id named by the annotation. A name with no id leaves the field as it is.
 */
public final class ViewInjector {

    private ViewInjector() {
    }

    public static void inject(Object target) {
        // Any other target type throws IllegalArgumentException here, before any field is touched.
        Context context = contextOf(target);
        String packageName = context.getPackageName();
        // the target's own class and its project superclasses, not the android ones
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // The order is value, then name, then id; the first non-empty one is the resource
                // name.
                String name = firstNonEmpty(inject.value(), inject.name(), inject.id());
                // Only the "id" type is searched, so a name that exists only as a layout or string
                // is not found.
                int id = context.getResources().getIdentifier(name, "id", packageName);
                if (id == 0) {
                    LogHelper.e("ViewInjector", "no view id " + name + " for " + c.getSimpleName() + "." + field.getName());
                    continue;
                }
                try {
                    // Opens private and protected fields for writing.
                    field.setAccessible(true);
                    // The field's type must accept a View; a mismatched type makes set throw
                    // IllegalArgumentException, which is not caught here.
                    field.set(target, findViewById(target, id));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Returns the first argument that is neither null nor empty, or "" when there is none.
     */
    static String firstNonEmpty(String... names) {
        for (String name : names) {
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        return "";
    }

    private static Context contextOf(Object target) {
        if (target instanceof View) {
            return ((View) target).getContext();
        } else if (target instanceof Activity) {
            return (Activity) target;
        } else if (target instanceof Dialog) {
            return ((Dialog) target).getContext();
        }
        throw new IllegalArgumentException("cannot inject views into " + target);
    }

    private static View findViewById(Object target, int id) {
        if (target instanceof View) {
            return ((View) target).findViewById(id);
        } else if (target instanceof Activity) {
            return ((Activity) target).findViewById(id);
        }
        // Only a Dialog reaches here, since contextOf already rejected every other type.
        return ((Dialog) target).findViewById(id);
    }
}
