/*
 * Checks each requested permission and returns at once when all are already granted or the system
 * predates runtime permissions. Otherwise it shows the description toast and asks the system. Both
 * paths end in finishWithResults, which pairs permissions[i] with results[i], so the result always
 * matches the request in length and order. The permissions field is read from the intent on every
 * onCreate, including recreation, so onRequestPermissionsResult can rely on it.
 */
package com.talvavia.dysdk.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talvavia.dysdk.common.entity.CRPermission;
import com.talvavia.dysdk.common.utils.PermissionUtils;
import com.talvavia.dysdk.common.utils.ToastHelper;

/**
 * 权限申请页: requests the permissions in KEY_REQUEST_PERMISSIONS (String[]), showing
 * KEY_REQUEST_PERMISSION_DESC first, and finishes with RESULT_OK and KEY_REQUEST_RESULT, a
 * Parcelable[] holding one CRPermission per requested permission. Without permissions it
 * finishes with RESULT_CANCELED.
 */
public class PermissionActivity extends Activity {
    public static final String KEY_REQUEST_PERMISSIONS = "KEY_REQUEST_PERMISSIONS";
    public static final String KEY_REQUEST_PERMISSION_DESC = "KEY_REQUEST_PERMISSION_DESC";
    public static final String KEY_REQUEST_RESULT = "KEY_REQUEST_RESULT";

    /**
     * Identifies this activity's own request in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1001;

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(KEY_REQUEST_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // the request is already running; its result comes to onRequestPermissionsResult
            return;
        }

        // Pre-check against the current grant state; below API 23 this is the final answer, since
        // the runtime request is not available there.
        int[] results = new int[permissions.length];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = PermissionUtils.hasPermission(this, permissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            // Stays true only if every entry is granted; one denial, e.g. [granted, denied], turns
            // it false.
            allGranted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishWithResults(results);
            return;
        }
        String desc = getIntent().getStringExtra(KEY_REQUEST_PERMISSION_DESC);
        if (!TextUtils.isEmpty(desc)) {
            ToastHelper.show(this, desc);
        }
        // Asks for the whole array, granted entries included; the reply arrives in
        // onRequestPermissionsResult.
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // an interrupted request gives empty arrays: every permission then counts as denied
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Results are matched by index against the intent's array, not the returned names;
            // missing entries default to denied.
            results[i] = i < grantResults.length ? grantResults[i] : PackageManager.PERMISSION_DENIED;
        }
        finishWithResults(results);
    }

    private void finishWithResults(int[] results) {
        Parcelable[] list = new Parcelable[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            list[i] = new CRPermission(permissions[i], results[i]);
        }
        Intent data = new Intent();
        data.putExtra(KEY_REQUEST_RESULT, list);
        setResult(RESULT_OK, data);
        finish();
    }
}
