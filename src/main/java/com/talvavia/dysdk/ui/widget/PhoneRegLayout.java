/*
 * Registration form with username, password, password confirmation, a terms-agreement checkbox, a
 * password-visibility toggle and two web dialogs for the legal pages. The widgets are injected
 * from named resources. onInitView wires the listeners, hides every per-field error row, and
 * builds the presenter with this view as its RegisterView. A register click checks the input
 * locally, shows an error under each bad field, and only when all checks pass calls the presenter.
 * The presenter answers through onRegisterSuccess or onRegisterResult; each builds a LoginRecord
 * marked for remembered password and auto-login and passes it to PhoneRegCallBack.onRegister.
 * canClose and dismissDialogs let the host deal with open legal dialogs before it closes the form.
 */
package com.talvavia.dysdk.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvavia.dysdk.business.net.response.CredentialsResponse;
import com.talvavia.dysdk.business.net.response.RegisterResponse;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.data.database.Platform;
import com.talvavia.dysdk.data.model.LoginRecord;
import com.talvavia.dysdk.presenter.UserPresenter;
import com.talvavia.dysdk.presenter.UserPresenterImpl;
import com.talvavia.dysdk.ui.contract.RegisterView;
import com.talvavia.dysdk.ui.dialog.WebDialog;

import java.util.Locale;

@LayoutRes(value = "shunbdysdk_layout_user_reg")
public class PhoneRegLayout extends BaseRelativeLayout implements View.OnClickListener, RegisterView {
	@ViewInject(value = "shunbdy_sdk_user_reg_phone_edit_username", type = ResInjectType.VIEW)
	private EditText usernameEdit;
	@ViewInject(value = "shunbdy_sdk_user_reg_phone_edit_password", type = ResInjectType.VIEW)
	private EditText passwordEdit;
	@ViewInject(value = "shunbdy_sdk_user_reg_phone_edit_password_re", type = ResInjectType.VIEW)
	private EditText passwordReEdit;
	@ViewInject(value = "shunbdy_sdk_user_reg_cbox_agree", type = ResInjectType.VIEW)
	private CheckBox agreeCheckBox;
	@ViewInject(value = "shunbdy_sdk_user_reg_phone_view_eye", type = ResInjectType.VIEW)
	private ImageView eyeIcon;
	/** username error layout **/
	@ViewInject(value = "shunbdy_sdk_user_reg_phone_error_input_username", type = ResInjectType.VIEW)
	private LinearLayout usernameErrorLayout;
	/** password error layout **/
	@ViewInject(value = "shunbdy_sdk_user_reg_phone_error_input_password", type = ResInjectType.VIEW)
	private LinearLayout passwordErrorLayout;
	/** password re error layout **/
	@ViewInject(value = "shunbdy_sdk_user_reg_phone_error_input_password_re", type = ResInjectType.VIEW)
	private LinearLayout passwordReErrorLayout;
	/** error TextViews **/
	private TextView usernameErrorText;
	/**
	 * These error texts are taken in onInitView from child index 1 of the matching error layout,
	 * so each layout must keep its text as its second child.
	 */
	private TextView passwordErrorText;
	private TextView passwordReErrorText;
	/**
	 * Host listener; back and register outcomes go here.
	 */
	private PhoneRegCallBack callBack;

	/**
	 * Built with only the RegisterView slot filled, so registration replies arrive through
	 * onRegisterResult or onRegisterSuccess.
	 */
	private UserPresenter registerHandler;
	/**
	 * Both legal dialogs are created once in onInitView; the methods that show or dismiss them
	 * need onInitView to have run.
	 */
	private WebDialog termsDialog;
	private WebDialog privacyDialog;

	public PhoneRegLayout(Context context) {
		super(context);
	}

	public PhoneRegLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public PhoneRegLayout(Context context, AttributeSet attributeSet, int defaultStyle) {
		super(context, attributeSet, defaultStyle);
	}

	@Override
	protected void onInitView(Context context) {
		// getLanguage gives just the language code, for example "en", which is appended as the
		// lang query value of both page addresses.
		String locale = Locale.getDefault().getLanguage();
		termsDialog = new WebDialog(context, this, "https://api.acmeplay.example/webview/legalv2/terms?lang=" + locale);
		privacyDialog = new WebDialog(context, this, "https://api.acmeplay.example/webview/legalv2/privacy?lang=" + locale);

		findViewByName("shunbdy_sdk_user_reg_phone_iview_back").setOnClickListener(this);
		findViewByName("shunbdy_sdk_user_reg_phone_view_eye").setOnClickListener(this);
		findViewByName("shunbdy_sdk_user_reg_phone_btn_reg").setOnClickListener(this);
		// 服务条款
		findViewByName("shunbdy_sdk_user_reg_tview_term").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				termsDialog.show();
			}
		});
		// 隐私政策
		findViewByName("shunbdy_sdk_user_reg_tview_secret_policy").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				privacyDialog.show();
			}
		});

		((View) usernameErrorLayout.getParent()).setVisibility(View.GONE);
		// The parent row is hidden while the error layout inside it stays visible, so toggling the
		// parent alone shows or hides each error.
		usernameErrorLayout.setVisibility(View.VISIBLE);
		((View) passwordErrorLayout.getParent()).setVisibility(View.GONE);
		passwordErrorLayout.setVisibility(View.VISIBLE);
		((View) passwordReErrorLayout.getParent()).setVisibility(View.GONE);
		passwordReErrorLayout.setVisibility(View.VISIBLE);

		// The cast assumes the second child of each error layout is a TextView.
		usernameErrorText = (TextView) usernameErrorLayout.getChildAt(1);
		passwordErrorText = (TextView) passwordErrorLayout.getChildAt(1);
		passwordReErrorText = (TextView) passwordReErrorLayout.getChildAt(1);

		// A click, gaining focus and any text edit each hide this field's error, so an error
		// disappears as soon as the user goes back to the field.
		usernameEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((View) usernameErrorLayout.getParent()).setVisibility(View.GONE);
			}
		});
		usernameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((View) usernameErrorLayout.getParent()).setVisibility(View.GONE);
				}
			}
		});
		usernameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				((View) usernameErrorLayout.getParent()).setVisibility(View.GONE);
			}
		});

		// Same three error-clearing hooks for the password field.
		passwordEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((View) passwordErrorLayout.getParent()).setVisibility(View.GONE);
			}
		});
		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((View) passwordErrorLayout.getParent()).setVisibility(View.GONE);
				}
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				((View) passwordErrorLayout.getParent()).setVisibility(View.GONE);
			}
		});

		// Same three error-clearing hooks for the confirmation field.
		passwordReEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((View) passwordReErrorLayout.getParent()).setVisibility(View.GONE);
			}
		});
		passwordReEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((View) passwordReErrorLayout.getParent()).setVisibility(View.GONE);
				}
			}
		});
		passwordReEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				((View) passwordReErrorLayout.getParent()).setVisibility(View.GONE);
			}
		});
		// Both password fields start masked; the eye toggle in onClick switches them together.
		passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordReEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		registerHandler = new UserPresenterImpl(context, null, null, this);
	}

	@Override
	public void onRegisterResult(CredentialsResponse result) {
		try {
			// Username and password here come from the server response, unlike onRegisterSuccess,
			// which reads what the user typed. Any exception while building the record becomes a
			// toast instead of a callback.
			LoginRecord loginRecord = new LoginRecord().setAccountId(result.getAccount()).setUsername(result.getUsername()).
					setPassword(result.getPassword()).setRememberPassword(true).setAutoLogin(true).setPlatform(Platform.TALVAVIA).setLoginTime(System.currentTimeMillis());
			if (callBack != null) {
				callBack.onRegister(loginRecord);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getStringByName("shunbdy_sdk_msg_json_exception"));
		}
	}

	@Override
	public void onRegisterSuccess(RegisterResponse response) {
		// The response supplies only the account id. Username and password are read back from the
		// fields and trimmed, just as they were submitted.
		LoginRecord loginRecord = new LoginRecord().setAccountId(response.getAccount())
				.setUsername(usernameEdit.getText().toString().trim())
				.setPassword(passwordEdit.getText().toString().trim()).setRememberPassword(true)
				.setAutoLogin(true)
				.setPlatform(Platform.TALVAVIA).setLoginTime(System.currentTimeMillis());
		callBack.onRegister(loginRecord);

	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void updateLayoutWidth() {
		super.updateLayoutWidth();
		Configuration cf = context.getResources().getConfiguration();
		// In portrait the first child's height follows its width; in any other orientation it
		// wraps its content.
		if (Configuration.ORIENTATION_PORTRAIT == cf.orientation || ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == cf.orientation || ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == cf.orientation || ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT == cf.orientation) {
			// For example, a width of 600 gives a height of (int)(600 * 0.9) = 540.
			getChildAt(0).getLayoutParams().height = (int) (getChildAt(0).getLayoutParams().width * 0.9f);
			getChildAt(0).requestLayout();
		} else {
			getChildAt(0).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			getChildAt(0).requestLayout();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == getResId("shunbdy_sdk_user_reg_phone_iview_back")) {
			if (callBack != null) {
				callBack.onBackClicked(v);
			}
		} else if (id == getResId("shunbdy_sdk_user_reg_phone_view_eye")) {
			// A tag of "1" means the passwords are currently shown. The branch masks them and
			// stores 0; the else branch reveals them and stores 1.
			if ("1".equals(v.getTag().toString())) {
				v.setTag(0);
				eyeIcon.setImageResource(getResId("shunbdy_sdk_login_eye_close"));
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordReEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				v.setTag(1);
				eyeIcon.setImageResource(getResId("shunbdy_sdk_login_eye_open"));
				// HideReturnsTransformationMethod shows the text as typed.
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordReEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			// Moves the cursor to the end of the first password field after its transformation
			// changes; the empty case gives position 0.
			passwordEdit.setSelection(passwordEdit.getText() == null ? 0 : passwordEdit.getText().length());
		} else if (id == getResId("shunbdy_sdk_user_reg_phone_btn_reg")) {
			// The agreement check runs first, and no field errors are shown while it is unchecked.
			if (!agreeCheckBox.isChecked()) {
				showToastByName("shunbdy_sdk_tips_secret_policy_or_term_not_choice");
				return;
			}
			// len is the empty length and min the shortest allowed password, 6 characters.
			int len = 0;
			int min = 6;
			final String username = usernameEdit.getText().toString().trim();
			final String pwd = passwordEdit.getText().toString().trim();

			String usernameError = "";
			String passwordError = "";
			String passwordReError = "";
			// All three checks run before any return, so every failing field shows its error at
			// once. For example, an empty username, a password "abc" and a non-matching
			// confirmation show three errors.
			if (username.trim().length() == len) {
				usernameError = getStringByName("shunbdy_sdk_msg_login_username_null");
				((View) usernameErrorLayout.getParent()).setVisibility(View.VISIBLE);
				usernameErrorText.setText(usernameError);
			}
			if (pwd.length() == len) {
				passwordError = getStringByName("shunbdy_sdk_msg_empty_password");
				((View) passwordErrorLayout.getParent()).setVisibility(View.VISIBLE);
				passwordErrorText.setText(passwordError);
			} else if (pwd.length() < min) {
				passwordError = getStringByName("shunbdy_sdk_hint_reg_phone_password");
				((View) passwordErrorLayout.getParent()).setVisibility(View.VISIBLE);
				passwordErrorText.setText(passwordError);
			}
			// Both values are trimmed before comparing, so differences only in outer spaces still
			// count as a match.
			if (!pwd.equals(passwordReEdit.getText().toString().trim())) {
				passwordReError = getStringByName("shunbdy_sdk_msg_reg_phone_password_not_the_same");
				((View) passwordReErrorLayout.getParent()).setVisibility(View.VISIBLE);
				passwordReErrorText.setText(passwordReError);
			}
			// Any non-empty message blocks submission.
			if (usernameError.length() > 0 || passwordError.length() > 0 || passwordReError.length() > 0) {
				return;
			}
			submitRegistration();
		}
	}

	private void submitRegistration() {
		((View) usernameErrorLayout.getParent()).setVisibility(View.GONE);
		((View) passwordErrorLayout.getParent()).setVisibility(View.GONE);
		((View) passwordReErrorLayout.getParent()).setVisibility(View.GONE);
		// The same trimmed values checked in onClick are sent, with an empty string as the third
		// argument.
		registerHandler.register(usernameEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(), "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean canClose() {
		// Returns false while either legal dialog is showing; the null checks let it be called
		// before onInitView.
		return !((termsDialog != null && termsDialog.isShowing()) || (privacyDialog != null && privacyDialog.isShowing()));
	}

	public boolean isTermsShowing() {
		return termsDialog.isShowing();
	}

	public boolean isPrivacyShowing() {
		return privacyDialog.isShowing();
	}

	public void dismissDialogs() {
		termsDialog.dismiss();
		privacyDialog.dismiss();
	}

	public void setCallBack(PhoneRegCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Adds back navigation and the finished registration record to LayoutListener.
	 */
	public interface PhoneRegCallBack extends LayoutListener {
		public void onBackClicked(View view);

		public void onRegister(LoginRecord loginRecord);
	}

	public void setPortrait(Boolean isPortrait) {// no-op
	}
}
