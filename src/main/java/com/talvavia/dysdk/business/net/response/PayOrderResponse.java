package com.talvavia.dysdk.business.net.response;

import com.talvavia.dysdk.business.http.BaseResponse;

/**
 * 通用应答(下单, 购买上传, 找回密码各步, 领取礼包...): getData() 为应答 data 的 JSON 文本.
 */
public class PayOrderResponse extends BaseResponse {

    public String getData() {
        return data.toString();
    }
}
