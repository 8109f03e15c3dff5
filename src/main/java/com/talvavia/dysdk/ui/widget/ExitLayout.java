/*
 * Exit prompt panel. The base class inflates the layout named in LayoutRes; onInitView then wires
 * the quit and continue-game buttons to this listener. onClick forwards each click, with the
 * clicked view, to the ExitCallback given to setCallBack.
 */
package com.talvavia.dysdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talvavia.dysdk.common.annotation.LayoutRes;

@LayoutRes(value = "shunbdysdk_layout_exit")
public class ExitLayout extends BaseRelativeLayout implements View.OnClickListener {

    public ExitLayout(Context context) {
        super(context);
    }

    public ExitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitView(Context context) {
        super.onInitView(context);
        this.findViewByName("shunbdy_sdk_user_exit_btn_quit").setOnClickListener(this);
        this.findViewByName("shunbdy_sdk_user_exit_btn_continue_game").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Button ids are resolved by name on every click. If no callback is set, a click does
        // nothing.
        if (vId == getResId("shunbdy_sdk_user_exit_btn_quit")) {
            if (callBack != null) {
                callBack.onQuitClick(v);
            }

        } else if (vId == getResId("shunbdy_sdk_user_exit_btn_continue_game")) {
            if (callBack != null) {
                callBack.onContinueClick(v);
            }

        }
    }

    /**
     * May stay null; both click branches check it before calling.
     */
    private ExitCallback callBack;

    public void setCallBack(ExitCallback callBack) {
        this.callBack = callBack;
    }

    public interface ExitCallback {
        void onQuitClick(View view);
        void onContinueClick(View view);
    }
}
