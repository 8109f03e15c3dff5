package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's OAuth 1.0a user token (such tokens do not expire). */
public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public boolean isExpired() {
        return false;
    }
}
