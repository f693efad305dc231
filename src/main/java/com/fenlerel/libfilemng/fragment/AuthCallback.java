/*
 * Receives the BiometricPrompt result for fingerprint unlock of the vault. On success it runs a
 * DecryptTask on DialogUtils.ThreadPool, passing itself and the result, and that task reads the
 * dialog, keystore key and key suffix held here. Errors and failed attempts are ignored, so the
 * dialog stays open for password entry.
 */
package com.fenlerel.libfilemng.fragment;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.fenlerel.office.util.DialogUtils;

import javax.crypto.SecretKey;

public class AuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final VaultLoginFullScreenDialog dialog;
    public final SecretKey key;
    public final String keySuffix;
    public AuthCallback(VaultLoginFullScreenDialog dialog, SecretKey key, String keySuffix) {
        this.dialog = dialog;
        this.key = key;
        this.keySuffix = keySuffix;
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult authResult) {
        new DecryptTask(this, authResult).executeOnExecutor(DialogUtils.ThreadPool);
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
    }

    @Override
    public void onAuthenticationFailed() {
    }
}
