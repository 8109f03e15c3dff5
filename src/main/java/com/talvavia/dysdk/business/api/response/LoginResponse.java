/*
 * Reads the login token, uid and username from the response data; a missing key comes back as an
 * empty string.
 */
package com.talvavia.dysdk.business.api.response;

import com.talvavia.dysdk.business.http.BaseResponse;

/**
 * 登录应答(账号登录与第三方登录): 登录凭证, 用户编号和账号名.
 */
public class LoginResponse extends BaseResponse {

    public String getToken() {
        return data.optString("token");
    }

    public String getUid() {
        return data.optString("uid");
    }

    public String getUsername() {
        return data.optString("username");
    }
}
