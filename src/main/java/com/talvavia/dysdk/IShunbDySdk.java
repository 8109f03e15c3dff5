/*
 * Declares what ShunbDySdk.getInstance returns: init, login and logout, exit, payment, role and
 * event uploads, sharing and lifecycle hooks. Results come back through the ShunbDySdkListener
 * callbacks, either passed with the call or set through the setters.
 */
package com.talvavia.dysdk;

import android.app.Activity;

import com.talvavia.dysdk.entity.InitParams;
import com.talvavia.dysdk.entity.InitResult;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.RoleData;

/**
 * SDK 对外接口
 */
public interface IShunbDySdk
{
    boolean isLogin();

    LoginResult getLoginResult();

    InitResult getInitResult();

    void initSdk(Activity activity, ShunbDySdkListener.InitListener listener);

    /**
     * This overload takes explicit InitParams; the other leaves those parameters to the
     * implementation.
     */
    void initSdk(Activity activity, InitParams initParams, ShunbDySdkListener.InitListener listener);

    void showLoginDialog(Activity activity, boolean login);

    void showExitDialog(Activity activity);

    void pay(Activity activity, PayParams params, ShunbDySdkListener.PayListener listener);

    void uploadRoleInfo(RoleData info);

    /**
     * Basic forwards its onPause and onResume here with itself as the activity.
     */
    void onPause(Activity activity);

    void onResume(Activity activity);

    void setLoginListener(ShunbDySdkListener.LoginListener loginListener);

    void setLogoutListener(ShunbDySdkListener.LogoutListener logoutListener);

    /**
     * This overload adds a clearOnLogout flag to the plain setter.
     */
    void setLogoutListener(ShunbDySdkListener.LogoutListener logoutListener, boolean clearOnLogout);

    void setExitListener(ShunbDySdkListener.ExitListener exitListener);

    void showShareDialog(Activity activity);

    void uploadCompletedTutorial(String tutorialName, String channelId_NA, boolean success);

    void uploadAchievedLevel(String levelOfGame);

    void uploadSpentCredits(String itemType, String itemId, String currency, double amount);

    void uploadUnlockedAchievement(String description);

    void uploadViewedContent(String channelId_NA, String itemType, String contentData, PayParams.Currency payCurrency, double value);

    void uploadPassNum(int passNum);

    void uploadRole();

    void showCafeUI(Activity activity);
}
