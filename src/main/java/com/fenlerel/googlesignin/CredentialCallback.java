/*
 * Outcome of a credential request: a credential is received, signed in after a save, cancelled, or
 * failed.
 */
package com.fenlerel.googlesignin;

import com.google.android.gms.auth.api.credentials.Credential;

public interface CredentialCallback
{
    void onCredentialReceived(Credential credential);
    void onSignedIn();
    void onCancelled();
    void onFailed();
}
