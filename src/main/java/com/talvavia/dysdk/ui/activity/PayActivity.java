/*
 * Payment screen that lets PayPluginFactory choose the plugin for the given pay parameters,
 * without checking store classes itself. It then forwards lifecycle calls, back presses and
 * activity results to that plugin.
 */
package com.talvavia.dysdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.model.PayPlugin;
import com.talvavia.dysdk.model.PayPluginFactory;

/**
 * 支付页面
 */
public class PayActivity extends BaseActivity {

    private PayPlugin payPlugin;

    private PayParams payParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // payParams is null if the extra is missing and is passed to the factory as is.
        payParams = getIntent().getParcelableExtra("payParams");
        payPlugin = new PayPluginFactory().create(this, payParams);

        // onCreate is called on the plugin directly, so this screen relies on the factory
        // returning one.
        payPlugin.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        if (payPlugin != null) {
            payPlugin.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results skip super and go only to the plugin.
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
