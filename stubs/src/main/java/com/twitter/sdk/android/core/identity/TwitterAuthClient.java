package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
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
 * the main thread, with a token and secret made up locally (one user per run). Nothing comes back
 * through onActivityResult.
 */
public class TwitterAuthClient {
    private static final long userId = 1000000000L + new Random().nextInt(Integer.MAX_VALUE);

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final TwitterSession session = new TwitterSession(new TwitterAuthToken(userId + "-" + UUID.randomUUID(),
                UUID.randomUUID().toString()), userId, "user" + userId);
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
