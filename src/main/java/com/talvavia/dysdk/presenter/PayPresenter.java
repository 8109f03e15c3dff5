/*
 * Contract for starting a recharge pre-order for one user and one game order.
 */
package com.talvavia.dysdk.presenter;

import com.talvavia.dysdk.entity.PayParams;

public interface PayPresenter {
    /** 预下单, 结果交给 PayResultView.onPayOrderResponse */
    void requestPayOrder(String uid, PayParams payParams);
}
