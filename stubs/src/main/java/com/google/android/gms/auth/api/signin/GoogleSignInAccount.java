package com.google.android.gms.auth.api.signin;

/** Stand-in for Play services' signed-in account: only its id token. */
public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
