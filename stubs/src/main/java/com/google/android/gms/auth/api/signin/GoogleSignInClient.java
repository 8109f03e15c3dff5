package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for Play services' sign-in client. There is no Google account here: the sign-in intent
 * already carries the account's id token, made up locally (an unsigned JWT whose subject is one
 * user per run); whoever answers the intent returns it as the result data.
 */
public class GoogleSignInClient {
    static final String EXTRA_ID_TOKEN = "idToken";
    private static final String subject = UUID.randomUUID().toString();

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        try {
            JSONObject claims = new JSONObject().put("sub", subject).put("aud", options.idTokenAudience);
            intent.putExtra(EXTRA_ID_TOKEN, encode("{\"alg\":\"none\"}") + "." + encode(claims.toString()) + ".");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
