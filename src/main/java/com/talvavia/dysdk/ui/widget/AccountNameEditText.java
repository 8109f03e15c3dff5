/*
 * Keeps the field's text filtered: after every edit, the whole text is replaced by
 * InputUtils.filterAccountName's result and the cursor is moved to the end. On construction it
 * also centers the text vertically and takes focus.
 */
package com.talvavia.dysdk.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.talvavia.dysdk.util.InputUtils;

/**
 * 账号输入自定义EditText
 */
public class AccountNameEditText extends EditText {

    /**
     * 默认构造函数
     *
     * @param context     上下文
     */
    public AccountNameEditText(Context context) {
        // Each constructor leads to the three-argument one, so init runs exactly once per
        // instance.
        this(context, null);
    }

    public AccountNameEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountNameEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * 初始化
     *
     * @param context   上下文
     */
    private void init(Context context) {

        //竖直居中
        setGravity(Gravity.CENTER_VERTICAL);

        setFocusable(true);
        setFocusableInTouchMode(true);
        // Asks for focus while the view is being built, so the field is the first to receive
        // input.
        requestFocus();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // setText below fires afterTextChanged again, so the watcher detaches first and
                // reattaches after; without this the filter would call itself without end.
                removeTextChangedListener(this);

                String str = InputUtils.filterAccountName(s.toString());
                setText(str);
                // Puts the cursor after the last character of the filtered text, so typing keeps
                // appending even when the filter removed characters.
                setSelection(length());

                addTextChangedListener(this);
            }
        });
    }
}
