/*
 * Shows a non-cancelable waiting dialog while a pay order is pre-placed, then opens the payment
 * screen. When created it asks the PayPresenter to request the order for the logged-in uid and the
 * given PayParams. The presenter reports back through the PayResultView callbacks.
 * onPayOrderResponse closes the dialog and either reports a failed PayResult to ShunbDySdkImpl or
 * starts one of two pay activities, chosen by a flag in the response data. Only the public
 * constructor sets payParams; without it the dialog closes itself as soon as it is created.
 */
package com.talvavia.dysdk.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.ShunbDySdkImpl;
import com.talvavia.dysdk.presenter.PayPresenter;
import com.talvavia.dysdk.presenter.PayPresenterImpl;
import com.talvavia.dysdk.business.net.response.PayOrderResponse;
import com.talvavia.dysdk.business.http.response.ProcessInfo;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.ui.activity.Pay3Activity;
import com.talvavia.dysdk.ui.activity.PayActivity;
import com.talvavia.dysdk.ui.view.PayResultView;

import org.json.JSONObject;

/**
 * 用于处理充值预下单过程中的等待页面，唤起充值页
 */
@LayoutRes("shunbdysdk_dialog_pprocess")
public class ProcessDialog extends BaseDialog implements PayResultView {

    @ViewInject(id = "shunbdy_sdk_dialog_pprocess_tview_msg", type = ResInjectType.VIEW)
    private TextView messageView;

    private PayPresenter presenter;
    private String message = "";
    private Activity activity;
    private PayParams payParams;

    /**
     * Blocks the back key and outside taps so the wait can't be skipped, and passes this dialog to
     * the presenter as the view it reports to.
     */
    private ProcessDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        presenter = new PayPresenterImpl(activity, this);
    }

    public ProcessDialog(Activity activity, PayParams payParams){
        this(activity);
        this.payParams = payParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageView.setText(message);
        messageView.setVisibility(View.GONE);
        // With no PayParams there is nothing to order, so the dialog closes and no request is
        // sent.
        if (payParams == null){
            dismiss();
        }else{
            // The uid comes from the current login result, so a user must already be logged in
            // when this dialog is shown.
            presenter.requestPayOrder(getLoginResult().getUid(), payParams);
        }
    }

    @Override
    public void onProcessInfo(ProcessInfo info) {

    }

    @Override
    public void onPayOrderResponse(PayOrderResponse response) {
        dismiss();
        // 唤起支付页面
        if (!response.isSuccess()){
            // 支付失败
            PayResult result = new PayResult();
            // The caller's ext value travels back in the failed result, so the game can match the
            // failure to its order.
            result.setFail().setErrorMsg(response.getMessage()).setExtra(payParams.getExt());
            ShunbDySdkImpl.getInstance().handlePayResult(result);
        }else{
            try {
                JSONObject jsonObject = new JSONObject(response.getData());
                // optString gives an empty string when the key is absent, so only an exact "1"
                // picks Pay3Activity; {"forceapppay":"0"} or data with no such key opens
                // PayActivity.
                String forceAppPay = jsonObject.optString("forceapppay");
                if ("1".equals(forceAppPay)){
                    Intent intent = new Intent(getContext(), Pay3Activity.class);
                    intent.putExtra("payParams", payParams);
                    activity.startActivity(intent);
                }else{
                    Intent intent = new Intent(getContext(), PayActivity.class);
                    intent.putExtra("payParams", payParams);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                PayResult result = new PayResult();
                result.setFail().setErrorMsg(getStringByName("shunbdy_sdk_msg_json_exception")).setExtra(payParams.getExt());
                ShunbDySdkImpl.getInstance().handlePayResult(result);
            }
        }
    }

    @Override
    public void showProgress(String status) {

    }

    /**
     * Resolves the string resource, then goes through setMessageText so the stored text and the
     * view stay in step.
     */
    public ProcessDialog setMessageRes(int resId){
        message = getStringById(resId);
        return setMessageText(message);
    }

    /**
     * Can be called before the view exists: the text is stored and applied in onCreate.
     */
    public ProcessDialog setMessageText(String message){
        this.message = message;
        if (messageView != null){
            messageView.setText(message);
        }
        return this;
    }
}
