/*
 * Shows a title and a body with a close icon, sized as a fixed-ratio box from the screen's shorter
 * side. Text set before onCreate is kept in fields and applied there; text set later goes straight
 * to the views. Closing dismisses the dialog first and then tells the CloseListener, if one is
 * set.
 */
package com.talvavia.dysdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.annotation.ResInjectType;

@LayoutRes("shunbdy_sdk_dialog_share_tips")
public class ShareTipsDialog extends BaseDialog implements View.OnClickListener {

    @ViewInject(id = "shunbdy_sdk_sharetips_tview_title", type = ResInjectType.VIEW)
    private TextView titleView;
    @ViewInject(id = "shunbdy_sdk_sharetips_tview_content", type = ResInjectType.VIEW)
    private TextView contentView;

    /**
     * Placeholder texts, shown when the caller sets nothing.
     */
    private String title = "标题";
    private String content = "内容";
    private CloseListener closeListener;

    public ShareTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(title);
        contentView.setText(content);
        findViewByName("shunbdy_sdk_sharetips_iview_close").setOnClickListener(this);
        int screenWidth = Math.min(
                getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels
        );
        // Width is 62% of the shorter side and height is 73% of that width; for example, 1080 px
        // gives 669 by 488.
        rootView.getLayoutParams().width = (int)(screenWidth * 0.62f);
        rootView.getLayoutParams().height = (int)(rootView.getLayoutParams().width * 0.73f);
        rootView.requestLayout();
    }

    public void setContent(String content){
        this.content = content;
        if (contentView != null){
            contentView.setText(content);
        }
    }

    public void setContentRes(int resId){
        this.content = getStringById(resId);
        // Goes through setContent so the view updates once it exists.
        setContent(this.content);
    }

    public void setTitleText(String title){
        this.title = title;
        if (titleView != null){
            titleView.setText(title);
        }
    }

    /**
     * Overrides Dialog.setTitle so a resource id fills this layout's title view instead of the
     * window title.
     */
    @Override
    public void setTitle(int resId) {
        this.title = getStringById(resId);
        setTitleText(this.title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getResId("shunbdy_sdk_sharetips_iview_close")){
            dismiss();
            if (closeListener != null){
                closeListener.onClose(v);
            }
        }
    }

    public void setOnCloseClickListener(CloseListener listener){
        closeListener = listener;
    }

    public interface CloseListener{
        void onClose(View view);
    }
}
