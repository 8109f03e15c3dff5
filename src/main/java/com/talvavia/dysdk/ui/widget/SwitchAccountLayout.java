/*
 * Switch-account panel that shows account text and passes taps on its switch, enter-game and close
 * views to a SwitchAccountListener. The click handlers are wired in onInitView, and setCallBack
 * supplies the listener. A tap that comes before a listener is set, or while it is null, is
 * ignored.
 */
package com.talvavia.dysdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;

/**
 * 切换账号界面
 */
@LayoutRes(value = "shunbdysdk_layout_switch_account")
public class SwitchAccountLayout extends BaseRelativeLayout implements View.OnClickListener {

    @ViewInject(value = "shunbdy_sdk_switch_account_tview_accountInfo", type = ResInjectType.VIEW)
    private TextView accountInfoView;    // 账号信息
    private SwitchAccountListener listener;

    public SwitchAccountLayout(Context context) {
        super(context);
    }

    public SwitchAccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchAccountLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitView(Context context) {
        // Runs the base setup first, then routes the three named views to this onClick.
        super.onInitView(context);

        View view = findViewByName("shunbdy_sdk_switch_account_btn_switch_account");
        view.setOnClickListener(this);

        view = findViewByName("shunbdy_sdk_switch_account_btn_enter_game");
        view.setOnClickListener(this);

        view = findViewByName("shunbdy_sdk_switch_account_iview_close");
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name at runtime, so each tap is matched in an if-chain; a tap on any
        // other view does nothing.
        if (id == getResId("shunbdy_sdk_switch_account_btn_switch_account")) {
            if (listener != null) {
                listener.onSwitchAccountClick(v);
            }
        } else if (id == getResId("shunbdy_sdk_switch_account_btn_enter_game")) {
            if (listener != null) {
                listener.onEnterGameClick(v);
            }
        } else if (id == getResId("shunbdy_sdk_switch_account_iview_close")) {
            if (listener != null) {
                listener.onCloseClick(v);
            }
        }
    }

    public void setAccountInfo(String accountInfo) {
        // Null, empty or whitespace-only text, such as two spaces, is ignored and the previous
        // text stays; any other text is set as given, untrimmed.
        if (null == accountInfo || accountInfo.trim().length() == 0) {
            return;
        }
        accountInfoView.setText(accountInfo);
    }

    /**
     * Replaces any earlier listener; passing null turns every tap into a no-op.
     */
    public void setCallBack(SwitchAccountListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the view that was tapped.
     */
    public interface SwitchAccountListener {
        public void onCloseClick(View v);

        public void onSwitchAccountClick(View v);

        public void onEnterGameClick(View v);
    }

}
