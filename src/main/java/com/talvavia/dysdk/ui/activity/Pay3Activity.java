/*
 * Payment screen that picks a payment plugin by which store's classes are present, trying Google
 * first and then OneStore. It forwards lifecycle calls, back presses and activity results to that
 * plugin. If neither store is present, it hands a cancelled result with an error message to
 * handlePayResultAndFinish.
 */
package com.talvavia.dysdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.model.PayModelEnum;
import com.talvavia.dysdk.model.PayPlugin;
import com.talvavia.dysdk.model.PayPluginFactory;

/**
 * 支付页面
 */
public class Pay3Activity extends BaseActivity {

    private PayPlugin payPlugin;

    private PayParams payParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // payParams is read before the plugin is created because the factory receives it; it is
        // null if the extra is missing.
        payParams = getIntent().getParcelableExtra("payParams");
        PayPluginFactory factory=new PayPluginFactory();
        if (PayModelEnum.GOOGLE.isHasClass()){
           payPlugin=  factory.create(PayModelEnum.GOOGLE,this,payParams);
        }else if(PayModelEnum.ONESTORE.isHasClass()){
            payPlugin=  factory.create(PayModelEnum.ONESTORE,this,payParams);
        }
        // The plugin can be missing here, which is why every forwarding method below checks it for
        // null.
        if (payPlugin != null) {
            payPlugin.onCreate(savedInstanceState);
        } else {
            PayResult payResult = new PayResult().setCancel().setErrorMsg("not found pay plugin");
            ShunbDySdkImpl.getInstance().handlePayResultAndFinish(Pay3Activity.this, payResult, true);
        }
    }

    @Override
    public void onBackPressed() {
        if (payPlugin != null) {
            payPlugin.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult is skipped, so only the plugin sees results.
        if (payPlugin != null) {
            payPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (payPlugin != null) {
            payPlugin.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (payPlugin != null) {
            payPlugin.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payPlugin != null) {
            payPlugin.onDestroy();
        }
    }

}
