/*
 * Shows a dialog-sized window whose three tabs each reveal one gift-package layout, and loads
 * package data through a ShareController that reports back through ShareListener callbacks.
 * onShareResponse routes each returned item to the layout for its company type and, for type 1,
 * also requests that package. When a Facebook plugin exists, its callback manager is passed to the
 * second layout and onActivityResult forwards results to the plugin. The window size is recomputed
 * on creation and on every configuration change.
 */
package com.talvavia.dysdk.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.business.data.model.GiftPackageItem;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.business.data.model.ShareInfo;
import com.talvavia.dysdk.business.data.model.ShareResponse;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.presenter.ShareController;
import com.talvavia.dysdk.presenter.ShareLoader;
import com.talvavia.dysdk.ui.listener.ShareListener;
import com.talvavia.dysdk.ui.widget.ShareGiftPackage1Layout;
import com.talvavia.dysdk.ui.widget.ShareGiftPackage2Layout;
import com.talvavia.dysdk.ui.widget.ShareGiftPackage3Layout;

import java.util.List;

@LayoutRes(name = "shunbdysdk_activity_share")
public class ShareActivity extends BaseActivity implements View.OnClickListener, ShareListener {

    /**
     * Held as Object and stays null when no Facebook plugin is available; onActivityResult checks
     * it before forwarding.
     */
    private  Object callbackManager;

    @ViewInject(name = "shunbdy_sdk_share_tview_tab1", type = ResInjectType.VIEW)
    private TextView tab1;

    @ViewInject(name = "shunbdy_sdk_share_tview_tab2", type = ResInjectType.VIEW)
    private TextView tab2;

    @ViewInject(name = "shunbdy_sdk_share_tview_tab3", type = ResInjectType.VIEW)
    private TextView tab3;

    @ViewInject(name = "shunbdy_sdk_share_layout_giftpackage_1", type = ResInjectType.VIEW)
    private ShareGiftPackage1Layout giftPackage1Layout;

    @ViewInject(name = "shunbdy_sdk_share_layout_giftpackage_2", type = ResInjectType.VIEW)
    private ShareGiftPackage2Layout giftPackage2Layout;

    @ViewInject(name = "shunbdy_sdk_share_layout_giftpackage_3", type = ResInjectType.VIEW)
    private ShareGiftPackage3Layout giftPackage3Layout;

    private ShareController giftLoader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        // The window type and feature are set before super.onCreate so they apply before content
        // is laid out.
        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        super.onCreate(savedInstanceState);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);

        findViewById(getResId("shunbdy_sdk_share_btn_close")).setOnClickListener(this);


        // Tab 0 is selected first, then the window is sized, before any data has loaded.
        selectTab(0);
        adjustWindowSize();

        giftLoader = new ShareController(this, this);
        giftLoader.loadGiftPackages();

        // The plugin is looked up twice; a null plugin leaves callbackManager null, and that null
        // is passed on to the second layout.
        callbackManager = ShunbDySdkImpl.getInstance().getFacebookPlugin() == null ? null : ShunbDySdkImpl.getInstance().getFacebookPlugin().getCallbackManager();
        giftPackage2Layout.setCallbackManager(callbackManager);
    }


    @Override
    public void onShareResponse(ShareResponse response) {
        // On failure only the server message is shown as a toast, and the layouts are left
        // unchanged.
        if (!response.isSuccess()){
            showToast(response.getMessage());
        } else {// 成功
            List<GiftPackageItem> items =  response.getGiftPackageItems();
            int size = items.size();
            for (int i = 0; i < size; i++){
                GiftPackageItem item =  items.get(i);
                int companyType = item.getCompanyType();
                // Company type 1 fills the first layout and also requests that package with an
                // empty second argument; type 2 fills the second layout, type 4 the third, and any
                // other type is skipped.
                if (companyType == 1){
                    giftPackage1Layout.setGiftPackageBaseItem(item);
                    giftLoader.requestGiftPackage(item.getPackageId(), "");
                } else if (companyType == 2){
                    giftPackage2Layout.setGiftPackageBaseItem(item);
                } else if(companyType == 4){
                    giftPackage3Layout.setGiftPackageBaseItem(item);
                }
            }
        }
    }

    @Override
    public void onGiftPackageLoaded(PayOrderResponse response) {

    }

    @Override
    public void onShareInfo(ShareInfo info) {

    }

    /**
     * Highlights the chosen tab's background and shows only its layout; an index outside 0 to 2
     * changes nothing.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0:
                tab1.setBackgroundResource(getResId("shunbdy_sdk_share_top_left_pressed"));
                tab2.setBackgroundResource(getResId("shunbdy_sdk_share_top_middle_normal"));
                tab3.setBackgroundResource(getResId("shunbdy_sdk_share_top_right_normal"));

                giftPackage1Layout.setVisibility(View.VISIBLE);
                giftPackage2Layout.setVisibility(View.GONE);
                giftPackage3Layout.setVisibility(View.GONE);
                break;
            case 1:
                tab1.setBackgroundResource(getResId("shunbdy_sdk_share_top_left_normal"));
                tab2.setBackgroundResource(getResId("shunbdy_sdk_share_top_middle_pressed"));
                tab3.setBackgroundResource(getResId("shunbdy_sdk_share_top_right_normal"));

                giftPackage1Layout.setVisibility(View.GONE);
                giftPackage2Layout.setVisibility(View.VISIBLE);
                giftPackage3Layout.setVisibility(View.GONE);

                break;
            case 2:
                tab1.setBackgroundResource(getResId("shunbdy_sdk_share_top_left_normal"));
                tab2.setBackgroundResource(getResId("shunbdy_sdk_share_top_middle_normal"));
                tab3.setBackgroundResource(getResId("shunbdy_sdk_share_top_right_pressed"));

                giftPackage1Layout.setVisibility(View.GONE);
                giftPackage2Layout.setVisibility(View.GONE);
                giftPackage3Layout.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getResId("shunbdy_sdk_share_tview_tab1") || id == getResId("shunbdy_sdk_share_tview_tab2") || id == getResId("shunbdy_sdk_share_tview_tab3") ) {
            // The tab index comes from the view's tag, so each tab needs a tag of "0", "1" or "2";
            // a missing tag throws NullPointerException and a non-numeric one
            // NumberFormatException.
            int  buttonTag = Integer.parseInt(v.getTag().toString());
            selectTab(buttonTag);
        } else if (id ==  getResId("shunbdy_sdk_share_btn_close")
                ) {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null != callbackManager) {
            ShunbDySdkImpl.getInstance().getFacebookPlugin().onActivityResult(callbackManager, requestCode, resultCode, data);
        }
    }

    private void adjustWindowSize() {
        int w;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        ) {
            // Portrait uses the shorter screen side minus 50 px, for example 1080 x 1920 gives
            // 1030 wide and 824 high.
            w = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) - 50;
        } else {
            // Other orientations take 62% of the longer side, for example 1920 x 1080 gives 1190
            // wide and 952 high.
            w = (int) (0.62 * Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
        }

        Window dialogWindow = getWindow();
        // Clearing the decor padding makes the width set below the full usable width of the
        // content.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = w;
        // Height is always 80% of the width.
        lp.height = (int) (0.8 * w);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window is resized on rotation because the activity is not recreated when it handles
        // the change itself.
        adjustWindowSize();
    }
}
