package com.talvavia.dysdk.presenter;

public interface PayPresenter {
    /** 预下单, 结果交给 PayResultView.onPayOrderResponse */
    void requestPayOrder(String uid);
}
