/* Stand-in for com.google.android.gms.auth.api.credentials.Credentials (Google Play services, not served here). */
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Every overload ignores its Activity or Context, and the client it returns fails each request,
 * save and delete.
 */
public final class Credentials {
    private Credentials() {
    }

    @NonNull
    public static CredentialsClient getClient(@NonNull Activity activity) {
        return new CredentialsClient(CredentialsOptions.DEFAULT);
    }

    @NonNull
    public static CredentialsClient getClient(@NonNull Activity activity, @NonNull CredentialsOptions options) {
        return new CredentialsClient(options);
    }

    @NonNull
    public static CredentialsClient getClient(@NonNull Context context) {
        return new CredentialsClient(CredentialsOptions.DEFAULT);
    }
}
