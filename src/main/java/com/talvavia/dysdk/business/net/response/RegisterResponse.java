/*
 * Reads the new account id from the data object, or an empty string when it is absent.
 */
package com.talvavia.dysdk.business.net.response;

import com.talvavia.dysdk.business.http.BaseResponse;

/**
 * 注册应答: 新账号的编号.
 */
public class RegisterResponse extends BaseResponse {

    public String getAccount() {
        return data.optString("account");
    }
}
