/*
 * Credential operations that an activity offers: a hint picker, Google account selection, saving a
 * password, and reading a saved credential.
 */
package com.fenlerel.googlesignin;

public interface CredentialHost
{
    void requestHint(int credentialPickerPrompt, CredentialCallback callback);
    void selectAccount(AccountSelectionListener accountSelectionListener);
    void saveCredential(String email, String password, CredentialCallback callback);
    boolean requestCredential(int credentialPickerPrompt, CredentialCallback callback);
}
