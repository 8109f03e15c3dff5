package com.talvavia.dysdk.plugins.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.plugins.ReflectivePlugin;

/**
 * Drives com.talvavia.dysdk.google.GoogleSdk2 (Firebase events, advertising id, Google sign-in) by
 * name, so Play services may be absent; then every call does nothing.
 */
public class GooglePlugin extends ReflectivePlugin {

    public GooglePlugin(Context context) {
        super(context);
    }

    /**
     * The wrapper's no-arg constructor leaves its event logger null, so the Context one is used.
     */
    @Override
    protected void initInstance(Object... params) {
        newInstance(new Class[]{Context.class}, params);
    }

    @Override
    protected String getClassName() {
        return "com.talvavia.dysdk.google.GoogleSdk2";
    }

    /**
     * callBack.onGetAdvertId may run on a background thread.
     */
    public void fetchAdvertId(Context context, CallBack callBack) {
        invoke("getAdvertId", new Class[]{Context.class, Object.class}, context, callBack);
    }

    public void onInitStart() {
        invoke("begainInit", new Class[]{String.class}, "sdk_init_start");
    }

    public void onInitSuccess() {
        invoke("initSuccess", new Class[]{String.class}, "sdk_init_success");
    }

    public void uploadCompletedTutorial(String content, String contentId, boolean success) {
        invoke("uploadCompletedTutorial", new Class[]{String.class, String.class, boolean.class}, content, contentId, success);
    }

    public void uploadAchievedLevel(String level) {
        invoke("uploadAchievedLevel", new Class[]{String.class}, level);
    }

    public void uploadSpentCredits(String content, String contentId, String contentType, double num) {
        invoke("uploadSpentCredits", new Class[]{String.class, String.class, String.class, double.class},
                content, contentId, contentType, num);
    }

    public void uploadUnlockedAchievement(String description) {
        invoke("uploadUnlockedAchievement", new Class[]{String.class}, description);
    }

    public void uploadViewedContent(String contentType, String content, String contentId, PayParams.Currency currency, double price) {
        invoke("uploadViewedContent", new Class[]{String.class, String.class, String.class, String.class, double.class},
                contentType, content, contentId, code(currency), price);
    }

    public void uploadPassNum(int pass) {
        invoke("uploadPassNum", new Class[]{int.class}, pass);
    }

    public void uploadRevenue(PayParams.Currency currency, double price) {
        invoke("uploadOrder", new Class[]{String.class, double.class}, code(currency), price);
    }

    public void uploadPurchaseRevenue(double price, PayParams.Currency currency) {
        invoke("uploadPurchase", new Class[]{double.class, String.class}, price, code(currency));
    }

    // Lifecycle hooks: Firebase needs none of them.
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

    public void signOut(Activity activity) {
        invoke("logoutGoogle", new Class[]{Activity.class}, activity);
    }

    /**
     * Starts Google sign-in with startActivityForResult(requestCode); pass the result's data to
     * getIdToken. webClientId is the server's OAuth client id the id token is meant for.
     */
    public void showGoogleLogin(Activity activity, int requestCode, String webClientId) {
        invoke("showGoogleLogin", new Class[]{Activity.class, int.class, String.class}, activity, requestCode, webClientId);
    }

    /**
     * The id token from the sign-in result data; "" when sign-in failed or was cancelled.
     */
    public String getIdToken(Activity activity, Intent data) {
        Object token = invoke("getIdToken", new Class[]{Activity.class, Intent.class}, activity, data);
        return token == null ? "" : (String) token;
    }

    private static String code(PayParams.Currency currency) {
        return currency == null ? null : currency.getValue();
    }
}
