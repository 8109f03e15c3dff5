/*
 * Actions of the registration and login-method screen. onActivityResult is the hook through which
 * the host Activity passes its results back, together with the request and result codes.
 */
package com.talvavia.dysdk.presenter;

import android.app.Activity;
import android.content.Intent;

/**
 * 注册与登录方式选择界面的业务: 登录结果交给 LoginView, 注册结果交给 RegisterView.
 */
public interface UserPresenter {
    void register(String username, String password, String third);

    void loginWithFacebook(Activity activity);

    void loginWithFacebookToken(String token, String userId);

    void loginWithGoogle(Activity activity);

    void loginWithNaverToken(String token);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
