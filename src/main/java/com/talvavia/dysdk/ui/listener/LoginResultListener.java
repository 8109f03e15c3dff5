/*
 * Single-method callback that hands a finished login's result onward; UserPresenterImpl uses it to
 * reach a LoginView.
 */
package com.talvavia.dysdk.ui.listener;

import com.talvavia.dysdk.entity.LoginResult;

public interface LoginResultListener {
    void handleLoginResult(LoginResult loginResult);
}
