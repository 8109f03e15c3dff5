/*
 * Contract through which the result of a login attempt reaches the screen.
 */
package com.talvavia.dysdk.ui.contract;

import com.talvavia.dysdk.entity.LoginResult;

public interface LoginView {
    void onLoginResult(LoginResult result);
}
