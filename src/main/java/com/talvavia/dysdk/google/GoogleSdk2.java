/*
 * Wraps Firebase Analytics event logging, advertising ID lookup and Google Sign-In for a host app.
 * The public constructor gets the analytics instance from the given context, and every event
 * method returns quietly while that instance is null. Most event methods pack their arguments into
 * a Bundle under a fixed event name, while the begain* and initSuccess methods log whatever name
 * the caller passes. getAdvertId caches the advertising ID in a field and reports it to a listener
 * by reflection, fetching it on a worker thread the first time. For sign-in, showGoogleLogin
 * starts the sign-in screen, the caller hands the Intent it gets back in onActivityResult to
 * getIdToken, and logoutGoogle signs the account out.
 */
package com.talvavia.dysdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;

public final class GoogleSdk2 {

    /**
     * Every event method checks this first, so while it is null, logging does nothing instead of
     * throwing.
     */
    private FirebaseAnalytics logger;

    private GoogleSdk2() { }
    /**
     * Fails at once on a null context rather than at the first logged event.
     */
    public GoogleSdk2(Context context) {
        if (context == null) throw new NullPointerException("context is null");

        this.logger = FirebaseAnalytics.getInstance(context);

    }

    /**
     * Logs the caller's key as the event name with no parameters; initSuccess, begainLogin and
     * begainRegister do exactly the same, so only the key tells these events apart.
     */
    public void begainInit(String key) {
        if (logger == null) return;

        logger.logEvent(key, null);
    }

    public void initSuccess(String key) {
        if (logger == null) return;

        logger.logEvent(key, null);
    }

    public void begainLogin(String key) {
        if (logger == null) return;

        logger.logEvent(key,null);
    }

    public void begainRegister(String key) {
        if (logger == null) return;

        logger.logEvent(key,null);
    }

    public void uploadLogin() {
        if (logger == null) return;

        logger.logEvent("login",null);
    }

    /**
     * Shared by the two public register methods, which differ only in the regWay value;
     * uploadOneKeyRegister, for example, logs Register with regWay=oneKey.
     */
    private void uploadRegister(String registerWay) {
        if (logger == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("regWay",registerWay);

        logger.logEvent("Register",bundle);
    }

    public void uploadNormalRegister() {
        uploadRegister("normal");
    }

    public void uploadOneKeyRegister() {
        uploadRegister("oneKey");
    }

    /**
     * The same amount is stored under both price and value, so a report that reads either key sees
     * it.
     */
    public void uploadOrder(String currency, double price) {
        if (logger == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("currency",currency);
        bundle.putDouble("price",price);
        bundle.putDouble("value",price);

        logger.logEvent("add_payment_info",bundle);
    }

    public void uploadPurchase(double price, String currency) {
        if (logger == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("currency",currency);
        bundle.putDouble("price",price);
        bundle.putDouble("value",price);

        logger.logEvent("ecommerce_purchase",bundle);
    }

    public void uploadInvite() {
        if (logger == null) return;

        logger.logEvent("invite",null);
    }

    public void uploadShare() {
        if (logger == null) return;

        logger.logEvent("share",null);
    }

    public void uploadCompletedTutorial(String content,String contentId,boolean success) {
        if (logger == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("content",content);
        bundle.putString("contentId",contentId);
        // The flag is sent as an int: true becomes 1 and false becomes 0.
        bundle.putInt("success", success?1:0);

        logger.logEvent("tutorial_complete", bundle);
    }

    public void uploadAchievedLevel(String level) {
        if (logger == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("level",level);

        logger.logEvent("level_up", bundle);
    }

    public void uploadSpentCredits(String content,String contentId,String contentType,double num) {
        if (logger == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("content",content);
        bundle.putString("contentId",contentId);
        bundle.putString("content_type",contentType);
        bundle.putDouble("num",num);

        logger.logEvent("spend_virtual_currency", bundle);
    }

    public void uploadUnlockedAchievement(String description) {
        if (logger == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("description",description);

        logger.logEvent("unlock_achievement", bundle);
    }

    public void uploadViewedContent(String content_type,String content,String contentId,String currencu,double price ) {
        if (logger == null) return;

        Bundle bundle = new Bundle();

        bundle.putString("content_type",content_type);
        bundle.putString("content",content);
        bundle.putString("contentId",contentId);
        bundle.putString("currency",currencu);
        bundle.putDouble("price",price);

        logger.logEvent("select_content", bundle);
    }

    public void uploadPassNum(int pass) {
        if (logger == null) return;


    }


    /**
     * Starts empty; getAdvertId treats null, empty or blank as not fetched yet and keeps the first
     * ID it gets for later calls.
     */
    private String advertId = "";
    /**
     * Serialises the background lookups so that two first calls made together do not both query
     * the ID.
     */
    private final Object lock = new Object();
    /**
     * The listener may be any object with a public onGetAdvertId(String) method, which is found
     * and called by reflection; if it lacks that method, a stack trace is printed and nothing else
     * happens. A cached ID is delivered on the calling thread, and a first lookup on a new thread.
     */
    public void getAdvertId(final Context context, final Object listener) {
        if (context == null) return;
        if (lock == null) return;

        if (advertId != null && !advertId.trim().isEmpty()) {
            if (listener != null) {
                try {
                    Method method = listener.getClass().getMethod("onGetAdvertId",String.class);
                    method.setAccessible(true);
                    method.invoke(listener,advertId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Re-checks under the lock: a thread that waited while another fetched the ID
                // takes the else branch and reports the cached value instead of querying again.
                synchronized (lock) {

                    if (advertId == null || advertId.trim().isEmpty()) {
                        AdvertisingIdClient.Info adInfo = null;
                        try {
                            // This call blocks, which is why it runs on a worker thread; if it
                            // throws, advertId keeps its old value and the listener is not called.
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            advertId = adInfo.getId();

                            if (listener != null) {
                                try {
                                    Method method = listener.getClass().getMethod("onGetAdvertId",String.class);
                                    method.setAccessible(true);
                                    method.invoke(listener,advertId);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else {
                        if (listener != null) {
                            try {
                                Method method = listener.getClass().getMethod("onGetAdvertId",String.class);
                                method.setAccessible(true);
                                method.invoke(listener,advertId);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * requestIdToken(webClientId) makes the signed-in account carry an ID token for that client
     * ID, which getIdToken reads later; the result reaches the activity's onActivityResult under
     * requestCode.
     */
    public void showGoogleLogin(Activity activity,int requestCode, String webClientId) {
        if (activity == null) return;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientId)
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);

        Intent intent = googleSignInClient.getSignInIntent();

        activity.startActivityForResult(intent,requestCode);
    }

    public void logoutGoogle(Activity activity) {
        if (activity == null) return;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        // The sign-out outcome is not passed on to the caller.
        googleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * Takes the Intent delivered to onActivityResult for the sign-in request and returns the
     * account's ID token; an ApiException from getResult, or any other exception, yields ""
     * instead.
     */
    public String getIdToken(Activity activity, Intent intent) {
        // Apart from this null check, the activity is not used.
        if (activity == null) return "";

        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            GoogleSignInAccount account = task.getResult(ApiException.class);

            return account.getIdToken();

        } catch (ApiException e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
