/*
 * Runs the login routes and the find-password steps against the upload service, building each
 * request on SessionParams.create(). A login request first shows progress and sets the shared
 * login status to ING. Its response then passes through finishLogin, which builds a LoginResult
 * and saves the account on success, and then through deliver, which updates ShunbDySdkImpl's
 * shared result and notifies the listeners. Logins through a platform start in that platform's
 * plugin and come back through a *Token method or onActivityResult, which leads to loginThird.
 */
package com.talvavia.dysdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.business.BusinessProvider;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.UploadService;
import com.talvavia.dysdk.business.api.response.LoginResponse;
import com.talvavia.dysdk.business.api.result.LoginEvent;
import com.talvavia.dysdk.business.api.result.RegisterResult;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.common.res.ResourceHelper;
import com.talvavia.dysdk.data.DataProvider;
import com.talvavia.dysdk.data.database.Platform;
import com.talvavia.dysdk.data.model.LoginRecord;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.plugins.facebook.FacebookPlugin;
import com.talvavia.dysdk.plugins.google.GooglePlugin;
import com.talvavia.dysdk.plugins.twitter.CallBack;
import com.talvavia.dysdk.ui.listener.LoginEventListener;
import com.talvavia.dysdk.ui.listener.LoginResultListener;
import com.talvavia.dysdk.ui.view.FindPswView;
import com.talvavia.dysdk.ui.view.ProgressDialogHost;

import java.util.Map;

/**
 * 登录成功时结果存入 ShunbDySdkImpl (游戏的登录回调由此取得), 账号记入 RecordStore 供记住密码与自动登录使用,
 * 再交给界面. 第三方登录先经插件取得 token, 再由服务端换成 SDK 的登录凭证.
 */
public class LoginPresenterImpl implements LoginPresenter {
    /** Google 登录页的 startActivityForResult 请求码 */
    public static final int REQUEST_CODE_GOOGLE = 0x5D01;

    private final Context context;
    private final LoginResultListener resultListener;
    private final FindPswView findPswView;
    private final LoginEventListener eventListener;
    /**
     * This is null when none of the three views implements ProgressDialogHost, and then showing or
     * dismissing progress does nothing.
     */
    private final ProgressDialogHost progressHost;
    private final UploadService service;

    public LoginPresenterImpl(Context context, LoginResultListener resultListener, FindPswView findPswView,
                              LoginEventListener eventListener) {
        // The progress host is the first of resultListener, findPswView and eventListener that
        // implements ProgressDialogHost.
        this(context, resultListener, findPswView, eventListener,
                progressHostOf(resultListener, findPswView, eventListener));
    }

    /**
     * Package-private, and lets the progress host be given directly.
     */
    LoginPresenterImpl(Context context, LoginResultListener resultListener, FindPswView findPswView,
                       LoginEventListener eventListener, ProgressDialogHost progressHost) {
        this.context = context;
        this.resultListener = resultListener;
        this.findPswView = findPswView;
        this.eventListener = eventListener;
        this.progressHost = progressHost;
        this.service = BusinessProvider.getUploadService(context);
    }

    @Override
    public void loginWithAccount(final String username, final String password, final boolean remember,
                                 final boolean autoLogin) {
        Map<String, String> params = SessionParams.create();
        params.put("username", username);
        params.put("password", password);
        // Passing true shows the logging-in message as the progress text.
        showProgress(true);
        markLoginInProgress();
        service.login(params, new ResultCallback<LoginResponse>() {
            @Override
            public void onResult(LoginResponse response) {
                // Progress is dismissed before the outcome is checked, so it closes on both
                // success and failure.
                dismissProgress();
                // 不记住密码时不保存密码
                finishLogin(response, Platform.TALVAVIA, remember ? password : "", remember, autoLogin);
            }
        });
    }

    @Override
    public void visitorLogin() {
        // Visitor registration neither marks a login as in progress nor goes through deliver. Its
        // result reaches only eventListener and is dropped if that is null.
        showProgress(false);
        service.visitorRegister(SessionParams.create(), new ResultCallback<RegisterResult>() {
            @Override
            public void onResult(RegisterResult result) {
                dismissProgress();
                if (eventListener != null) {
                    eventListener.onRegisterResult(result);
                }
            }
        });
    }

    @Override
    public void loginWithFacebook(Activity activity) {
        // 结果经 LoginActivity 注册的 Facebook 回调回到 loginWithFacebookToken
        FacebookPlugin plugin = ShunbDySdkImpl.getInstance().getFacebookPlugin();
        // Without the plugin, the failure is delivered at once so the screen still gets a result.
        if (plugin == null) {
            deliver(unavailable(Platform.FACEBOOK));
            return;
        }
        plugin.login(activity);
    }

    @Override
    public void loginWithFacebookToken(String token, String userId) {
        loginThird(Platform.FACEBOOK, token, userId, null);
    }

    @Override
    public void loginWithGoogle(Activity activity) {
        // 结果经 onActivityResult 回来
        GooglePlugin plugin = ShunbDySdkImpl.getInstance().getGooglePlugin();
        if (plugin == null) {
            deliver(unavailable(Platform.GOOGLE));
            return;
        }
        // An id of 0 is treated as a missing resource, and an empty web client id is passed
        // instead.
        int clientId = new ResourceHelper(context).getStringId("default_web_client_id");
        plugin.showGoogleLogin(activity, REQUEST_CODE_GOOGLE, clientId == 0 ? "" : context.getString(clientId));
    }

    @Override
    public void loginWithTwitter(Activity activity, CallBack.LoginCallBack callBack) {
        ShunbDySdkImpl.getInstance().getTwitterPlugin().login(activity, callBack);
    }

    @Override
    public void loginWithTwitterToken(String token, String secret) {
        // Twitter sends an empty third_uid and adds its secret as third_secret.
        loginThird(Platform.TWITTER, token, "", secret);
    }

    @Override
    public void loginWithLine(Activity activity) {
        // 结果经 LinePlugin.onActivityResult 回到 loginWithLineToken
        ShunbDySdkImpl.getInstance().getLinePlugin().login(activity);
    }

    @Override
    public void loginWithLineToken(String accessToken, String userId, String displayName, String pictureUrl) {
        loginThird(Platform.LINE, accessToken, userId, null);
    }

    @Override
    public void loginWithNaverToken(String token) {
        // Naver sends only the token, with an empty third_uid and no secret.
        loginThird(Platform.NAVER, token, "", null);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the Google sign-in result is handled here; any other request code returns with
        // nothing done.
        if (requestCode != REQUEST_CODE_GOOGLE) {
            return;
        }
        GooglePlugin plugin = ShunbDySdkImpl.getInstance().getGooglePlugin();
        // A missing plugin is treated the same as a sign-in that returned no token.
        String idToken = plugin == null ? "" : plugin.getIdToken(activity, data);
        if (idToken == null || idToken.isEmpty()) {
            LoginResult result = new LoginResult().setPlatform(Platform.GOOGLE);
            // With no token, RESULT_OK is reported as a failure, and any other result code, such
            // as RESULT_CANCELED, is reported as a cancel.
            if (resultCode == Activity.RESULT_OK) {
                result.setFail().setErrorMsg("Google 登录失败");
            } else {
                result.setCancel().setErrorMsg(LoginResult.Status.CANCEL.desc());
            }
            deliver(result);
            return;
        }
        loginThird(Platform.GOOGLE, idToken, "", null);
    }

    @Override
    public void requestVerifyCode(String username, String email) {
        Map<String, String> params = SessionParams.create();
        params.put("username", username);
        params.put("email", email);
        // The find-password steps show progress with empty text and leave the shared login status
        // unchanged.
        showProgress(false);
        service.sendVerifyCode(params, new ResultCallback<PayOrderResponse>() {
            @Override
            public void onResult(PayOrderResponse response) {
                dismissProgress();
                findPswView.onStep1Result(response);
            }
        });
    }

    @Override
    public void verifyCode(String username, String code, String email) {
        Map<String, String> params = SessionParams.create();
        params.put("username", username);
        params.put("code", code);
        params.put("email", email);
        showProgress(false);
        service.verifyCode(params, new ResultCallback<PayOrderResponse>() {
            @Override
            public void onResult(PayOrderResponse response) {
                dismissProgress();
                findPswView.onStep2Result(response);
            }
        });
    }

    @Override
    public void resetPassword(String username, String code, String newPassword, String email) {
        Map<String, String> params = SessionParams.create();
        params.put("username", username);
        params.put("code", code);
        params.put("password", newPassword);
        params.put("email", email);
        showProgress(false);
        // Step 3 sends the code again together with the new password.
        service.resetPassword(params, new ResultCallback<PayOrderResponse>() {
            @Override
            public void onResult(PayOrderResponse response) {
                dismissProgress();
                findPswView.onStep3Result(response);
            }
        });
    }

    /**
     * 第三方登录: 服务端以平台和平台用户编号(没有时用 token)找到账号, 首次登录时建立账号.
     */
    private void loginThird(final Platform platform, String token, String thirdUid, String secret) {
        Map<String, String> params = SessionParams.create();
        // For example, Platform.GOOGLE becomes "google".
        params.put("platform", platform.name().toLowerCase());
        params.put("third_token", token);
        params.put("third_uid", thirdUid);
        // Only loginWithTwitterToken passes a non-null secret, so only Twitter requests carry
        // third_secret.
        if (secret != null) {
            params.put("third_secret", secret);
        }
        showProgress(true);
        markLoginInProgress();
        service.loginThird(params, new ResultCallback<LoginResponse>() {
            @Override
            public void onResult(LoginResponse response) {
                dismissProgress();
                // Third-party accounts are always saved with an empty password and with both
                // remember and auto-login turned on.
                finishLogin(response, platform, "", true, true);
            }
        });
    }

    private void finishLogin(LoginResponse response, Platform platform, String password, boolean remember,
                             boolean autoLogin) {
        LoginResult result = new LoginResult();
        // Any response that does not report success becomes a failure. The message, code, token
        // and uid are copied in both cases.
        if (response.isSuccess()) {
            result.setStatus(LoginResult.Status.SECCUSS);
        } else {
            result.setFail();
        }
        result.setErrorMsg(response.getMessage()).setCode(response.getCode()).setPlatform(platform)
                .setToken(response.getToken()).setUid(response.getUid());
        // The account is saved before deliver, with the current time in milliseconds, so listeners
        // already find it in the record store.
        if (result.isSeccuss()) {
            DataProvider.getRecordStore(context).saveAccount(new LoginRecord().setAccountId(response.getUid())
                    .setUsername(response.getUsername()).setPassword(password).setRememberPassword(remember)
                    .setAutoLogin(autoLogin).setPlatform(platform).setLoginTime(System.currentTimeMillis()));
        }
        deliver(result);
    }

    private void deliver(LoginResult result) {
        // This is read before any change so that a failure can update the object that
        // markLoginInProgress marked.
        LoginResult current = ShunbDySdkImpl.getInstance().getLoginResult();
        // On success, the shared result is replaced by this object and eventListener receives the
        // platform. On failure, the shared object is kept and its status changes only if it is
        // ING, so an earlier successful login stays in place.
        if (result.isSeccuss()) {
            ShunbDySdkImpl.getInstance().setLoginResult(result);
            if (eventListener != null) {
                eventListener.onLoginEvent(new LoginEvent(result.getPlatform()));
            }
        } else if (current.getStatus() == LoginResult.Status.ING) {
            // 请求已有应答, 不再是登录中
            current.setStatus(result.getStatus());
        }
        // resultListener receives every result, success or not, after the shared state has been
        // updated.
        if (resultListener != null) {
            resultListener.handleLoginResult(result);
        }
    }

    /** 登录请求发出后到应答前, SDK 的登录结果为 ING, 以免再打开一个登录页 */
    private static void markLoginInProgress() {
        // The status is changed on the shared object itself; the object is not replaced.
        ShunbDySdkImpl.getInstance().getLoginResult().setStatus(LoginResult.Status.ING);
    }

    private static LoginResult unavailable(Platform platform) {
        // For example, Platform.GOOGLE gives a failed result with the message "GOOGLE 登录不可用".
        return new LoginResult().setFail().setPlatform(platform).setErrorMsg(platform.name() + " 登录不可用");
    }

    private void showProgress(boolean login) {
        if (progressHost != null) {
            // Only login requests look up the shunbdy_sdk_msg_logining string. Other calls, or a
            // missing resource (id 0), show empty text.
            int textId = login ? new ResourceHelper(context).getStringId("shunbdy_sdk_msg_logining") : 0;
            progressHost.showProgress(textId == 0 ? "" : context.getString(textId));
        }
    }

    private void dismissProgress() {
        if (progressHost != null) {
            progressHost.dismissProgress();
        }
    }

    /**
     * Returns the first argument that implements ProgressDialogHost, or null if none does. Null
     * arguments fail instanceof and are skipped.
     */
    static ProgressDialogHost progressHostOf(Object... views) {
        for (Object view : views) {
            if (view instanceof ProgressDialogHost) {
                return (ProgressDialogHost) view;
            }
        }
        return null;
    }
}
