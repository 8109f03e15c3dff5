/*
 * Lists each login route the login screen can start, plus the three find-password steps: request a
 * code, verify it, then reset the password.
 */
package com.talvavia.dysdk.presenter;

import android.app.Activity;
import android.content.Intent;

import com.talvavia.dysdk.plugins.twitter.CallBack;

/**
 * 登录界面与找回密码的业务: 结果交给 LoginResultListener / LoginEventListener / FindPswView.
 */
public interface LoginPresenter {
    /**
     * remember and autoLogin are stored in the saved account record when the login succeeds.
     */
    void loginWithAccount(String username, String password, boolean remember, boolean autoLogin);

    /** 一键(游客)注册, 结果为 LoginEventListener.onRegisterResult */
    void visitorLogin();

    void loginWithFacebook(Activity activity);

    /**
     * The *Token methods take a token already obtained from the platform and exchange it with the
     * server.
     */
    void loginWithFacebookToken(String token, String userId);

    void loginWithGoogle(Activity activity);

    void loginWithTwitter(Activity activity, CallBack.LoginCallBack callBack);

    void loginWithTwitterToken(String token, String secret);

    void loginWithLine(Activity activity);

    void loginWithLineToken(String accessToken, String userId, String displayName, String pictureUrl);

    void loginWithNaverToken(String token);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void requestVerifyCode(String username, String email);

    void verifyCode(String username, String code, String email);

    void resetPassword(String username, String code, String newPassword, String email);
}
