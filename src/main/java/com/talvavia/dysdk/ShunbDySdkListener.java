/*
 * Groups one single-method callback interface per SDK operation (init, login, logout, exit and
 * pay), each receiving that operation's result object.
 */
package com.talvavia.dysdk;

import com.talvavia.dysdk.entity.ExitResult;
import com.talvavia.dysdk.entity.InitResult;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.entity.LogoutResult;
import com.talvavia.dysdk.entity.PayResult;

/**
 * SDK 回调接口
 */
public interface ShunbDySdkListener
{
    //初始化结果
    interface InitListener
    {
        /**
         * Passed to initSdk and receives its InitResult.
         */
        void onInitCallBack(InitResult result);
    }

    //登录结果
    interface LoginListener
    {
        void onLoginCallBack(LoginResult result);
    }

    //注销结果
    interface LogoutListener
    {
        void onLogoutCallBack(LogoutResult result);
    }

    //退出结果
    interface ExitListener
    {
        void onExitCallBack(ExitResult result);
    }

    //支付结果
    interface PayListener
    {
        void onPayCallBack(PayResult result);
    }
}
