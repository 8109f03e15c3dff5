/*
 * Asks the user to choose between two buttons and hands the choice to listeners set by the caller.
 * Each button closes the dialog before its listener runs, and a missing listener just means the
 * dialog closes. The dialog is sized to 80% of the screen's shorter side.
 */
package com.talvavia.dysdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talvavia.dysdk.common.annotation.LayoutRes;

@LayoutRes("shunbdysdk_dialog_reg_email")
public class RegEmailDialog extends BaseDialog implements View.OnClickListener {

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public RegEmailDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewByName("shunbdy_sdk_reg_email_btn_enter").setOnClickListener(this);
        findViewByName("shunbdy_sdk_reg_email_btn_reg").setOnClickListener(this);
        // Using the shorter side keeps the width the same in portrait and landscape; for example,
        // 1080x1920 gives 864 px.
        int screenWidth = Math.min(
                getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels
        );
        rootView.getLayoutParams().width = (int)(screenWidth * 0.8);
        rootView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getResId("shunbdy_sdk_reg_email_btn_enter")){
            // 确认
            dismiss();
            if (confirmListener != null){
                confirmListener.onClick(v);
            }
        }else if (id == getResId("shunbdy_sdk_reg_email_btn_reg")){
            // 注册
            dismiss();
            // The registration button is wired to cancelListener, so setCancelListener is how
            // callers react to it.
            if (cancelListener != null){
                cancelListener.onClick(v);
            }
        }
    }

    public RegEmailDialog setConfirmListener(View.OnClickListener listener){
        confirmListener = listener;
        return this;
    }

    public RegEmailDialog setCancelListener(View.OnClickListener listener){
        cancelListener = listener;
        return this;
    }
}
