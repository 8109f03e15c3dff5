package com.google.android.gms.auth.api.signin;

/** Stand-in for Play services' sign-in options: only whether an id token is asked for, and for whom. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String idTokenAudience;

    private GoogleSignInOptions(String idTokenAudience) {
        this.idTokenAudience = idTokenAudience;
    }

    public static final class Builder {
        private String idTokenAudience;

        public Builder(GoogleSignInOptions options) {
            this.idTokenAudience = options.idTokenAudience;
        }

        /**
         * Ignored here; the real builder adds the email scope.
         */
        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.idTokenAudience = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenAudience);
        }
    }
}
