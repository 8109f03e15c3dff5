/*
 * Pay screen contract: PayPresenterImpl calls showProgress before the pre-order request, then
 * onPayOrderResponse with the response.
 */
package com.talvavia.dysdk.ui.view;

import com.talvavia.dysdk.business.http.response.ProcessInfo;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;

public interface PayResultView {
    void onProcessInfo(ProcessInfo info);

    void onPayOrderResponse(PayOrderResponse response);

    void showProgress(String status);
}
