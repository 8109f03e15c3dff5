/*
 * Contract for registration outcomes: a credentials result, and a successful register response.
 */
package com.talvavia.dysdk.ui.contract;

import com.talvavia.dysdk.business.net.response.CredentialsResponse;
import com.talvavia.dysdk.business.net.response.RegisterResponse;

public interface RegisterView {
    void onRegisterResult(CredentialsResponse result);

    void onRegisterSuccess(RegisterResponse event);
}
