/*
 * Shows a titled message with one OK button that closes the dialog and then calls the confirm
 * listener. The setters can be chained and called before or after creation. A null or blank title
 * falls back to the shunbdy_sdk_title_tip string.
 */
package com.talvavia.dysdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.annotation.ResInjectType;

@LayoutRes("shunbdysdk_dialog_tips")
public class TipsDialog extends BaseDialog implements View.OnClickListener {

    @ViewInject(id = "shunbdy_sdk_tips_tview_title", type = ResInjectType.VIEW)
    private TextView titleView;
    @ViewInject(id = "shunbdy_sdk_tips_tview_content", type = ResInjectType.VIEW)
    private TextView contentView;

    private String title;
    private String content = "";
    private View.OnClickListener confirmListener;

    public TipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewByName("shunbdy_sdk_tips_btn_ok").setOnClickListener(this);
        int screenWidth = Math.min(
                getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels
        );
        rootView.getLayoutParams().width = (int)(screenWidth * 0.8);
        rootView.requestLayout();
        // trim() makes a title of only spaces count as blank, so "  " shows the default title;
        // null content shows as empty.
        titleView.setText(title == null || title.trim().isEmpty() ? getContext().getText(getResId("shunbdy_sdk_title_tip")) : title);
        contentView.setText(content == null ? "" : content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getResId("shunbdy_sdk_tips_btn_ok")){
            // 确认
            dismiss();
            if (confirmListener != null){
                confirmListener.onClick(v);
            }
        }
    }

    public TipsDialog setTitleText(String title){
        this.title = title;
        if (titleView != null){
            // Same fallback as in onCreate, so a blank title set after creation still shows the
            // default title.
            titleView.setText(title == null || title.trim().isEmpty() ? getContext().getText(getResId("shunbdy_sdk_title_tip")) : this.title);
        }
        return this;
    }

    /**
     * Stores the text; before creation onCreate applies it, afterwards it goes straight to the
     * view.
     */
    public TipsDialog setContentText(String content){
        this.content = content;
        if (contentView != null){
            contentView.setText(this.content);
        }
        return this;
    }

    public TipsDialog setConfirmListener(View.OnClickListener listener){
        confirmListener = listener;
        return this;
    }
}
