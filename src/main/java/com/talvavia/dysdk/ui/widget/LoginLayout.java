/*
 * Login screen view: a username/password form with a dropdown of stored TALVAVIA accounts, inline
 * error rows under each field, and buttons for visitor, register, forgotten-password and social
 * logins. onInitView wires every control, builds the presenter and fills the form from the most
 * recent stored account. Clicks go through onClick to the LoginPresenter. Results come back
 * through handleLoginResult and onRegisterResult and are passed on to the LoginListener given to
 * setCallBack, so results that arrive before setCallBack are dropped. Social logins cast the
 * context to Activity, and onActivityResult must be fed by the host so the presenter and plugins
 * see sign-in results.
 */
package com.talvavia.dysdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvavia.dysdk.presenter.LoginPresenter;
import com.talvavia.dysdk.presenter.LoginPresenterImpl;
import com.talvavia.dysdk.business.api.result.LoginEvent;
import com.talvavia.dysdk.business.api.result.RegisterResult;
import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.ui.dialog.LoadingDialog;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.data.database.Platform;
import com.talvavia.dysdk.data.model.LoginRecord;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.plugins.facebook.CallBack;
import com.talvavia.dysdk.ui.adapter.AccountAdapter;
import com.talvavia.dysdk.ui.dialog.NaverLoginDialog;
import com.talvavia.dysdk.ui.dialog.ScreenshotDialog;
import com.talvavia.dysdk.ui.dialog.TipsDialog;
import com.talvavia.dysdk.ui.listener.LoginResultListener;
import com.talvavia.dysdk.ui.listener.LoginEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The class implements the listener interfaces so that onInitView can pass this view to the
 * presenter as the receiver of its callbacks.
 */
@LayoutRes(value = "shunbdysdk_layout_user_login")
public class LoginLayout extends BaseRelativeLayout implements View.OnClickListener, LoginResultListener,
    LoginEventListener {

    /**
     * Result codes compared as strings in handleLoginResult; the first two choose which inline
     * error row appears for a TALVAVIA login.
     */
    public static final String CODE_USERNAME_NOT_EXIST = "1008";
    public static final String CODE_PASSWORD_ERROR = "1009";
    public static final String CODE_LINE_LOGIN_ERROR = "2007";

    @ViewInject(value = "shunbdy_sdk_user_login_edit_username", type = ResInjectType.VIEW)
    private EditText usernameEdit;
    @ViewInject(value = "shunbdy_sdk_user_login_edit_password", type = ResInjectType.VIEW)
    private EditText passwordEdit;
    @ViewInject(value = "shunbdy_sdk_user_login_cbox_auto_login", type = ResInjectType.VIEW)
    private CheckBox autoLoginBox;
    @ViewInject(value = "shunbdy_sdk_user_login_cbox_remind_psw", type = ResInjectType.VIEW)
    private CheckBox rememindPasswordBox;
    @ViewInject(value = "shunbdy_sdk_user_login_layout_username", type = ResInjectType.VIEW)
    private View accountLayout;

    @ViewInject(value = "shunbdy_sdk_login_view_error_input_password", type = ResInjectType.VIEW)
    private LinearLayout passwordErrorLayout;
    /**
     * Not injected: onInitView takes it as the second child (index 1) of passwordErrorLayout, so
     * the row layout must keep its text view at that position.
     */
    private TextView passwordErrorText;
    @ViewInject(value = "shunbdy_sdk_login_view_error_input_username", type = ResInjectType.VIEW)
    private LinearLayout usernameErrorLayout;

    private TextView usernameErrorText;

    /**
     * Built lazily by showAccountDropdown and then reused; onDelete sets it back to null so the
     * next open rebuilds it from a fresh account list.
     */
    private PopupWindow accountPopup;
    private AccountAdapter accountAdapter;

    private LoginListener callBack;
    /**
     * The same list object is given to accountAdapter, so it is cleared and refilled in place and
     * never replaced; a new list would leave the adapter showing stale rows.
     */
    private ArrayList<LoginRecord> accounts;
    private LoginRecord regAccount;

    private ScreenshotDialog screenshotDialog;
    private LoginPresenter loginPresenter;

    public LoginLayout(Context context) {
        super(context);
    }

    public LoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each error row's parent is hidden while the inner row stays visible. From then on, only the
     * parent's visibility is toggled to show or hide an error.
     */
    @Override
    protected void onInitView(Context context) {
        findViewByName("shunbdy_sdk_user_login_view_select_account").setOnClickListener(this);
        TextView findPswView = (TextView) findViewByName("shunbdy_sdk_user_login_tview_findpsw");
        findPswView.setOnClickListener(this);
        findPswView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewByName("shunbdy_sdk_user_login_tview_auto_login").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login_tview_remind_psw").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login_tview_visitor").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login_btn_login").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login_btn_reg").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login_view_facebook").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login_view_google").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login_view_twitter").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login_view_line").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_login__view_naver").setOnClickListener(this);

        ((View) usernameErrorLayout.getParent()).setVisibility(View.GONE);
        usernameErrorLayout.setVisibility(View.VISIBLE);
        usernameErrorText = (TextView) usernameErrorLayout.getChildAt(1);

        ((View) passwordErrorLayout.getParent()).setVisibility(View.GONE);
        passwordErrorLayout.setVisibility(View.VISIBLE);
        passwordErrorText = (TextView) passwordErrorLayout.getChildAt(1);

        // Keeps the rule that auto-login implies remember-password: checking auto-login while
        // remember is off unchecks it again at once.
        autoLoginBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!rememindPasswordBox.isChecked()) {
                    autoLoginBox.setChecked(false);
                }
            }
        });

        rememindPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The reverse side of the same rule: turning remember-password off also clears
                // auto-login.
                if (!isChecked)
                    autoLoginBox.setChecked(false);
            }
        });

        // This view is passed both as the result listener and as the event listener; its results
        // arrive in handleLoginResult, onRegisterResult and onLoginEvent below.
        loginPresenter = new LoginPresenterImpl(context, this, null, this);

        accounts = new ArrayList<LoginRecord>();
        accountAdapter = new AccountAdapter(context, accounts);
        // Deleting removes the row from the list and from the session store, since
        // remove(position) returns the removed record. It then refills the form with the new first
        // account, or clears it if none remain, and drops the popup so it is rebuilt on next open.
        accountAdapter.setOnDeleteListener(new AccountAdapter.AccountDeleteListener() {
            @Override
            public void onDelete(View view, int position) {
                sessionStore.removeAccount(accounts.remove(position));
                if (accounts.size() > 0) {
                    setFirstSBAccount(accounts.get(0));
                } else {
                    setFirstSBAccount(null);
                }
                accountPopup.dismiss();
                accountPopup = null;
            }

        });
        // The form starts filled with the first stored TALVAVIA account, if there is one.
        loadAccounts();
        accountAdapter.notifyDataSetChanged();
        if (accounts.size() > 0) {
            setFirstSBAccount(accounts.get(0));
        }

        // A click, a gained focus or any text change on the username field hides its error row;
        // setText calls from code also trigger afterTextChanged.
        usernameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((View) usernameErrorLayout.getParent()).setVisibility(View.GONE);
            }
        });
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ((View) usernameErrorLayout.getParent()).setVisibility(View.GONE);
                }
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ((View) usernameErrorLayout.getParent()).setVisibility(View.GONE);
            }
        });

        // The same three triggers hide the password error row.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ((View) passwordErrorLayout.getParent()).setVisibility(View.GONE);
                }
            }
        });
        passwordEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((View) passwordErrorLayout.getParent()).setVisibility(View.GONE);
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ((View) passwordErrorLayout.getParent()).setVisibility(View.GONE);
            }
        });
    }

    /**
     * When the progress dialog was cancelled, the real outcome is discarded and the host receives
     * a cancel result instead. In this class the flag is cleared again only by the login button
     * and by submitLogin.
     */
    @Override
    public void handleLoginResult(LoginResult loginResult) {
        if (dismissed) {
            if (callBack != null) {
                LoginResult result = new LoginResult();
                result.setCancel().setErrorMsg(getStringByName("shunbdy_sdk_msg_fail_login_cancel"));
                callBack.onLoginResult(result);
            }
            return;
        }
        // These error codes get inline messages only for the TALVAVIA platform. Any other result
        // hides both error rows.
        if (loginResult.getPlatform() == Platform.TALVAVIA && CODE_USERNAME_NOT_EXIST.equals(loginResult.getCode())) {
            ((View) usernameErrorLayout.getParent()).setVisibility(View.VISIBLE);
            ((View) passwordErrorLayout.getParent()).setVisibility(View.GONE);
            usernameErrorText.setText(getStringByName("shunbdy_sdk_tips_login_error_username_not_exist"));
        } else if (loginResult.getPlatform() == Platform.TALVAVIA && CODE_PASSWORD_ERROR.equals(loginResult.getCode())) {
            ((View) usernameErrorLayout.getParent()).setVisibility(View.GONE);
            ((View) passwordErrorLayout.getParent()).setVisibility(View.VISIBLE);
            passwordErrorText.setText(getStringByName("shunbdy_sdk_tips_login_error_psw"));
        } else {
            ((View) usernameErrorLayout.getParent()).setVisibility(View.GONE);
            ((View) passwordErrorLayout.getParent()).setVisibility(View.GONE);
        }
        // A LINE result with code 2007 only fetches the LINE plugin here; the result is still
        // forwarded unchanged below.
        if (loginResult.getPlatform() == Platform.LINE && CODE_LINE_LOGIN_ERROR.equals(loginResult.getCode())) {
            ShunbDySdkImpl.getInstance().getLinePlugin();
        }

        // Every non-dismissed result reaches the host, including the TALVAVIA errors already shown
        // inline.
        if (callBack != null) {
            callBack.onLoginResult(loginResult);
        }
    }

    /**
     * On success, a record is built with remember and auto-login both on and the current time as
     * login time. setRegAccount fills the form, saves the record and reloads the list. The tips
     * dialog then shows the new username and password, and confirming logs in with those filled-in
     * fields. On failure, only a toast with the server message appears.
     */
    @Override
    public void onRegisterResult(RegisterResult registerResult) {
        if (registerResult.isSuccess()) {
            LoginRecord account = new LoginRecord().setAccountId(registerResult.getAccountId())
                .setUsername(registerResult.getUsername()).setPassword(registerResult.getPassword())
                .setRememberPassword(true).setAutoLogin(true).setPlatform(Platform.TALVAVIA)
                .setLoginTime(System.currentTimeMillis());
            setRegAccount(account);
            TipsDialog dialog = new TipsDialog(context);
            String content =
                getStringByName("shunbdy_sdk_tips_onereg_account_name") + ": " + registerResult.getUsername() + "\n"
                    + getStringByName("shunbdy_sdk_tips_onereg_password") + ": " + registerResult.getPassword() + "\n";
            dialog.setContentText(content);
            dialog.setConfirmListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    submitLogin();
                }
            });
            dialog.show();
        } else {
            showToast(registerResult.getMessage());
        }
    }

    /**
     * A cancel listener is attached to the dialog returned by the base class. Cancelling hides the
     * dialog and sets dismissed, so a login result that arrives later is reported as a cancel.
     */
    @Override
    public LoadingDialog getSProgressDialog() {
        super.getSProgressDialog();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgress();
                dismissed = true;
            }
        });
        return progressDialog;
    }

    @Override
    protected void updateLayoutWidth() {
        super.updateLayoutWidth();

        Configuration configuration = context.getResources().getConfiguration();
        // Portrait makes the first child's height 0.9 of the width held in its layout params. For
        // example, 600 gives 540, truncated to int. Other orientations let it wrap its content.
        if (configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            || configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            || configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            || configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            getChildAt(0).getLayoutParams().height = (int) (getChildAt(0).getLayoutParams().width * 0.9f);
            getChildAt(0).requestLayout();
        } else {
            getChildAt(0).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getChildAt(0).requestLayout();
        }
    }

    /**
     * Runs only when the last record has both remember-password and auto-login set. Any platform
     * id other than the four handled does nothing.
     */
    public void loginWithSavedAccount() {
        LoginRecord account = sessionStore.getLoginRecord();
        if (account != null && account.isRememberPassword() && account.isAutoLogin()) {
            // A TALVAVIA record submits whatever the form fields hold at this point, not this
            // record's own credentials; onInitView filled them from the most recent stored
            // account.
            if (account.getPlatformId() == Platform.TALVAVIA.getId()) {
                submitLogin();
            } else if (account.getPlatformId() == Platform.FACEBOOK.getId()) {
                loginPresenter.loginWithFacebook((Activity) context);
            } else if (account.getPlatformId() == Platform.GOOGLE.getId()) {
                loginPresenter.loginWithGoogle((Activity) context);
            } else if (account.getPlatformId() == Platform.NAVER.getId()) {
                startNaverLogin();
            }
        }
    }

    /**
     * A new dialog is built each time; the token it delivers goes straight to the presenter for a
     * token login.
     */
    private void startNaverLogin() {
        NaverLoginDialog naverDialog = new NaverLoginDialog(context);
        naverDialog.setTokenListener(new NaverLoginDialog.OnTokenListener() {
            @Override
            public void onTokenReceived(String token) {
                loginPresenter.loginWithNaverToken(token);
            }
        });
        naverDialog.show();
    }

    /**
     * Both values are applied together or not at all: a null or blank value in either leaves both
     * fields unchanged.
     */
    public void setUserNameAndPassword(String account, String password) {
        if (account == null || account.trim().isEmpty() || password == null || password.trim().isEmpty()) {
            return;
        }
        usernameEdit.setText(account);
        passwordEdit.setText(password);
    }

    /**
     * Views are matched by comparing their id with resource ids looked up by name, in the same
     * names used for wiring in onInitView.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == getResId("shunbdy_sdk_user_login_view_select_account")) {
            // showAccountDropdown builds the popup only when none exists, so this branch toggles
            // one popup: shown below the username row if hidden, otherwise dismissed.
            showAccountDropdown();
            if (!accountPopup.isShowing()) {
                accountPopup.showAsDropDown(accountLayout);
                return;
            }
            accountPopup.dismiss();
        } else if (resId == getResId("shunbdy_sdk_user_login_tview_findpsw")) {
            // The layout hides itself only when a host listener exists to take over the
            // forgotten-password flow.
            if (callBack != null) {
                setVisibility(GONE);
                callBack.onForgotPassword();
            }
        } else if (resId == getResId("shunbdy_sdk_user_login_tview_auto_login")) {
            // The label toggles auto-login only while remember-password is checked, matching the
            // checkbox rule.
            if (rememindPasswordBox.isChecked()) {
                autoLoginBox.setChecked(!autoLoginBox.isChecked());
            }
        } else if (resId == getResId("shunbdy_sdk_user_login_tview_remind_psw")) {
            // The checked-change listener also clears auto-login; this explicit call does the same
            // thing again.
            rememindPasswordBox.setChecked(!rememindPasswordBox.isChecked());
            if (!rememindPasswordBox.isChecked()) {
                autoLoginBox.setChecked(false);
            }
        } else if (resId == getResId("shunbdy_sdk_user_login_tview_visitor")) {
            loginPresenter.visitorLogin();
        } else if (resId == getResId("shunbdy_sdk_user_login_btn_reg")) {
            if (callBack != null) {
                callBack.onRegisterClick(view);
            }
        } else if (resId == getResId("shunbdy_sdk_user_login_btn_login")) {
            // Cleared before validation, so even a submit that fails validation resets a previous
            // cancel.
            dismissed = false;
            submitLogin();
        } else if (resId == getResId("shunbdy_sdk_user_login_view_facebook")) {
            loginPresenter.loginWithFacebook((Activity) context);
        } else if (resId == getResId("shunbdy_sdk_user_login_view_twitter")) {
            // Twitter returns a token and secret to this callback, which forwards them to the
            // presenter; an error only shows a toast.
            loginPresenter
                .loginWithTwitter((Activity) context, new com.talvavia.dysdk.plugins.twitter.CallBack.LoginCallBack() {
                    @Override
                    public void onSuccess(String token, String secret) {
                        loginPresenter.loginWithTwitterToken(token, secret);
                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                    }
                });
        } else if (resId == getResId("shunbdy_sdk_user_login_view_line")) {
            loginPresenter.loginWithLine((Activity) context);
        } else if (resId == getResId("shunbdy_sdk_user_login_view_google")) {
            loginPresenter.loginWithGoogle((Activity) context);
        } else if (resId == getResId("shunbdy_sdk_user_login__view_naver")) {
            startNaverLogin();
        }
    }

    /**
     * Null clears the form and both boxes. Otherwise the password is shown only for remembered
     * accounts, and auto-login stays off unless the password is remembered. The cursor ends up
     * after the username.
     */
    private void setFirstSBAccount(LoginRecord account) {
        boolean autoLogin = false;
        if (account == null) {
            usernameEdit.setText("");
            passwordEdit.setText("");
            rememindPasswordBox.setChecked(false);
            autoLoginBox.setChecked(false);
            this.usernameEdit.setSelection(this.usernameEdit.getText().length());
            return;
        }
        this.usernameEdit.setText(account.getUsername());
        this.passwordEdit.setText(account.isRememberPassword() ? account.getPassword() : "");
        this.rememindPasswordBox.setChecked(account.isRememberPassword());
        if (account.isRememberPassword()) {
            autoLogin = account.isAutoLogin();
        }
        this.autoLoginBox.setChecked(autoLogin);
        this.usernameEdit.setSelection(this.usernameEdit.getText().length());
    }

    /**
     * Non-null records are shown in the form, saved to the session store, and the dropdown list is
     * reloaded so it includes them in login-time order.
     */
    public void setRegAccount(LoginRecord account) {
        this.regAccount = account;
        if (account != null) {
            usernameEdit.setText(account.getUsername());
            passwordEdit.setText(account.getPassword());
            rememindPasswordBox.setChecked(account.isRememberPassword());
            autoLoginBox.setChecked(account.isRememberPassword() ? account.isAutoLogin() : false);
            sessionStore.saveAccount(account);
            loadAccounts();
            accountAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both fields are checked before returning, so two empty fields show both errors at once. The
     * username is sent trimmed, but the password is sent as typed and trimmed only for the
     * emptiness test: "  ab " is sent with its spaces, while "   " is rejected. Auto-login is sent
     * as false unless remember-password is checked.
     */
    public void submitLogin() {
        String userTip = "";
        String username = this.usernameEdit.getText().toString().trim();
        if ("".equals(username)) {
            userTip = this.context.getString(getResId("shunbdy_sdk_msg_login_username_null"));
            ((View) this.usernameErrorLayout.getParent()).setVisibility(View.VISIBLE);
            usernameErrorText.setText(userTip);
        }
        String psdTip = "";
        if ("".equals(this.passwordEdit.getText().toString().trim())) {
            psdTip = this.context.getString(getResId("shunbdy_sdk_msg_login_password_null"));
            ((View) this.passwordErrorLayout.getParent()).setVisibility(View.VISIBLE);
            passwordErrorText.setText(psdTip);
        }
        if (userTip.length() > 0 || psdTip.length() > 0) {
            return;
        }
        ((View) this.usernameErrorLayout.getParent()).setVisibility(GONE);
        ((View) this.passwordErrorLayout.getParent()).setVisibility(GONE);
        dismissed = false;
        this.loginPresenter.loginWithAccount(this.usernameEdit.getText().toString().trim(),
            this.passwordEdit.getText().toString(), this.rememindPasswordBox.isChecked(),
            this.rememindPasswordBox.isChecked() ? this.autoLoginBox.isChecked() : false);
    }

    /**
     * Only TALVAVIA accounts are listed. Long.compare with the arguments reversed sorts by
     * descending login time, so times 100, 300 and 200 come out as 300, 200, 100, and it cannot
     * overflow as a subtraction could.
     */
    private void loadAccounts() {
        this.accounts.clear();
        List<LoginRecord> accountList = this.sessionStore.getAccounts(Platform.TALVAVIA);
        // Most recent login first
        Collections.sort(accountList, new Comparator<LoginRecord>() {
            @Override
            public int compare(LoginRecord o1, LoginRecord o2) {
                return Long.compare(o2.getLoginTime(), o1.getLoginTime());
            }
        });
        this.accounts.addAll(accountList);
    }

    /**
     * Returns early while a popup exists, so the account list is reloaded only when the popup is
     * first built or rebuilt after a delete.
     */
    private void showAccountDropdown() {
        if (accountPopup != null) {
            return;
        }
        loadAccounts();
        ListView listView = new ListView(context);
        listView.setDivider(new ColorDrawable(0xffd2d2d2));
        listView.setDividerHeight(1);
        listView.setBackgroundResource(getResId("shunbdy_sdk_login_edit_bg"));
        listView.setSelector(new ColorDrawable(0));
        listView.setAdapter(accountAdapter);
        listView.setPadding(2, 2, 2, 2);
        // Choosing a row fills the form under the same rules as setFirstSBAccount, closes the
        // popup and hides both error rows. The popup object is kept for reuse.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LoginRecord account = (LoginRecord) adapterView.getItemAtPosition(position);
                usernameEdit.setText(account.getUsername());
                usernameEdit.setSelection(account.getUsername().length());
                passwordEdit.setText(account.isRememberPassword() ? account.getPassword() : "");
                if (passwordEdit.length() > 0) {
                    passwordEdit.setSelection(passwordEdit.length());
                }
                logClassError("onItemClick " + account.getUsername());
                accountPopup.dismiss();
                rememindPasswordBox.setChecked(account.isRememberPassword());
                autoLoginBox.setChecked(account.isRememberPassword() ? account.isAutoLogin() : false);
                ((View) usernameErrorLayout.getParent()).setVisibility(GONE);
                ((View) passwordErrorLayout.getParent()).setVisibility(GONE);
            }
        });

        // The width follows the username row's width at build time. focusable=true plus
        // outside-touchable lets a tap outside the list close it.
        accountPopup = new PopupWindow(listView, accountLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setOutsideTouchable(true);
        accountPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the keys are logged: the values and the data URI can carry account data and tokens.
        LogHelper.e("login", "onActivityResult " + requestCode + " " + resultCode + " " + (data == null) + " ");
        if (data != null) {
            LogHelper.e("login", " " + (data.getData() != null));
            if (data.getExtras() != null) {
                Set<String> keys = data.getExtras().keySet();
                if (keys != null) {
                    for (String key : keys) {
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
        // The presenter handles the result first; then each present plugin gets the same result,
        // and LINE also receives lineCallback to report through.
        loginPresenter.onActivityResult((Activity) context, requestCode, resultCode, data);

        if (ShunbDySdkImpl.getInstance().getTwitterPlugin() != null) {
            ShunbDySdkImpl.getInstance().getTwitterPlugin().onActivityResult(requestCode, resultCode, data);
        }
        if (ShunbDySdkImpl.getInstance().getLinePlugin() != null) {
            ShunbDySdkImpl.getInstance().getLinePlugin().onActivityResult(requestCode, resultCode, data, lineCallback);
        }
    }

    public void setCallBack(LoginListener callBack) {
        this.callBack = callBack;
    }

    /**
     * Host callbacks: register and forgotten-password navigation, plus the final outcome of every
     * login attempt.
     */
    public interface LoginListener {
        void onRegisterClick(View view);

        void onForgotPassword();

        void onLoginResult(LoginResult result);
    }

    /**
     * Success becomes a presenter token login. Cancel and error results go straight to the host
     * without the presenter and without the dismissed check in handleLoginResult.
     */
    private CallBack.LoginCallBack facebookCallback = new CallBack.LoginCallBack() {
        @Override
        public void onSuccess(String token, String userId) {
            loginPresenter.loginWithFacebookToken(token, userId);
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
        public void onError(String msg) {
            LoginResult result = new LoginResult();
            result.setFail().setErrorMsg(msg);
            if (callBack != null) {
                callBack.onLoginResult(result);
            }
        }
    };

    /**
     * Exposes the Facebook callback to code outside this view that drives the Facebook sign-in.
     */
    public CallBack.LoginCallBack getFacebookCallback() {
        return facebookCallback;
    }

    /**
     * A null JSON object is ignored, so the host receives no result at all. Missing keys become
     * empty strings through optString. Note the argument order passed on: token, userId,
     * displayName, pictureUrl.
     */
    private com.talvavia.dysdk.plugins.linesdk.CallBack.LoginCallBack lineCallback =
        new com.talvavia.dysdk.plugins.linesdk.CallBack.LoginCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                String accessKey = jsonObject.optString("accessToken");
                String userId = jsonObject.optString("userId");
                String pictureUrl = jsonObject.optString("pictureUrl");
                String displayName = jsonObject.optString("displayName");
                loginPresenter.loginWithLineToken(accessKey, userId, displayName, pictureUrl);
            }

            // Cancel and error build a result here and pass it to the host directly, as the
            // Facebook callback does.
            @Override
            public void onCancel() {
                LoginResult result = new LoginResult();
                result.setCancel().setErrorMsg(getStringByName("shunbdy_sdk_msg_fail_login_cancel"));
                if (callBack != null) {
                    callBack.onLoginResult(result);
                }
            }

            @Override
            public void onError(String msg) {
                LoginResult result = new LoginResult();
                result.setFail().setErrorMsg(msg);
                if (callBack != null) {
                    callBack.onLoginResult(result);
                }
            }
        };

    @Override
    public void onLoginEvent(LoginEvent loginEvent) {

    }

    public void setPortrait(Boolean portrait) {
    }
}
