package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for Twitter Kit's login client. There is no Twitter here: authorize answers at once, on
 * the main thread, as one Twitter user of this app on this device. That user, token and secret are
 * made up locally on the first authorize and kept in the app's preferences, so every later login
 * hands back the same ones. Nothing comes back through onActivityResult.
 */
public class TwitterAuthClient {
    private static final String PREFS = "twitter_standin_session";

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("token")) {
            long userId = 1000000000L + new Random().nextInt(Integer.MAX_VALUE);
            prefs.edit().putLong("user_id", userId).putString("token", userId + "-" + UUID.randomUUID())
                    .putString("secret", UUID.randomUUID().toString()).commit();
        }
        long userId = prefs.getLong("user_id", 0L);
        final TwitterSession session = new TwitterSession(new TwitterAuthToken(prefs.getString("token", ""),
                prefs.getString("secret", "")), userId, "user" + userId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<>(session));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
