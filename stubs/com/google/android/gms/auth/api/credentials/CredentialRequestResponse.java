/* Stand-in for com.google.android.gms.auth.api.credentials.CredentialRequestResponse (Google Play services, not served here). */
package com.google.android.gms.auth.api.credentials;

import androidx.annotation.Nullable;

/**
 * Never produced here, since the stub client's request always fails.
 */
public class CredentialRequestResponse {
    @Nullable private final Credential credential;

    public CredentialRequestResponse(@Nullable Credential credential) {
        this.credential = credential;
    }

    @Nullable
    public Credential getCredential() {
        return credential;
    }
}
