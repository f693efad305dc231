/*
 * Handles biometric prompt results for the vault login. A successful authentication posts a
 * DismissAndRefreshTask on the main handler, so the dialog work runs on the main thread. Failed
 * attempts are ignored, and among errors only a lockout shows a long toast.
 */
package app.vault.crypto;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import app.core2.BaseApplication;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public class VaultLoginCallback extends BiometricPrompt.AuthenticationCallback {

    public final VaultAlertDialog alertDialog;
    public final VaultLoginFullScreenDialog loginDialog;

    public VaultLoginCallback(VaultAlertDialog alertDialog, VaultLoginFullScreenDialog loginDialog) {
        this.alertDialog = alertDialog;
        this.loginDialog = loginDialog;
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        BaseApplication.mainHandler.post(new DismissAndRefreshTask(this, loginDialog));
    }

    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        // Other error codes, such as cancellation, pass silently.
        if (errorCode == BiometricPrompt.ERROR_LOCKOUT)
            BaseApplication.showLongToast(R.string.wrong_phone_number);
    }

}
