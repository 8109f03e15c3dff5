/*
 * Wraps the Twitter Kit login. initSdk configures the kit and creates the auth client, toLogin
 * starts authorization, and onActivityResult feeds the returned result back to that client. The
 * session from a successful login is kept in one field. The token getters read it, and a failed
 * login, logout or an expired token clears it. Results reach the caller by reflection on a target
 * object with public onSuccess(String, String) and onError(String) methods, so no interface is
 * required.
 */
package com.talvavia.dysdk.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvavia.dysdk.common.utils.LogHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.reflect.Method;

public final class TwitterSdk2 {

    private TwitterAuthClient mTwitterAuthClient;
    private TwitterSession mTwitterSession;

    public void initSdk(Context context, String twitterKey, String twitterSecret) {
        // Missing or blank credentials leave mTwitterAuthClient null, and then toLogin and
        // onActivityResult do nothing.
        if (context == null || twitterKey == null || twitterSecret == null) {
            return;
        }
        if (twitterKey.trim().isEmpty() || twitterSecret.trim().isEmpty()) {
            return;
        }
        printMsg("twitterKey= " + twitterKey);
        TwitterConfig config = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(twitterKey, twitterSecret))
                .debug(true)
                .build();
        Twitter.initialize(config);
        mTwitterAuthClient = new TwitterAuthClient();
    }

    public void toLogin(Activity activity, final Object target) {
        if (mTwitterAuthClient == null || activity == null) {
            return;
        }

        mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                mTwitterSession = result.data;
                printMsg("登录成功 " + mTwitterSession.getUserId() + " " + mTwitterSession.getUserName());
                if (target != null) {
                    try {
                        // getMethod finds only public methods. A missing or mismatched method
                        // throws, and the exception is printed, so the target simply gets no call.
                        Method method = target.getClass().getMethod("onSuccess", String.class, String.class);
                        // Lets the call go through when the target's own class is not public, such
                        // as an anonymous class.
                        method.setAccessible(true);
                        // Passes the OAuth token first and the secret second.
                        method.invoke(target, mTwitterSession.getAuthToken().token, mTwitterSession.getAuthToken().secret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(TwitterException e) {
                printMsg(e.getMessage());
                // Clears any earlier session, so after a failed login the getters return an empty
                // string.
                mTwitterSession = null;
                if (target != null) {
                    try {
                        Method method = target.getClass().getMethod("onError", String.class);
                        method.setAccessible(true);
                        method.invoke(target, e.getMessage());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTwitterAuthClient == null) {
            return;
        }
        // Only results with request code 140 are forwarded to the auth client; all others are
        // ignored here.
        if (requestCode == 140) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout() {
        // Only drops the session held in this object.
        mTwitterSession = null;
    }

    public String getCurrentAccessToken() {
        // An expired token is treated like no session and cleared, so later calls also return an
        // empty string until the next successful login.
        if (mTwitterSession == null || mTwitterSession.getAuthToken().isExpired()) {
            mTwitterSession = null;
            return "";
        }
        return mTwitterSession.getAuthToken().token;
    }

    public String getCurrentSecret() {

        if (mTwitterSession == null || mTwitterSession.getAuthToken().isExpired()) {
            mTwitterSession = null;
            return "";
        }
        return mTwitterSession.getAuthToken().secret;
    }

    private void printMsg(String msg) {
        LogHelper.e(this.getClass().getSimpleName(), msg);
    }
}
