package com.talvavia.dysdk.common.callback;

import java.util.Map;

/**
 * Google 支付回调
 */
public interface PurchaseListener {
    /**
     * the purchase screen is about to open
     */
    void onPayStart();

    void onPayFailure(int code, String message);

    void onPayCancel();

    /**
     * @param data "purchaseData" and "dataSignature"
     */
    void onPaySuccess(Map<String, String> data);
}
