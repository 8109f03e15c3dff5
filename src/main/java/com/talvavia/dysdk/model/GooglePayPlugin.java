/*
 * Runs a Google in-app purchase through PayHelper. The goods name is the product id and the CP
 * order is the developer payload, and billing activity results are forwarded to PayHelper.
 * Success, failure and cancel each end the page through finishPay with a matching PayResult, and
 * onDestroy releases the billing service connection.
 */
package com.talvavia.dysdk.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvavia.dysdk.common.GoogleItemType;
import com.talvavia.dysdk.common.callback.PurchaseListener;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.google.pay.PayHelper;

import java.util.Map;

/**
 * Google 内购: the goods name is the product id and the CP order the developer payload. A paid
 * purchase is uploaded to the SDK's server; every outcome ends the pay page with one result.
 */
public class GooglePayPlugin extends BasePayPlugin {

    private PayHelper payHelper;

    public GooglePayPlugin(Activity activity, PayParams payParams) {
        super(activity, payParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // payHelper is created only here, so onActivityResult and onDestroy assume onCreate has
        // already run.
        payHelper = new PayHelper(activity, 3);
        payHelper.toPay(payParams.getGoodsName(), GoogleItemType.ITEM_TYPE_INAPP, payParams.getCpOrder(), new PurchaseListener() {
            @Override
            public void onPayStart() {
            }

            @Override
            public void onPayFailure(int code, String message) {
                // The failure code is dropped; only the message reaches the game.
                finishPay(new PayResult().setFail().setErrorMsg(message));
            }

            @Override
            public void onPayCancel() {
                finishPay(new PayResult().setCancel().setErrorMsg(getStringByName("shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_USER_CANCELED")));
            }

            @Override
            public void onPaySuccess(Map<String, String> data) {
                // The purchase data goes to RetryUploader, which is run on this thread before the
                // success result is reported and the page closes.
                new RetryUploader(activity, data, true).run();
                finishPay(new PayResult().setSeccuss());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes billing results to PayHelper so it can finish the purchase flow.
        payHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Unbinds the billing service so the connection does not outlive the page.
        payHelper.disPayServiceConnection();
    }
}
