/*
 * Shows a short toast from any thread, directly on the main thread and by posting to the main
 * looper from anywhere else; a null context is ignored.
 */
package com.talvavia.dysdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具. Off the main thread the toast is posted to it.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(final Context context, final String message) {
        if (context == null) {
            return;
        }
        // Any thread other than the main one is routed through the main looper, even a thread that
        // has its own looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
