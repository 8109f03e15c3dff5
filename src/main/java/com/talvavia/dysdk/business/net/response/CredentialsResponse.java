/*
 * Reads account, username and password from the data of a registration response; each missing key
 * comes back as an empty string.
 */
package com.talvavia.dysdk.business.net.response;

import com.talvavia.dysdk.business.http.BaseResponse;

/**
 * 注册得到的账号凭证: 账号编号, 账号名和密码.
 */
public class CredentialsResponse extends BaseResponse {

    public String getAccount() {
        return data.optString("account");
    }

    public String getUsername() {
        return data.optString("username");
    }

    public String getPassword() {
        return data.optString("password");
    }
}
