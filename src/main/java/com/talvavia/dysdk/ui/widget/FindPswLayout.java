/*
 * Three-step password recovery panel. Step 1 sends the account and email or phone to the presenter
 * to request a verify code; step 2 sends the code; step 3 sends a new password typed twice. The
 * onStep1Result, onStep2Result and onStep3Result methods take each step's response. On success
 * they advance currentStep and redraw through updateStepView, or for step 3 pass the account and
 * password to the FindPswCallback; on failure they toast the response message. Each input has an
 * error row, hidden whenever its field is clicked, focused or edited, and shown with a message
 * when a button press fails validation. Back steps down one panel and asks the callback to leave
 * only from step 1, and every setVisibility call resets the panel to step 1.
 */
package com.talvavia.dysdk.ui.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvavia.dysdk.presenter.LoginPresenter;
import com.talvavia.dysdk.presenter.LoginPresenterImpl;
import com.talvavia.dysdk.util.InputUtils;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.ui.view.FindPswView;

/**
 * 找回密码
 * <p>
 * 1. 账号+邮箱 进入第2步
 * 2. 验证码 进入第3步
 * 3. 修改密码
 */
@LayoutRes(value = "shunbdysdk_layout_user_getback_psw")
public class FindPswLayout extends BaseRelativeLayout implements View.OnClickListener, FindPswView {

    /**
     * Declared without an initializer: onInitView assigns it from the base constructor, before
     * this class's field initializers run, and an initializer here would overwrite it.
     */
    private LoginPresenter presenter;

    /**
     * 回调
     */
    public interface FindPswCallback {
        void onBackClick();

        //修改成功
        void onResetPassword(String account, String password);
    }

    private FindPswCallback callBack;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step_tview1", type = ResInjectType.VIEW)
    private TextView stepText1;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step_tview2", type = ResInjectType.VIEW)
    private TextView stepText2;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step_tview3", type = ResInjectType.VIEW)
    private TextView stepText3;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_tview_step", type = ResInjectType.VIEW)
    private TextView stepIndicator;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_iview_dot", type = ResInjectType.VIEW)
    private ImageView stepDot;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_layout_step1", type = ResInjectType.VIEW)
    private LinearLayout layoutStep1;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step1_username", type = ResInjectType.VIEW)
    private EditText usernameInput;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step1_edit_email", type = ResInjectType.VIEW)
    private EditText emailInput;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step1_error_input_username", type = ResInjectType.VIEW)
    private LinearLayout usernameErrorLayout;

    /**
     * Taken in onInitView from index 1 of the matching error layout, as are the other error text
     * fields.
     */
    private TextView usernameErrorText;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step1_error_input_email", type = ResInjectType.VIEW)
    private LinearLayout emailErrorLayout;

    private TextView emailErrorText;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_layout_step2", type = ResInjectType.VIEW)
    private LinearLayout layoutStep2;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step2_edit_verify_code", type = ResInjectType.VIEW)
    private EditText verifyCodeInput;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step2_error_verify_code", type = ResInjectType.VIEW)
    private LinearLayout verifyErrorLayout;

    private TextView verifyErrorText;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_layout_step3", type = ResInjectType.VIEW)
    private LinearLayout layoutStep3;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step3_edit_password", type = ResInjectType.VIEW)
    private EditText passwordInput;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step3_edit_password_re", type = ResInjectType.VIEW)
    private EditText passwordConfirmInput;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step3_iview_eye", type = ResInjectType.VIEW)
    private ImageView passwordEyeIcon;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step3_iview_eye_re", type = ResInjectType.VIEW)
    private ImageView confirmEyeIcon;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step3_error_input_password", type = ResInjectType.VIEW)
    private LinearLayout passwordErrorLayout;

    private TextView passwordErrorText;

    @ViewInject(value = "shunbdy_sdk_user_findpsw_step3_error_input_password_re", type = ResInjectType.VIEW)
    private LinearLayout confirmErrorLayout;

    private TextView confirmErrorText;

    /**
     * 当前步骤item
     */
    private int currentStep = 1;
    /**
     * The current step's label uses activeColor and the other two labels use inactiveColor. These
     * values are assigned only after the base constructor, which is before any updateStepView
     * call.
     */
    private int activeColor = Color.parseColor("#00b3fe");
    private int inactiveColor = Color.parseColor("#999999");

    public FindPswLayout(Context context) {
        super(context);
    }

    public FindPswLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindPswLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitView(Context context) {

        // This panel is passed as the presenter's view; the other two arguments are null.
        presenter = new LoginPresenterImpl(context, null, this, null);
        // Only the step-1 panel is visible at start.
        layoutStep1.setVisibility(VISIBLE);
        layoutStep2.setVisibility(GONE);
        layoutStep3.setVisibility(GONE);

        findViewByName("shunbdy_sdk_user_findpsw_iview_back").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_findpsw_step1_btn_next").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_findpsw_step2_btn_verify").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_findpsw_step3_iview_eye").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_findpsw_step3_iview_eye_re").setOnClickListener(this);
        findViewByName("shunbdy_sdk_user_findpsw_step3_btn_complete").setOnClickListener(this);

        // An error row is hidden or shown by toggling its parent container, and its message
        // TextView must be the second child of the error layout.
        View parent = (View) usernameErrorLayout.getParent();
        parent.setVisibility(GONE);
        usernameErrorText = (TextView) usernameErrorLayout.getChildAt(1);

        parent = (View) emailErrorLayout.getParent();
        parent.setVisibility(GONE);
        emailErrorText = (TextView) emailErrorLayout.getChildAt(1);

        // Each input gets three hiders for its own error row: a click, gaining focus, and any text
        // change (including text set from code).
        usernameInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) usernameErrorLayout.getParent();
                parent.setVisibility(GONE);
            }
        });
        usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    View parent = (View) usernameErrorLayout.getParent();
                    parent.setVisibility(GONE);
                }
            }
        });
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                View parent = (View) usernameErrorLayout.getParent();
                parent.setVisibility(GONE);
            }
        });

        // Same three hiders for the email field's error row.
        emailInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) emailErrorLayout.getParent();
                parent.setVisibility(GONE);
            }
        });
        emailInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    View parent = (View) emailErrorLayout.getParent();
                    parent.setVisibility(GONE);
                }
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                View parent = (View) emailErrorLayout.getParent();
                parent.setVisibility(GONE);
            }
        });

        // Verify-code error row, hidden at start, with the same three hiders below.
        parent = (View) verifyErrorLayout.getParent();
        parent.setVisibility(GONE);
        verifyErrorText = (TextView) verifyErrorLayout.getChildAt(1);

        verifyCodeInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) verifyErrorLayout.getParent();
                parent.setVisibility(GONE);
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    View parent = (View) verifyErrorLayout.getParent();
                    parent.setVisibility(GONE);
                }
            }
        });
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                View parent = (View) verifyErrorLayout.getParent();
                parent.setVisibility(GONE);
            }
        });

        // Password and confirm-password error rows, hidden at start, each field with the same
        // three hiders below.
        parent = (View) passwordErrorLayout.getParent();
        parent.setVisibility(GONE);
        passwordErrorText = (TextView) passwordErrorLayout.getChildAt(1);

        parent = (View) confirmErrorLayout.getParent();
        parent.setVisibility(GONE);
        confirmErrorText = (TextView) confirmErrorLayout.getChildAt(1);

        passwordInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) passwordErrorLayout.getParent();
                parent.setVisibility(GONE);
            }
        });
        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    View parent = (View) passwordErrorLayout.getParent();
                    parent.setVisibility(GONE);
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                View parent = (View) passwordErrorLayout.getParent();
                parent.setVisibility(GONE);
            }
        });

        passwordConfirmInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) confirmErrorLayout.getParent();
                parent.setVisibility(GONE);
            }
        });
        passwordConfirmInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    View parent = (View) confirmErrorLayout.getParent();
                    parent.setVisibility(GONE);
                }
            }
        });
        passwordConfirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                View parent = (View) confirmErrorLayout.getParent();
                parent.setVisibility(GONE);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        // Any visibility change, hiding included, returns the panel to step 1; the inputs keep
        // their text.
        super.setVisibility(visibility);

        //每次设置可见性，回到第一步
        currentStep = 1;
        updateStepView();
    }

    /**
     * The indicator math uses measured widths, which are 0 before the first layout. Running it when
     * the layout changes applies the real sizes once they are known, without a relayout each pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The requestLayout calls in updateStepView cause another layout pass. That pass keeps the
        // same bounds, so changed is false and the update does not repeat.
        if (changed) {
            updateStepView();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        //后退
        if (vId == getResId("shunbdy_sdk_user_findpsw_iview_back")) {
            // goBackStep returns true only on step 1; only then is the host asked to leave the
            // panel.
            boolean backPrevStep = goBackStep();
            if (backPrevStep) {
                if (callBack != null) {
                    callBack.onBackClick();
                }
            }
        }

        //下一步
        else if (vId == getResId("shunbdy_sdk_user_findpsw_step1_btn_next")) {

            // Errors are collected as strings so that both fields are checked and both messages
            // shown on one press before returning.
            String usernameError = "";
            String emailError = "";

            //帐号检测
            String username = usernameInput.getText().toString();
            // A whitespace-only account is rejected, but the request sends the untrimmed text.
            if (username.trim().length() == 0) {
                usernameError = getStringByName("shunbdy_sdk_msg_login_username_null");
                View parent = (View) usernameErrorLayout.getParent();
                parent.setVisibility(VISIBLE);
                usernameErrorText.setText(usernameError);
            }

            //邮箱
            if (emailInput.getText() != null) {
                String inputEmail = emailInput.getText().toString();
                // Only text containing "@" is passed to isValidEmailOrPhone. Text without it, such
                // as "13800000000" or an empty field, goes to the request unchecked here.
                if (inputEmail.contains("@")) {
                    if (!InputUtils.isValidEmailOrPhone(inputEmail)) {
                        emailError = getStringByName("shunbdy_sdk_tips_findpsw_input_right_email_or_phone");
                        View parent = (View) emailErrorLayout.getParent();
                        parent.setVisibility(VISIBLE);
                        emailErrorText.setText(emailError);
                    }
                }
            }

            //检测错误
            if (usernameError.length() > 0 || emailError.length() > 0) {
                return;
            }

            //隐藏错误
            View parent = (View) usernameErrorLayout.getParent();
            // Both rows are hidden before the request; the panel moves to step 2 only when
            // onStep1Result sees success.
            parent.setVisibility(GONE);

            parent = (View) emailErrorLayout.getParent();
            parent.setVisibility(GONE);

            //请求
            presenter.requestVerifyCode(usernameInput.getText().toString(), emailInput.getText().toString());
        }

        //核对验证码
        else if (vId == getResId("shunbdy_sdk_user_findpsw_step2_btn_verify")) {

            // The code is trimmed; an empty code shows the error and sends nothing.
            String code = verifyCodeInput.getText().toString().trim();
            if (code.isEmpty()) {
                View parent = (View) verifyErrorLayout.getParent();
                parent.setVisibility(VISIBLE);
                verifyErrorText.setText(getStringByName("shunbdy_sdk_tips_findpsw_input_verify_code"));
                return;
            }

            //隐藏错误
            View parent = (View) verifyErrorLayout.getParent();
            parent.setVisibility(GONE);

            // Note the argument order: account, code, email, unlike requestVerifyCode's account,
            // email.
            presenter.verifyCode(usernameInput.getText().toString(), code, emailInput.getText().toString());
        }

        //切换密码可见
        else if (vId == getResId("shunbdy_sdk_user_findpsw_step3_iview_eye")) {
            // The view's tag holds the visibility state, with "1" meaning plain text. The layout
            // must give the view an initial tag, or getTag() is null here. setTag stores Integer 0
            // or 1, whose toString gives back "0" or "1".
            if ("1".equals(v.getTag().toString())) {
                v.setTag(0);
                passwordEyeIcon.setImageResource(getResId("shunbdy_sdk_login_eye_close"));
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                v.setTag(1);
                passwordEyeIcon.setImageResource(getResId("shunbdy_sdk_login_eye_open"));
                // HideReturnsTransformationMethod shows the password as plain text.
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        } else if (vId == getResId("shunbdy_sdk_user_findpsw_step3_iview_eye_re")) {
            // Same toggle for the confirmation field, with its own tag.
            if ("1".equals(v.getTag().toString())) {
                v.setTag(0);
                confirmEyeIcon.setImageResource(getResId("shunbdy_sdk_login_eye_close"));
                passwordConfirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                v.setTag(1);
                confirmEyeIcon.setImageResource(getResId("shunbdy_sdk_login_eye_open"));
                passwordConfirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }

        //重置密码
        else if (vId == getResId("shunbdy_sdk_user_findpsw_step3_btn_complete")) {

            // Same collect-then-return pattern as step 1, so both password rows can show errors at
            // once.
            String passwordError = "";
            String confirmError = "";

            //新密码检测
            String newPassword = passwordInput.getText().toString().trim();
            // The password is trimmed first. Empty gets the empty-password message; otherwise
            // fewer than 6 characters fails, so "abc12" (5) is rejected and "abc123" accepted.
            if (newPassword.length() == 0) {
                passwordError = getStringByName("shunbdy_sdk_msg_empty_password");
                View parent = (View) passwordErrorLayout.getParent();
                parent.setVisibility(VISIBLE);
                passwordErrorText.setText(passwordError);
            }

            //密码规则检测
            else if (newPassword.length() < 6) {
                passwordError = getStringByName("shunbdy_sdk_hint_reg_phone_password");
                View parent = (View) passwordErrorLayout.getParent();
                parent.setVisibility(VISIBLE);
                passwordErrorText.setText(passwordError);
            }

            //二次密码验证
            String confirmPassword = passwordConfirmInput.getText().toString().trim();
            // Checked even when the password itself failed. Both sides are trimmed, so "abc123 "
            // matches "abc123", and two empty fields match here but were already caught above.
            if (!newPassword.equals(confirmPassword)) {
                confirmError = getStringByName("shunbdy_sdk_msg_reg_phone_password_not_the_same");
                View parent = (View) confirmErrorLayout.getParent();
                parent.setVisibility(VISIBLE);
                confirmErrorText.setText(confirmError);
            }

            //检测错误
            if (passwordError.length() > 0 || confirmError.length() > 0) {
                return;
            }

            //隐藏错误
            View parent = (View) passwordErrorLayout.getParent();
            parent.setVisibility(GONE);
            // Both rows are hidden before the reset request; the request uses the trimmed code and
            // the trimmed new password.
            parent = (View) confirmErrorLayout.getParent();
            parent.setVisibility(GONE);

            //请求
            presenter.resetPassword(usernameInput.getText().toString(), verifyCodeInput.getText().toString().trim(), newPassword, emailInput.getText().toString());
        }
    }

    @Override
    public void onStep1Result(PayOrderResponse response) {

        // On failure the server message is toasted and the step stays as it is.
        if (!response.isSuccess()) {
            showToast(response.getMessage());
            return;
        }

        //进入第二步
        currentStep = 2;
        // The panel shows step 2 only after the code request succeeds.
        updateStepView();
    }

    @Override
    public void onStep2Result(PayOrderResponse response) {
        if (!response.isSuccess()) {
            showToast(response.getMessage());
            return;
        }

        //进入第3步
        currentStep = 3;
        // Moves to the new-password step only after the code is accepted.
        updateStepView();
    }

    @Override
    public void onStep3Result(PayOrderResponse response) {
        if (!response.isSuccess()) {
            showToast(response.getMessage());
            return;
        }

        //修改成功 回调
        if (callBack != null) {
            // On success only the callback is told, with the trimmed account and password; the
            // panel does not change step itself.
            callBack.onResetPassword(usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim());
        }
    }

    @Override
    protected void updateLayoutWidth() {
        // The base class sets the child's width first. In portrait the height becomes 0.9 of that
        // width (1080 gives 972); otherwise the height wraps its content.
        super.updateLayoutWidth();

        Configuration cfg = context.getResources().getConfiguration();

        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT || cfg.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || cfg.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || cfg.orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            getChildAt(0).getLayoutParams().height
                    = (int) (getChildAt(0).getLayoutParams().width * 0.9F);
            getChildAt(0).requestLayout();
        } else {
            getChildAt(0).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            getChildAt(0).requestLayout();
        }
    }

    /**
     * 后退步骤，
     * 若返回false，则表示仍有上一步骤，则不回退界面层级
     *
     * @return
     */
    public boolean goBackStep() {
        // Steps 3 and 2 move back one panel and return false, keeping the panel open. Any
        // currentStep of 1 or less returns true, telling the caller to leave.
        if (currentStep >= 3) {
            layoutStep1.setVisibility(GONE);
            layoutStep2.setVisibility(VISIBLE);
            layoutStep3.setVisibility(GONE);
            currentStep = 2;
            return false;
        } else if (currentStep == 2) {
            layoutStep1.setVisibility(VISIBLE);
            layoutStep2.setVisibility(GONE);
            layoutStep3.setVisibility(GONE);
            currentStep = 1;
            return false;
        } else {
            return true;
        }
    }

    private void updateStepView() {
        // Any value outside 2..3 is drawn as step 1.
        if (currentStep <= 1 || currentStep >= 4) {
            layoutStep1.setVisibility(VISIBLE);
            layoutStep2.setVisibility(GONE);
            layoutStep3.setVisibility(GONE);

            stepText1.setTextColor(activeColor);
            stepText2.setTextColor(inactiveColor);
            stepText3.setTextColor(inactiveColor);

            // The widths read here are 0 before the first layout, which is why onLayout reruns
            // this method. For step 1 the indicator is half of label 1's width, and the dot is
            // centered on it. With a 120 px label and a 20 px dot: width 60, margin 60 - 10 = 50,
            // clamped at 0.
            stepIndicator.getLayoutParams().width = stepText1.getWidth() / 2;
            stepIndicator.requestLayout();

            int leftMargin = stepText1.getWidth() / 2 - stepDot.getWidth() / 2;
            if (leftMargin < 0) {
                leftMargin = 0;
            }
            ((RelativeLayout.LayoutParams) stepDot.getLayoutParams()).leftMargin = leftMargin;
            stepDot.requestLayout();
        } else if (currentStep == 2) {
            layoutStep1.setVisibility(GONE);
            layoutStep2.setVisibility(VISIBLE);
            layoutStep3.setVisibility(GONE);

            stepText1.setTextColor(inactiveColor);
            stepText2.setTextColor(activeColor);
            stepText3.setTextColor(inactiveColor);

            // The parent must be a RelativeLayout for this cast. The indicator spans half the
            // parent and the dot is centered at its midpoint; with a 600 px parent and a 20 px
            // dot: width 300, margin 290.
            stepIndicator.getLayoutParams().width =
                    ((RelativeLayout) stepIndicator.getParent()).getWidth() / 2;
            stepIndicator.requestLayout();

            int leftMargin = ((RelativeLayout) stepIndicator.getParent()).getWidth() / 2
                    - stepDot.getWidth() / 2;
            ((RelativeLayout.LayoutParams) stepDot.getLayoutParams()).leftMargin = leftMargin;
            stepDot.requestLayout();
        } else if (currentStep == 3) {
            layoutStep1.setVisibility(GONE);
            layoutStep2.setVisibility(GONE);
            layoutStep3.setVisibility(VISIBLE);

            stepText1.setTextColor(inactiveColor);
            stepText2.setTextColor(inactiveColor);
            stepText3.setTextColor(activeColor);

            // The indicator spans the whole parent and the dot is centered on its right end; with
            // a 600 px parent and a 20 px dot: margin 590.
            stepIndicator.getLayoutParams().width =
                    ((RelativeLayout) stepIndicator.getParent()).getWidth();
            stepIndicator.requestLayout();

            int leftMargin = ((RelativeLayout) stepIndicator.getParent()).getWidth() - stepDot.getWidth() / 2;
            ((RelativeLayout.LayoutParams) stepDot.getLayoutParams()).leftMargin = leftMargin;
            stepDot.requestLayout();
        }
    }


    /**
     * May be left null; onClick and onStep3Result check it before calling.
     */
    public void setCallBack(FindPswCallback callBack) {
        this.callBack = callBack;
    }

    public void setPortrait(Boolean isPortrait) {

    }
}
