/*
 * Builds the pre-order request, shows the view's progress indicator and sends the request through
 * the upload service. The request starts from the session fields, then takes the game order's own
 * fields, then the uid. The service callback passes the response straight to the view.
 */
package com.talvavia.dysdk.presenter;

import android.app.Activity;

import com.talvavia.dysdk.business.BusinessProvider;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.UploadService;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.ui.view.PayResultView;

import java.util.Map;

/**
 * 充值预下单: 应答 data 中的 forceapppay 决定唤起哪个支付页.
 */
public class PayPresenterImpl implements PayPresenter {
    private final PayResultView view;
    private final UploadService service;

    public PayPresenterImpl(Activity activity, PayResultView view) {
        this.view = view;
        this.service = BusinessProvider.getUploadService(activity);
    }

    @Override
    public void requestPayOrder(String uid, PayParams payParams) {
        // 游戏订单(含其签名 sign 与 ext)随 uid 一起发出, 服务端以 cporder 记下订单
        Map<String, String> params = SessionParams.create();
        // putAll runs after create, so a key in the order's map replaces the matching session key
        // (gameid, token, deviceid).
        params.putAll(payParams.toParamsMap());
        // uid is put last, so it replaces any uid that the order map holds.
        params.put("uid", uid);
        view.showProgress("");
        service.payOrder(params, new ResultCallback<PayOrderResponse>() {
            @Override
            public void onResult(PayOrderResponse response) {
                // The response goes to the view unchecked: this method neither looks at success
                // nor dismisses the progress it showed.
                view.onPayOrderResponse(response);
            }
        });
    }
}
