/*
 * Builds a new mutable map of the common request fields, read from the SDK singleton, for each
 * request. Each caller then adds its own fields.
 */
package com.talvavia.dysdk.presenter;

import com.talvavia.dysdk.ShunbDySdkImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求的公共参数: 游戏编号, 登录凭证和设备编号.
 */
final class SessionParams {

    private SessionParams() {
    }

    static Map<String, String> create() {
        ShunbDySdkImpl sdk = ShunbDySdkImpl.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("gameid", sdk.getInitResult().getAppId());
        // The init result and the login result are read without null checks, so both must already
        // exist when create is called.
        params.put("token", sdk.getLoginResult().getToken());
        params.put("deviceid", sdk.getDeviceId());
        return params;
    }
}
