package com.talvavia.dysdk.plugins;

import android.os.Looper;

import com.talvavia.dysdk.common.utils.LogHelper;

import java.lang.reflect.Constructor;

/**
 * Wraps a class that is looked up by name, so an optional SDK may be absent. Either the class or
 * the instance can end up null; check isClassMissing and isInstanceNull before use.
 */
public abstract class ReflectivePlugin {
    protected Object instance;

    protected Class pluginClass;

    public ReflectivePlugin() {
        // getClassName runs inside this constructor, before subclass fields are initialised, so
        // implementations must not read their own fields.
        pluginClass = loadClass(getClassName());
        initInstance();
    }

    public ReflectivePlugin(Object... params) {
        pluginClass = loadClass(getClassName());
        initInstance(params);
    }

    protected void initInstance(Object... params) {
        if (pluginClass == null) {
            return;
        }
        try {
            // The params are ignored; the no-arg constructor is always used. Any failure leaves
            // the instance null.
            Constructor construct = pluginClass.getDeclaredConstructor();
            construct.setAccessible(true);
            instance = construct.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the instance with the constructor taking parameterTypes, for wrappers that need their
     * Context or Activity. Any failure leaves the instance null.
     */
    protected void newInstance(Class[] parameterTypes, Object... params) {
        if (pluginClass == null) {
            return;
        }
        try {
            instance = pluginClass.getConstructor(parameterTypes).newInstance(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls a public method of the instance by name. Returns null without calling when the class or
     * instance is missing; a failure in the call is printed and null returned.
     */
    protected Object invoke(String methodName, Class[] parameterTypes, Object... args) {
        if (isClassMissing() || isInstanceNull()) {
            return null;
        }
        try {
            return pluginClass.getMethod(methodName, parameterTypes).invoke(instance, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public boolean isInstanceNull() {
        return instance == null;
    }

    public boolean isClassMissing() {
        return pluginClass == null;
    }

    protected void checkMainThread() {
        if (!isMainThread()) {
            throw new RuntimeException("该方法只能在主线程调用");
        }
    }

    protected abstract String getClassName();

    /**
     * Returns null when the class is not found; the miss is logged.
     */
    private Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogHelper.e(ReflectivePlugin.class.getSimpleName(), "NotFound " + className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
