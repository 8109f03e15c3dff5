/*
 * Immutable carrier of the Platform used for a successful login, set once in the constructor and
 * only read afterwards.
 */
package com.talvavia.dysdk.business.api.result;

import com.talvavia.dysdk.data.database.Platform;

/**
 * 登录成功事件: 登录所用的平台.
 */
public class LoginEvent {
    private final Platform platform;

    public LoginEvent(Platform platform) {
        this.platform = platform;
    }

    public Platform getPlatform() {
        return platform;
    }
}
