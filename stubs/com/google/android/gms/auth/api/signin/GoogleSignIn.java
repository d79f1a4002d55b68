/*
 * Stand-in for Google sign-in. There is no Google account service here: the account picker's
 * result carries the picked account (extra "googleSignInAccount") only when the user picked one;
 * without it the sign-in fails, as when the user backs out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new IllegalStateException("12501: sign-in cancelled"));
        }
        return Tasks.forResult(account);
    }
}
