/*
 * Handles registration itself and passes every third-party login method, unchanged, to a
 * LoginPresenterImpl built in the constructor. Login results reach the LoginView through a small
 * adapter listener. progressHostOf picks the progress host from the three views, so registration
 * and login share one waiting dialog. Any of the views may be null; register checks progressHost
 * and registerView before using them.
 */
package com.talvavia.dysdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvavia.dysdk.business.BusinessProvider;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.UploadService;
import com.talvavia.dysdk.business.net.response.RegisterResponse;
import com.talvavia.dysdk.common.utils.ToastHelper;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.ui.contract.LoginView;
import com.talvavia.dysdk.ui.contract.RegisterView;
import com.talvavia.dysdk.ui.listener.LoginResultListener;
import com.talvavia.dysdk.ui.view.FindPswView;
import com.talvavia.dysdk.ui.view.ProgressDialogHost;

import java.util.Map;

/**
 * 注册, 以及登录方式界面的第三方登录(与 LoginPresenterImpl 相同的流程, 结果交给 LoginView).
 */
public class UserPresenterImpl implements UserPresenter {
    private final Context context;
    private final RegisterView registerView;
    private final ProgressDialogHost progressHost;
    private final LoginPresenterImpl loginPresenter;
    private final UploadService service;

    public UserPresenterImpl(Context context, final LoginView loginView, FindPswView findPswView,
                             RegisterView registerView) {
        this.context = context;
        this.registerView = registerView;
        // progressHostOf receives all three views and decides which of them, if any, to return;
        // the result may be null.
        this.progressHost = LoginPresenterImpl.progressHostOf(loginView, findPswView, registerView);
        // With no LoginView, the login presenter gets a null listener rather than a wrapper around
        // a null view.
        LoginResultListener resultListener = loginView == null ? null : new LoginResultListener() {
            @Override
            public void handleLoginResult(LoginResult loginResult) {
                loginView.onLoginResult(loginResult);
            }
        };
        // The same progress host is passed on, so login requests use the waiting dialog chosen
        // above.
        this.loginPresenter = new LoginPresenterImpl(context, resultListener, findPswView, null, progressHost);
        this.service = BusinessProvider.getUploadService(context);
    }

    @Override
    public void register(String username, String password, String third) {
        Map<String, String> params = SessionParams.create();
        params.put("username", username);
        params.put("password", password);
        params.put("third", third);
        // The dialog is shown before the request and dismissed first thing in the callback, on
        // success and on failure alike.
        if (progressHost != null) {
            progressHost.showProgress("");
        }
        service.register(params, new ResultCallback<RegisterResponse>() {
            @Override
            public void onResult(RegisterResponse response) {
                if (progressHost != null) {
                    progressHost.dismissProgress();
                }
                // A failure only shows the server's message as a toast. registerView hears only of
                // success, and a success with no registerView is dropped.
                if (!response.isSuccess()) {
                    ToastHelper.show(context, response.getMessage());
                } else if (registerView != null) {
                    registerView.onRegisterSuccess(response);
                }
            }
        });
    }

    /**
     * This method and the login methods below pass their arguments unchanged to the shared
     * LoginPresenterImpl.
     */
    @Override
    public void loginWithFacebook(Activity activity) {
        loginPresenter.loginWithFacebook(activity);
    }

    @Override
    public void loginWithFacebookToken(String token, String userId) {
        loginPresenter.loginWithFacebookToken(token, userId);
    }

    @Override
    public void loginWithGoogle(Activity activity) {
        loginPresenter.loginWithGoogle(activity);
    }

    @Override
    public void loginWithNaverToken(String token) {
        loginPresenter.loginWithNaverToken(token);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        loginPresenter.onActivityResult(activity, requestCode, resultCode, data);
    }
}
