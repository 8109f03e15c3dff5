/*
 * Hosts the login flow as one screen with login, phone registration, account switching, password
 * reset and exit panels, and switches between them by visibility. Each panel reports through a
 * callback set in onCreate. The activity answers by swapping panels, prefilling the login form, or
 * reporting to the ShunbDySdkImpl singleton through finishLogin and finishExit. Intent extras
 * choose the first panel and whether a saved account logs in at once. Activity results go to the
 * optional Facebook plugin and to the login and registration panels, while back presses step
 * through the panels without closing the activity.
 */
package com.talvavia.dysdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talvavia.dysdk.ShunbDySdk;
import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.data.model.LoginRecord;
import com.talvavia.dysdk.entity.ExitResult;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.plugins.google.GoogleLoginPlugin;
import com.talvavia.dysdk.ui.widget.ExitLayout;
import com.talvavia.dysdk.ui.widget.FindPswLayout;
import com.talvavia.dysdk.ui.widget.LoginLayout;
import com.talvavia.dysdk.ui.widget.PhoneRegLayout;
import com.talvavia.dysdk.ui.widget.SwitchAccountLayout;

/**
 * 登录页面
 */
@LayoutRes(value = "shunbdysdk_activity_user_login")
public class LoginActivity extends BaseActivity {
    @ViewInject(value = "shunbdy_sdk_user_login_root", type = ResInjectType.VIEW)
    private LoginLayout loginLayout;

    @ViewInject(value = "shunbdy_sdk_user_reg_phone_root", type = ResInjectType.VIEW)
    private PhoneRegLayout phoneRegLayout;

    @ViewInject(value = "shunbdy_sdk_user_switch_account_root", type = ResInjectType.VIEW)//切换账号
    private SwitchAccountLayout switchAccountLayout;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_root", type = ResInjectType.VIEW)
    private FindPswLayout findPswLayout;

    @ViewInject(value = "shunbdy_sdk_user_exit", type = ResInjectType.VIEW)
    private ExitLayout exitLayout;

    /**
     * Typed as Object, so it is only passed back to the Facebook plugin and never used directly
     * here.
     */
    private Object callbackManager;

    /**
     * Created in onCreate and released in onDestroy.
     */
    private GoogleLoginPlugin googlePlugin;
    private final String tag = LoginActivity.class.getSimpleName() + "_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate, because requestWindowFeature
        // fails once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Zero decor padding and MATCH_PARENT width and height make the window fill the whole
        // screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // The injected layout fields are used right after super.onCreate, so they must already be
        // filled by then.
        loginLayout.setCallBack(new LoginLayout.LoginListener() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                if (loginResult.isSeccuss()) {
                    ShunbDySdkImpl.getInstance().finishLogin(LoginActivity.this);
                } else {
                    // Failures with codes 1008 and 1009 show no toast, but every failure still
                    // copies its status into the SDK's shared login result.
                    if (!"1008".equals(loginResult.getCode()) && !"1009".equals(loginResult.getCode())) {
                        showToast(loginResult.getErrorMsg());
                    }
                    ShunbDySdkImpl.getInstance().getLoginResult().setStatus(loginResult.getStatus());
                }
            }

            @Override
            public void onRegisterClick(View view) {
                phoneRegLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
            }

            @Override
            public void onForgotPassword() {
                loginLayout.setVisibility(View.GONE);
                findPswLayout.setVisibility(View.VISIBLE);
            }

        });

        phoneRegLayout.setCallBack(new PhoneRegLayout.PhoneRegCallBack() {
            @Override
            public void onRegister(LoginRecord loginRecord) {
                phoneRegLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                // The new account is put into the login form and submitted straight away, so the
                // user is logged in without another tap.
                loginLayout.setRegAccount(loginRecord);
                loginLayout.submitLogin();
            }


            @Override
            public void onBackClicked(View view) {
                hidePhoneRegLayout();
            }

            @Override
            public Activity getActivity() {
                return LoginActivity.this;
            }
        });

        switchAccountLayout.setCallBack(new SwitchAccountLayout.SwitchAccountListener() {
            @Override
            public void onCloseClick(View view) {
                // Closing the switch-account panel counts as entering the game, so it also
                // finishes login.
                onEnterGameClick(view);
            }

            @Override
            public void onSwitchAccountClick(View view) {
                loginLayout.setVisibility(View.VISIBLE);
                switchAccountLayout.setVisibility(View.GONE);
            }

            @Override
            public void onEnterGameClick(View view) {
                ShunbDySdkImpl.getInstance().finishLogin(LoginActivity.this);
            }
        });

        findPswLayout.setCallBack(new FindPswLayout.FindPswCallback() {
            @Override
            public void onBackClick() {
                hideFindPswLayout();
            }

            @Override
            public void onResetPassword(String account, String password) {
                loginLayout.setVisibility(View.VISIBLE);
                findPswLayout.setVisibility(View.GONE);
                // The reset credentials are prefilled in the login form but not submitted.
                loginLayout.setUserNameAndPassword(account, password);
            }
        });

        exitLayout.setCallBack(new ExitLayout.ExitCallback() {
            @Override
            public void onQuitClick(View view) {
                // Quitting marks the shared login result as logged out, then reports a successful
                // exit with the same message.
                getLoginResult().setStatus(LoginResult.Status.LOGOUT).setErrorMsg(getStringByName("shunbdy_sdk_tips_exit_ok"));
                loginLayout.setVisibility(View.VISIBLE);
                exitLayout.setVisibility(View.GONE);
                ExitResult exitResult = new ExitResult();
                exitResult.setStatus(ExitResult.Status.SECCUSS).setErrorMsg(getStringByName("shunbdy_sdk_tips_exit_ok"));
                ShunbDySdkImpl.getInstance().finishExit(LoginActivity.this, exitResult);
            }

            @Override
            public void onContinueClick(View view) {
                showExitLayout();
            }
        });

        // The Facebook plugin is optional, so the callback manager stays null without it.
        // onActivityResult relies on the callback manager captured here.
        callbackManager = null == ShunbDySdkImpl.getInstance().getFacebookPlugin() ? null : ShunbDySdkImpl.getInstance().getFacebookPlugin().getCallbackManager();
        if (callbackManager != null) {
            ShunbDySdkImpl.getInstance().getFacebookPlugin().registerCallback(callbackManager, loginLayout.getFacebookCallback());
        }
        // If exitLogin is set and a user is logged in, the exit panel is shown. Otherwise the
        // login panel is shown, and if a login record is saved and the login extra is set, the
        // saved account logs in at once.
        boolean isExitLogin = getIntent().getBooleanExtra("exitLogin", false);
        if (isExitLogin && ShunbDySdk.getInstance().isLogin()) {
            loginLayout.setVisibility(View.GONE);
            exitLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            exitLayout.setVisibility(View.GONE);
            if (dataProvider.getLoginRecord() != null && getIntent().getBooleanExtra("login", false)) {
                loginLayout.loginWithSavedAccount();
            }
        }

        // The plugin is built with the SDK's retry count and handed to restorePurchases each time
        // this screen is created.
        googlePlugin = new GoogleLoginPlugin(this, ShunbDySdkImpl.getInstance().getRetryCount());
        ShunbDySdkImpl.getInstance().restorePurchases(this, googlePlugin);

    }

    protected int getDialogWidth() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration(); // 获取设置的配置信息
        DisplayMetrics dm = resources.getDisplayMetrics(); // 获取屏幕属性
        // Portrait uses the full shorter side, and any other orientation gets 60% of the longer
        // side; for example, a 1920 by 1080 screen in landscape gives 1152 pixels.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                || configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            double min = Math.min(dm.widthPixels, dm.heightPixels);
            return (int) (min * 1);
        } else {
            double max = Math.max(dm.widthPixels, dm.heightPixels);
            return (int) (max * 0.6);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logWithTag(getClass().getSimpleName() + " onActivityResult ", "===========");
        // Facebook sees results only if a callback manager was captured in onCreate. The login and
        // phone-registration layouts receive every result.
        if (callbackManager != null) {
            ShunbDySdkImpl.getInstance().getFacebookPlugin().onActivityResult(callbackManager, requestCode, resultCode, data);
        }
        loginLayout.onActivityResult(requestCode, resultCode, data);
        phoneRegLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logWithTag("ddd", getClass().getSimpleName() + " onRestart ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // googlePlugin is always assigned in onCreate, so it is used here without a null check.
        googlePlugin.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back cannot close this screen and does nothing
        // while the login or switch-account panel is showing.
        if (exitLayout.getVisibility() == View.VISIBLE) {
            // Back on the exit panel keeps that panel showing and reports the exit as cancelled.
            showExitLayout();
        } else if (findPswLayout.getVisibility() == View.VISIBLE) {
            // The panel is hidden only when goBackStep returns true.
            boolean isbacked = findPswLayout.goBackStep();
            if (isbacked) {
                hideFindPswLayout();
            }
        } else if (phoneRegLayout.getVisibility() == View.VISIBLE) {
            // Open terms or privacy dialogs are closed first, and the panel itself closes only
            // when canClose allows it.
            if (phoneRegLayout.isTermsShowing() || phoneRegLayout.isPrivacyShowing()) {
                phoneRegLayout.dismissDialogs();
            } else {
                if (phoneRegLayout.canClose()) {
                    hidePhoneRegLayout();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is neither passed to setIntent nor read, so its extras have no effect on
        // this instance.
        super.onNewIntent(intent);
    }

    /**
     * Shows the exit panel in place of the login panel and reports a cancelled exit with its
     * message. Both the continue button and back on the exit panel use it.
     */
    private void showExitLayout() {
        loginLayout.setVisibility(View.GONE);
        exitLayout.setVisibility(View.VISIBLE);
        ExitResult exitResult = new ExitResult();
        exitResult.setStatus(ExitResult.Status.CANCEL).setErrorMsg(getStringByName("shunbdy_sdk_tips_exit_cancel"));
        ShunbDySdkImpl.getInstance().finishExit(LoginActivity.this, exitResult);
    }

    private void hideFindPswLayout() {
        loginLayout.setVisibility(View.VISIBLE);
        findPswLayout.setVisibility(View.GONE);
    }

    private void hidePhoneRegLayout() {
        phoneRegLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

}
