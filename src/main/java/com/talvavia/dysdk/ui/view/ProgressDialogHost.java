/*
 * Owner of the waiting dialog; UserPresenterImpl shows it before the register request and
 * dismisses it in the callback.
 */
package com.talvavia.dysdk.ui.view;

import com.talvavia.dysdk.common.ui.dialog.LoadingDialog;

/**
 * 显示请求中的等待框.
 */
public interface ProgressDialogHost {
    LoadingDialog getSProgressDialog();

    void showProgress(String message);

    void dismissProgress();
}
