/*
 * Each of the three password-recovery steps reports its raw response to its own method, and every
 * response is typed as PayOrderResponse.
 */
package com.talvavia.dysdk.ui.view;

import com.talvavia.dysdk.business.net.response.PayOrderResponse;

/**
 * 找回密码三步的结果: 发送验证码, 核对验证码, 重置密码.
 */
public interface FindPswView {
    void onStep1Result(PayOrderResponse response);

    void onStep2Result(PayOrderResponse response);

    void onStep3Result(PayOrderResponse response);
}
