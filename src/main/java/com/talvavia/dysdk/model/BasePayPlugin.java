/*
 * Default pay plugin that every other plugin extends. Its lifecycle hooks do nothing, and onCreate
 * immediately reports "billing unavailable". finishPay is the single exit path: it attaches the
 * game's ext to the result and hands it to the SDK, which reports it and closes the pay page.
 */
package com.talvavia.dysdk.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.common.res.ResourceHelper;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;

/**
 * Base of the pay plugins. Used as is, it stands for a pay backend that has no implementation
 * here: onCreate reports "billing unavailable".
 */
public class BasePayPlugin implements PayPlugin {

    protected final Activity activity;
    protected final PayParams payParams;

    public BasePayPlugin(Activity activity, PayParams payParams) {
        this.activity = activity;
        this.payParams = payParams;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The failure is reported as soon as the page is created, so a way with no backend ends
        // the page at once.
        finishPay(new PayResult().setFail().setErrorMsg(getStringByName("shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE")));
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * 回报支付结果(带上游戏的 ext)并关闭支付页面
     */
    protected void finishPay(PayResult result) {
        // A null payParams gives a null extra instead of an exception.
        result.setExtra(payParams == null ? null : payParams.getExt());
        ShunbDySdkImpl.getInstance().handlePayResultAndFinish(activity, result, true);
    }

    protected String getStringByName(String name) {
        // The string is looked up by resource name through ResourceHelper, so the named string
        // must exist in the app's resources.
        return activity.getString(new ResourceHelper(activity).getStringId(name));
    }
}
