/*
 * Reads account_id, username and password from the data of a one-click registration response; each
 * missing key comes back as an empty string.
 */
package com.talvavia.dysdk.business.api.result;

import com.talvavia.dysdk.business.http.BaseResponse;

/**
 * 一键注册结果: 服务端生成的账号和密码.
 */
public class RegisterResult extends BaseResponse {

    public String getAccountId() {
        return data.optString("account_id");
    }

    public String getUsername() {
        return data.optString("username");
    }

    public String getPassword() {
        return data.optString("password");
    }
}
