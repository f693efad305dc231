/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Play services, not
 * served here). An answer to the sign-in intent carries no account: the task fails with
 * API_NOT_CONNECTED, or CANCELED when the user backed out.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /**
     * Both overloads ignore the Activity or Context and keep only the options.
     */
    @NonNull
    public static GoogleSignInClient getClient(@NonNull Activity activity, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    @NonNull
    public static GoogleSignInClient getClient(@NonNull Context context, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    @NonNull
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        GoogleSignInAccount account = data != null ? data.getParcelableExtra("googleSignInAccount") : null;
        if (account != null) {
            return Tasks.forResult(account);
        }
        int code = data == null ? CommonStatusCodes.CANCELED : CommonStatusCodes.API_NOT_CONNECTED;
        return Tasks.forException(new ApiException(new Status(code, "Google Play services are not available")));
    }

    /**
     * Always null here, even after a successful sign-in, where the real method returns the cached
     * signed-in account.
     */
    @Nullable
    public static GoogleSignInAccount getLastSignedInAccount(@NonNull Context context) {
        return null;
    }
}
