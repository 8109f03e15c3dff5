/*
 * First shows PayWayActivity so the player can pick a pay way, then creates the plugin for that
 * way and forwards every later lifecycle call and activity result to it. Until a pick arrives,
 * only the pick's result is handled, and the other hooks do nothing.
 */
package com.talvavia.dysdk.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.entity.PayWay;
import com.talvavia.dysdk.ui.activity.PayWayActivity;

/**
 * Opens PayWayActivity for the player's pick, then hands the pay page to the plugin of that way:
 * Google through PayHelper, the others have no backend here. A pick of -1 is a cancel.
 */
public class PayWayPlugin extends BasePayPlugin {

    /**
     * Request code that tells the pick's result apart from results meant for the chosen plugin.
     */
    private static final int REQUEST_PAY_WAY = 1001;

    private PayPlugin wayPlugin;

    public PayWayPlugin(Activity activity, PayParams payParams) {
        super(activity, payParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity.startActivityForResult(new Intent(activity, PayWayActivity.class), REQUEST_PAY_WAY);
    }

    @Override
    public void onBackPressed() {
        if (wayPlugin != null) {
            wayPlugin.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, such as one from the billing flow, belongs to the chosen plugin;
        // before a pick it is dropped.
        if (requestCode != REQUEST_PAY_WAY) {
            if (wayPlugin != null) {
                wayPlugin.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        // A missing intent or missing payWayId extra both become -1 and are treated as a cancel.
        int payWayId = data == null ? -1 : data.getIntExtra("payWayId", -1);
        if (payWayId == -1) {
            finishPay(new PayResult().setCancel().setErrorMsg(getStringByName("shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_USER_CANCELED")));
            return;
        }
        // Only the GOOGLE id (4) gets GooglePayPlugin; every other id, including PAYPAL's 1, gets
        // BasePayPlugin, which reports billing as unavailable.
        wayPlugin = payWayId == PayWay.GOOGLE.getId() ? new GooglePayPlugin(activity, payParams) : new BasePayPlugin(activity, payParams);
        // The chosen plugin starts with no saved state.
        wayPlugin.onCreate(null);
    }

    @Override
    public void onResume() {
        if (wayPlugin != null) {
            wayPlugin.onResume();
        }
    }

    @Override
    public void onPause() {
        if (wayPlugin != null) {
            wayPlugin.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (wayPlugin != null) {
            wayPlugin.onDestroy();
        }
    }
}
