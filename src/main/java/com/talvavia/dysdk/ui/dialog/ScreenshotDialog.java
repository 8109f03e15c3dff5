/*
 * Shows a message and, when its button is tapped, saves an image of the dialog's own content to
 * the public DCIM folder and posts a notification that opens it. Without storage write permission
 * it starts PermissionActivity for a result, detaches its dismiss listener and closes. The host
 * activity must then pass its onActivityResult arguments to handleResult, which saves the image
 * only if every returned permission was granted. The caller's ResultListener gets the LoginRecord
 * payload through the dismiss listener on the direct path, or explicitly from handleResult on the
 * permission path.
 */
package com.talvavia.dysdk.ui.dialog;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.util.ImageSaver;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.entity.CRPermission;
import com.talvavia.dysdk.common.ui.activity.PermissionActivity;
import com.talvavia.dysdk.common.utils.PermissionUtils;
import com.talvavia.dysdk.data.model.LoginRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 截屏弹窗
 */
@LayoutRes("shunbdysdk_dialog_onereg_screenshot")
public class ScreenshotDialog extends BaseDialog implements View.OnClickListener {

    @ViewInject(id = "shunbdy_sdk_screenshot_tview_content", type = ResInjectType.VIEW)
    private TextView contentView;

    private Activity activity;
    private LoginRecord payload;
    /**
     * Request code given to startActivityForResult and matched in handleResult to recognise the
     * permission reply.
     */
    private final int requestCode = 1000000;
    private String message;

    private ResultListener listener;
    /**
     * DCIM folder the PNG is written to; set in onCreate and checked again in show.
     */
    private File saveDir;

    public ScreenshotDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public ScreenshotDialog setPayload(LoginRecord payload) {
        this.payload = payload;
        return this;
    }

    public LoginRecord getPayload() {
        return payload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewByName("shunbdy_sdk_screenshot_btn_screenshot").setOnClickListener(this);
        // Any dismissal, including the one in saveScreenshot, reports the payload to the listener;
        // the permission branch removes this listener first.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyResult();
            }
        });
        int screenWidth = Math.min(
                getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels
        );
        rootView.getLayoutParams().width = (int)(screenWidth * 0.8);
        rootView.requestLayout();
        contentView.setText(message);
        // mkdirs creates any missing parent folders as well.
        saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!saveDir.exists()){
            saveDir.mkdirs();
        }
    }

    @Override
    public void show() {
        super.show();
        // onCreate runs only on the first show, so every later show checks again that the folder
        // exists.
        if (saveDir == null){
            saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }
        if (!saveDir.exists()){
            saveDir.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getResId("shunbdy_sdk_screenshot_btn_screenshot")){
                if (PermissionUtils.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")){
                    saveScreenshot();
                }else{
                    // 获取系统存储权限
                    Intent permissionIntent = new Intent(activity, PermissionActivity.class);
                    permissionIntent.putExtra("KEY_REQUEST_PERMISSIONS", new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
                    permissionIntent.putExtra("KEY_REQUEST_PERMISSION_DESC", getStringByName("shunbdy_sdk_msg_request_permission_desc_external_storage"));
                    // The reply goes to the activity, not to this dialog, so the activity has to
                    // call handleResult with the same request code.
                    activity.startActivityForResult(permissionIntent, requestCode);

                    // Removing the dismiss listener keeps this dismissal from reporting a result
                    // before the permission answer arrives; handleResult reports it instead.
                    setOnDismissListener(null);
                    dismiss();
                }
        }
    }

    public void setMessage(String message){
        this.message = message;
        if (contentView != null){
            contentView.setText(message);
        }
    }

    public ScreenshotDialog setResultListener(ResultListener listener){
        this.listener = listener;
        return this;
    }

    public interface ResultListener{
        void onResult(LoginRecord payload);
    }

    /*
    保存截屏
     */
    public void saveScreenshot(){
        // The drawing cache renders rootView into a bitmap. It is copied before the cache is
        // turned off, because turning it off releases the cache bitmap.
        rootView.setDrawingCacheEnabled(true);
        Bitmap cache = rootView.getDrawingCache();
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        rootView.setDrawingCacheEnabled(false);
        // If nothing could be captured, this counts as failure: a toast, then the dialog closes
        // without writing a file.
        if (bitmap == null){
            showToast("shunbdy_sdk_msg_screenshot_fail");
            dismiss();
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        // The name has a timestamp down to the second, in the form
        // screenshot_year-month-day_hour_minute_second.png, so two saves in the same second get
        // the same name.
        String fileName = "screenshot_" + format.format(new Date(System.currentTimeMillis())) + ".png";
        File file = new File(saveDir, fileName);
        // When saving fails there is no toast or notification, but the dialog still closes.
        if (ImageSaver.save(getContext(), file, bitmap)){
            showToast("shunbdy_sdk_tips_save_image_ok");
            showSavedNotification(file);
        }
        dismiss();
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode){
            if (resultCode == Activity.RESULT_OK){
                // 验证权限结果
                boolean hasPermission = false;
                // Without extras the outcome is unknown, so the dialog closes and reports without
                // saving.
                if (data == null || data.getExtras() == null){
                    logInfo("data is null");
                    dismiss();
                    notifyResult();
                    return;
                }
                Parcelable[] list = data
                        .getParcelableArrayExtra("KEY_REQUEST_RESULT");
                // Every entry must be granted: the loop stops at the first one that is not, so
                // [granted, denied] leaves false.
                if (list != null && list.length > 0){
                    for (Parcelable item: list){
                        hasPermission = ((CRPermission)item).getStatus() == PackageManager.PERMISSION_GRANTED;
                        if (!hasPermission){
                            break;
                        }
                    }
                }
                if (hasPermission){
                    // 截图
                    saveScreenshot();
                }
            }
            // Runs for any reply carrying this request code, including a cancelled or denied one,
            // so the listener hears back in each case.
            dismiss();
            notifyResult();
        }
    }

    /*
    保存成功通知
     */
    private void showSavedNotification(File file){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        // From API 23 the image is shared through a FileProvider content Uri with read access
        // granted, under the authority package name plus ".fileprovider"; older versions use a
        // plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            uri = FileProvider.getUriForFile(getContext().getApplicationContext(), getContext().getPackageName() + ".fileprovider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "image/*");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its data to
        // the newest file.
        PendingIntent resultIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The title comes from a string resource; the body repeats the dialog's message.
        String title = getStringByName("shunbdy_sdk_reg_phone_title");
        Notification.Builder builder = new Notification.Builder(getContext());
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setTicker(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(resultIntent);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification;
        // build() needs API 16; earlier versions only offer getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            notification = builder.build();
        }else{
            notification = builder.getNotification();
        }
        // 自动取消
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed notification id 0 makes each new save replace the previous notification.
        manager.notify(0, notification);
    }

    /**
     * Passes the payload as stored, which is null if setPayload was never called.
     */
    private void notifyResult(){
        if (listener != null) {
            listener.onResult(payload);
        }
    }
}
