/*
 * Shows the sign-in choices: Facebook, Google, and a third button that opens a Naver token dialog
 * or asks the host for account login, depending on SdkConfig.naverLoginEnabled. Button clicks and
 * autoLogin start logins through the presenter built in onInitView, which reports back through
 * onLoginResult, and each result is forwarded to the LoginWayCallBack given to setCallBack. The
 * inherited dismissed flag is set when the progress dialog is cancelled, and it turns any later
 * result into a cancellation. onActivityResult logs what it receives and then passes the result on
 * to the presenter.
 */
package com.talvavia.dysdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.SdkConfig;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.ui.dialog.LoadingDialog;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.data.database.Platform;
import com.talvavia.dysdk.data.model.LoginRecord;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.plugins.facebook.CallBack;
import com.talvavia.dysdk.presenter.UserPresenter;
import com.talvavia.dysdk.presenter.UserPresenterImpl;
import com.talvavia.dysdk.ui.contract.LoginView;
import com.talvavia.dysdk.ui.dialog.NaverLoginDialog;

import java.util.Set;

@LayoutRes(value = "shunbdysdk_layout_user_login_way")
public class LoginWayLayout extends BaseRelativeLayout implements View.OnClickListener, LoginView {

    /**
     * Created in onInitView with this view as the LoginView, so every presenter login outcome
     * comes back through onLoginResult.
     */
    private UserPresenter loginHandler;
    /**
     * Host listener; every delivery checks it for null, so results are dropped when none has been
     * set.
     */
    private LoginWayCallBack callBack;
    private NaverLoginDialog naverDialog;
    /**
     * Handed out by getFacebookCallback. On success it passes the token to the presenter. On
     * cancel or error it builds a LoginResult itself and reports it directly, without the
     * presenter.
     */
    private CallBack.LoginCallBack facebookCallback = new CallBack.LoginCallBack() {
        @Override
        public void onSuccess(String accessToken, String userId) {
            // The presenter exchanges the token, and its outcome arrives later through
            // onLoginResult.
            loginHandler.loginWithFacebookToken(accessToken, userId);
        }

        @Override
        public void onCancel() {
            LoginResult result = new LoginResult();
            result.setCancel().setErrorMsg(getStringByName("shunbdy_sdk_msg_fail_login_cancel"));
            if (callBack != null) {
                callBack.onLoginResult(result);
            }
        }

        @Override
        public void onError(String error) {
            LoginResult result = new LoginResult();
            result.setFail().setErrorMsg(error);
            if (callBack != null) {
                callBack.onLoginResult(result);
            }
        }
    };

    public LoginWayLayout(Context context) {
        super(context);
    }

    public LoginWayLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LoginWayLayout(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    @Override
    protected void onInitView(Context context) {
        findViewByName("shunbdy_sdk_user_login_way_btn_facebook").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login_way_btn_google").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login_way_btn_naver").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login_way_view_witgame").setOnClickListener(this);

        // Read once here for labels and visibility; onClick reads the flag again at click time.
        boolean naverEnabled = SdkConfig.naverLoginEnabled;

        // When enabled, the third button is styled as Naver and the separate account-login view is
        // shown. Otherwise that view is made INVISIBLE, which keeps its space, and the third
        // button becomes the account-login entry.
        if(naverEnabled){
            findViewByName("shunbdy_sdk_user_login_way_view_witgame").setVisibility(View.VISIBLE);
            findViewByName("shunbdy_sdk_user_login_way_btn_naver").setBackgroundResource(getResId("shunbdy_sdk_btn_login_naver_bg"));
            ((TextView)findViewByName("shunbdy_sdk_user_login_way_tview_naver")).setText("naver");
        }else{
            findViewByName("shunbdy_sdk_user_login_way_view_witgame").setVisibility(View.INVISIBLE);
            findViewByName("shunbdy_sdk_user_login_way_btn_naver").setBackgroundResource(getResId("shunbdy_sdk_btn_login_witgame_bg"));
            ((TextView)findViewByName("shunbdy_sdk_user_login_way_tview_naver")).setText("acmeplay");
        }
        // Only the login-view slot is filled; the other two presenter views are passed as null.
        loginHandler = new UserPresenterImpl(context, this, null,null);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Logs the new width as a string each time the size changes.
        logClassError(""+getWidth());


    }

    @Override
    public void onLoginResult(LoginResult result) {
        // Once the progress dialog has been cancelled, any later result, even a success, is
        // reported to the host as a cancellation.
        if (dismissed) { // 登录过程中点击返回按钮，会取消当前登录
            if (callBack != null) {
                LoginResult r = new LoginResult();
                r.setCancel().setErrorMsg(getStringByName("shunbdy_sdk_msg_fail_login_cancel"));
                callBack.onLoginResult(r);
            }
            return;
        }
        if (callBack != null) {
            callBack.onLoginResult(result);
        }
    }

    @Override
    public LoadingDialog getSProgressDialog() {
        super.getSProgressDialog();
        // The cancel listener is attached to the progressDialog field after the base call, and it
        // is installed again each time this method runs.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgress();
                // Marks the login in progress as abandoned, for onLoginResult to check.
                dismissed = true;
            }
        });
        return progressDialog;
    }

    public CallBack.LoginCallBack getFacebookCallback() {
        return facebookCallback;
    }

    /**
     * 处理自动登录：facebook、google 或 naver 登录
     */
    public void autoLogin() {
        LoginRecord toAutoLogin = sessionStore.getLoginRecord();
        if (toAutoLogin == null) {
            logClassError("3 toAutoLogin is null");
        } else {
            logClassError(toAutoLogin.toString());
        }
        // Only a valid stored record triggers a login; a platform id matching none of the three
        // branches does nothing.
        if (toAutoLogin != null && toAutoLogin.isValid()) {
            if (toAutoLogin.getPlatformId() == Platform.FACEBOOK.getId()) {
                // The casts here and below require the view's context to be an Activity.
                loginHandler.loginWithFacebook((Activity) context);
            } else if (toAutoLogin.getPlatformId() == Platform.GOOGLE.getId()) {
                loginHandler.loginWithGoogle((Activity) context);
            } else if (toAutoLogin.getPlatformId() == Platform.NAVER.getId()) {
                // For Naver, auto-login opens the token dialog again instead of using a stored
                // token.
                showNaverLoginDialog();
            }
        }
    }

    private void showNaverLoginDialog() {
        // A new dialog is built on every call, and its token goes straight to the presenter.
        NaverLoginDialog dialog = new NaverLoginDialog(context);
        dialog.setTokenListener(new NaverLoginDialog.OnTokenListener() {

            @Override
            public void onTokenReceived(String accessToken) {
                loginHandler.loginWithNaverToken(accessToken);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Ids are compared with resources looked up by name on every click, because the layout is
        // bound by resource names.
        if (id == getResId("shunbdy_sdk_user_login_way_btn_facebook")) {
            loginHandler.loginWithFacebook((Activity) context);
        } else if (id == getResId("shunbdy_sdk_user_login_way_btn_google")) {
            loginHandler.loginWithGoogle((Activity) context);
        } else if (id == getResId("shunbdy_sdk_user_login_way_btn_naver")) {
            // Same flag check as in onInitView: the button either opens Naver sign-in or acts as
            // the account-login entry.
            if(SdkConfig.naverLoginEnabled){
                showNaverLoginDialog();
            }else{
                if (callBack != null) {
                    callBack.onAccountLoginRequested();
                }
            }

        }else if(id == getResId("shunbdy_sdk_user_login_way_view_witgame")){
            if (callBack != null) {
                callBack.onAccountLoginRequested();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StringBuilder sb = new StringBuilder();

        // The last value reads "true" when no Intent data came back.
        sb.append("onActivityResult ").append(requestCode).append(" ").append(resultCode).append(" ").append(data == null ? "true" : "false").append(" ");
        LogHelper.e("login", sb.toString());

        if (data != null) {
            LogHelper.e("login", " " + data.getDataString());
            if (data.getExtras() != null) {
                Set<String> keys = data.getExtras().keySet();
                if (keys != null) {
                    // only the keys are logged, values may hold login credentials
                    for (String key: keys) {
                        LogHelper.e("login", key);
                    }
                    if (keys.size() == 0) {
                        LogHelper.e("login", " keys is 0");
                    }
                } else {
                    LogHelper.e("login", " keys is null");
                }
            } else {
                LogHelper.e("login", " data.getExtras() is null");
            }
        }
        // Forwarded after logging in every case, including null data, so the presenter can finish
        // Google or Facebook sign-in.
        loginHandler.onActivityResult((Activity) context, requestCode, resultCode, data);
    }

    public void setPortrait(Boolean isPortrait) {// no-op
    }

    public void setCallBack(LoginWayCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Host side of this view: login outcomes, plus a request to switch to account/password login.
     */
    public interface LoginWayCallBack {
        public void onLoginResult(LoginResult result);
        public void onAccountLoginRequested();
    }
}
