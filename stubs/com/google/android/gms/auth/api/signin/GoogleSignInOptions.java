/* Stand-in for Google sign-in's GoogleSignInOptions: what the app asks of the account. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    boolean email;
    boolean id;
    boolean profile;

    public static class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.email = base.email;
            options.id = base.id;
            options.profile = base.profile;
        }

        public Builder requestEmail() {
            options.email = true;
            return this;
        }

        public Builder requestId() {
            options.id = true;
            return this;
        }

        public Builder requestProfile() {
            options.profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
