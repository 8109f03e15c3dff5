/*
 * Builds its layout in code: an id field above a login button. A click with a non-blank id closes
 * the dialog and gives the listener a token made from the trimmed id with a prefix. For example,
 * the input "  abc " yields "naver-abc".
 */
package com.talvavia.dysdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Naver 登录窗口 (stand-in for the Naver sign-in page): the player enters a Naver id and the
 * button hands back the token "naver-" + id; the SDK's server checks that token.
 */
public class NaverLoginDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional; without it a valid click still closes the dialog, but the token goes nowhere.
     */
    private OnTokenListener tokenListener;
    private EditText idEdit;

    public NaverLoginDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        idEdit = new EditText(getContext());
        idEdit.setHint("Naver ID");
        root.addView(idEdit);
        Button loginButton = new Button(getContext());
        loginButton.setText("Naver 登录");
        loginButton.setOnClickListener(this);
        root.addView(loginButton);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so an id made only of spaces counts as empty.
        String id = idEdit.getText().toString().trim();
        // 未输入账号时不回调
        if (id.isEmpty()) {
            return;
        }
        // The dialog closes before the listener runs.
        dismiss();
        if (tokenListener != null) {
            tokenListener.onTokenReceived("naver-" + id);
        }
    }

    /**
     * The listener is read at click time, so it may be set before or after the dialog is shown.
     */
    public void setTokenListener(OnTokenListener listener) {
        tokenListener = listener;
    }

    public interface OnTokenListener {
        void onTokenReceived(String token);
    }
}
