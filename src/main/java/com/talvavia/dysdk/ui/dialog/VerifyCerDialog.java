/*
 * Offers continue and cancel buttons, each of which closes the dialog and then calls its listener.
 * The back key is also sent to the cancel listener. The dialog is sized to 80% of the screen's
 * shorter side.
 */
package com.talvavia.dysdk.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.talvavia.dysdk.common.annotation.LayoutRes;

@LayoutRes("shunbdysdk_dialog_verifycer")
public class VerifyCerDialog extends BaseDialog implements View.OnClickListener {

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public VerifyCerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewByName("shunbdy_sdk_dialog_verfify_cer_btn_continue").setOnClickListener(this);
        findViewByName("shunbdy_sdk_dialog_verfify_cer_btn_cancel").setOnClickListener(this);
        int screenWidth = Math.min(
                getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels
        );
        rootView.getLayoutParams().width = (int)(screenWidth * 0.8);
        rootView.requestLayout();
        // Only the back key's key-up is handled; returning true consumes it, so the dialog's own
        // back handling does not run and the dialog is not dismissed here.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP){
                    if (keyCode == KeyEvent.KEYCODE_BACK){
                        // 返回键
                        if (cancelListener != null) {
                            // The view argument is null on this path, so a cancel listener must
                            // not rely on it, and closing the dialog is left to the listener.
                            cancelListener.onClick(null);
                        }
                        return true;
                    }
                }
                // Other keys and key-down events are left to the default handling.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons dismiss first and then notify; with no listener set, a tap just closes the
        // dialog.
        if (id == getResId("shunbdy_sdk_dialog_verfify_cer_btn_continue")){
            dismiss();
            if (confirmListener != null){
                confirmListener.onClick(v);
            }
        }else if (id == getResId("shunbdy_sdk_dialog_verfify_cer_btn_cancel")){
            dismiss();
            if (cancelListener != null){
                cancelListener.onClick(v);
            }
        }
    }

    public VerifyCerDialog setConfirmListener(View.OnClickListener listener){
        confirmListener = listener;
        return this;
    }

    public VerifyCerDialog setCancelListener(View.OnClickListener listener){
        cancelListener = listener;
        return this;
    }
}
