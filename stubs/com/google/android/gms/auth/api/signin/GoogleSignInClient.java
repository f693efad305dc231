/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Play services,
 * not served here). There is no Google account picker here: the sign-in intent is a plain intent
 * that no activity answers, and sign-out has nothing to clear.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    @NonNull
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (options.accountName != null) {
            intent.putExtra("accountName", options.accountName);
        }
        return intent;
    }

    @NonNull
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
