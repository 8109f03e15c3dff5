/*
 * Receives login events and, through a separate method, registration results.
 */
package com.talvavia.dysdk.ui.listener;

import com.talvavia.dysdk.business.api.result.LoginEvent;
import com.talvavia.dysdk.business.api.result.RegisterResult;

public interface LoginEventListener {
    void onLoginEvent(LoginEvent loginEvent);

    /** 一键注册的结果 */
    void onRegisterResult(RegisterResult registerResult);
}
