package com.talvavia.dysdk.model;

import android.app.Activity;

import com.talvavia.dysdk.entity.PayParams;

/**
 * Builds the pay plugins; never returns null.
 */
public class PayPluginFactory {

    /**
     * 支付页面: 先让玩家选择支付方式
     */
    public PayPlugin create(Activity activity, PayParams payParams) {
        return new PayWayPlugin(activity, payParams);
    }

    /**
     * Google 支付走 PayHelper; 其他后端在这里没有实现, 直接回报不可用
     */
    public PayPlugin create(PayModelEnum model, Activity activity, PayParams payParams) {
        if (model == PayModelEnum.GOOGLE) {
            return new GooglePayPlugin(activity, payParams);
        }
        return new BasePayPlugin(activity, payParams);
    }
}
