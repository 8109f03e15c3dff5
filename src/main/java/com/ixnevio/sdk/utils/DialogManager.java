/*
 * Keeps at most one progress dialog in a static field: showProgress dismisses the current dialog
 * before showing a new one. showDialog builds a separate alert whose one OK button only closes it.
 */
package com.ixnevio.sdk.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度框(同一时间一个)和提示框
 */
public class DialogManager {
    private static ProgressDialog progressDialog;

    public static void showProgress(Context context, String title, String message, boolean indeterminate, boolean cancelable) {
        dismiss();
        progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }

    public static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so no reference to an old context is kept.
        progressDialog = null;
    }

    /**
     * @param iconId 标题图标的资源 id, 0 为无图标
     */
    public static void showDialog(Context context, String title, String message, int iconId) {
        new AlertDialog.Builder(context)
                .setIcon(iconId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
