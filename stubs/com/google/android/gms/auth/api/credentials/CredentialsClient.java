/*
 * Stand-in for com.google.android.gms.auth.api.credentials.CredentialsClient (Google Play services
 * / Smart Lock, not served here). No credential store exists here: requests and saves fail with
 * API_NOT_CONNECTED, and there is no hint picker to open.
 */
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CredentialsClient {
    final CredentialsOptions options;

    CredentialsClient(CredentialsOptions options) {
        this.options = options;
    }

    private static ApiException unavailable() {
        return new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Smart Lock is not available"));
    }

    @NonNull
    public Task<Void> disableAutoSignIn() {
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<CredentialRequestResponse> request(@NonNull CredentialRequest request) {
        return Tasks.forException(unavailable());
    }

    @NonNull
    public Task<Void> save(@NonNull Credential credential) {
        return Tasks.forException(unavailable());
    }

    @NonNull
    public Task<Void> delete(@NonNull Credential credential) {
        return Tasks.forException(unavailable());
    }

    /** There is no picker: throws, as Play services does when it cannot be reached. */
    @NonNull
    public PendingIntent getHintPickerIntent(@NonNull HintRequest request) {
        throw new IllegalStateException("Smart Lock is not available");
    }
}
