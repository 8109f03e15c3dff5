/*
 * Forwards Facebook analytics events, login, logout, sharing and deferred app links to a wrapper
 * class that is looked up by name. Each method passes the wrapper method's name and its parameter
 * types to ReflectivePlugin's invoke. Currencies are turned into code strings before they are
 * passed on. Login and sharing share one opaque callback manager: get it from getCallbackManager,
 * use it to register the login callback or build a share dialog, and pass the same object to
 * onActivityResult.
 */
package com.talvavia.dysdk.plugins.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.plugins.ReflectivePlugin;

/**
 * Drives com.talvavia.dysdk.facebook.FacebookSdk2 by name, so the Facebook SDK may be absent; then
 * every call does nothing and the getters return null.
 */
public class FacebookPlugin extends ReflectivePlugin {

    public FacebookPlugin(Context context) {
        super(context);
    }

    /**
     * The wrapper's no-arg constructor leaves its event logger null, so the Context one is used.
     */
    @Override
    protected void initInstance(Object... params) {
        // The Class array selects the wrapper constructor by its parameter types, so params must
        // hold exactly one Context.
        newInstance(new Class[]{Context.class}, params);
    }

    @Override
    protected String getClassName() {
        // This string is the only link to the wrapper, so it must match the wrapper's fully
        // qualified name.
        return "com.talvavia.dysdk.facebook.FacebookSdk2";
    }

    public void init(Application application) {
        invoke("activateApp", new Class[]{Application.class}, application);
    }

    public void onInitStart() {
        // The wrapper method is found by this exact spelling; the string argument is the event
        // name it receives.
        invoke("begainInit", new Class[]{String.class}, "sdk_init_start");
    }

    public void onInitSuccess() {
        invoke("initSuccess", new Class[]{String.class}, "sdk_init_success");
    }

    public void uploadCompletedTutorial(String tutorialName, String method, boolean success) {
        // The primitive is listed as boolean.class rather than Boolean.class, so the lookup
        // matches a method declared with a primitive boolean.
        invoke("uploadCompletedTutorial", new Class[]{String.class, String.class, boolean.class}, tutorialName, method, success);
    }

    public void uploadAchievedLevel(String level) {
        invoke("uploadAchievedLevel", new Class[]{String.class}, level);
    }

    public void uploadSpentCredits(String contentType, String contentId, String chargeTime, double spentCredits) {
        invoke("uploadSpentCredits", new Class[]{String.class, String.class, String.class, double.class},
                contentType, contentId, chargeTime, spentCredits);
    }

    public void uploadUnlockedAchievement(String description) {
        invoke("uploadUnlockedAchievement", new Class[]{String.class}, description);
    }

    public void uploadViewedContent(String type, String content, String id, PayParams.Currency currency, double amount) {
        // The currency is passed as its code string from code(), so the wrapper takes a String in
        // that position.
        invoke("uploadViewedContent", new Class[]{String.class, String.class, String.class, String.class, double.class},
                type, content, id, code(currency), amount);
    }

    public void uploadPassNum(int passNum) {
        invoke("uploadPassNum", new Class[]{int.class}, passNum);
    }

    public void uploadRevenue(PayParams.Currency currency, double fee) {
        // This is named uploadRevenue here but reaches the wrapper's uploadOrder, with the
        // currency code first and the fee second.
        invoke("uploadOrder", new Class[]{String.class, double.class}, code(currency), fee);
    }

    public void uploadPurchaseRevenue(double amount, PayParams.Currency currency) {
        // This reaches the wrapper's uploadPurchase with the amount first, the reverse of the
        // order in uploadRevenue.
        invoke("uploadPurchase", new Class[]{double.class, String.class}, amount, code(currency));
    }

    // Lifecycle hooks: the Facebook SDK needs none of them.
    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void restart() {
    }

    /**
     * Called when the user logs out: ends the Facebook login.
     */
    public void flush() {
        invoke("logOut", new Class[]{});
    }

    public void fetchDeferredAppLink(Activity activity, CallBack callBack) {
        // The callback is declared as Object.class so the lookup matches the wrapper's untyped
        // parameter.
        invoke("fetchDeferredAppLinkData", new Class[]{Activity.class, Object.class}, activity, callBack);
    }

    public Object getCallbackManager() {
        // Keep the returned object and pass the same one to registerCallback, createShareDialog
        // and onActivityResult.
        return invoke("getCallbackManager", new Class[]{});
    }

    public void onActivityResult(Object callbackManager, int requestCode, int resultCode, Intent data) {
        invoke("onActivityResult", new Class[]{Object.class, int.class, int.class, Intent.class},
                callbackManager, requestCode, resultCode, data);
    }

    public Object createShareDialog(Activity activity, Object callbackManager, CallBack.ShareCallBack callBack) {
        // The returned dialog object is what showShareDialog expects; the share outcome goes to
        // callBack.
        return invoke("getShareDialog", new Class[]{Activity.class, Object.class, Object.class}, activity, callbackManager, callBack);
    }

    /**
     * Shares url through a dialog from createShareDialog; message is shown when sharing is not possible.
     */
    public void showShareDialog(Context context, Object shareDialog, String url, String message) {
        invoke("shareLink", new Class[]{Context.class, Object.class, String.class, String.class}, context, shareDialog, url, message);
    }

    public void registerCallback(Object callbackManager, CallBack.LoginCallBack callBack) {
        // This must run before login so the callback is in place when the login result arrives.
        invoke("registerLoginCallback", new Class[]{Object.class, Object.class}, callbackManager, callBack);
    }

    /**
     * Starts the Facebook login; the result goes to the callback given to registerCallback.
     */
    public void login(Activity activity) {
        invoke("toFBLogin", new Class[]{Activity.class}, activity);
    }

    private static String code(PayParams.Currency currency) {
        // A null currency stays null; otherwise getValue() supplies the string that is sent.
        return currency == null ? null : currency.getValue();
    }
}
