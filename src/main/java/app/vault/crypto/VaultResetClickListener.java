/*
 * Handles the confirm button of the vault-reset sheet. When onSuccess is given, it runs that task
 * in place of the reset. Otherwise the user must confirm with device credentials before the vault
 * is reset: a confirm-credential screen on API 21 and 22, and a BiometricPrompt that allows device
 * credentials from API 23. The reset happens directly when no keyguard service exists, when the
 * API is below 21, or when there is nothing to confirm with.
 */
package app.vault.crypto;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class VaultResetClickListener implements View.OnClickListener {
    public final VaultAlertDialog sheet;
    public final CheckBox checkBox;
    public final TextView errorView;
    public final Activity activity;
    public final Runnable onSuccess;
    public final VaultLoginFullScreenDialog loginDialog;

    public VaultResetClickListener(VaultAlertDialog sheet, CheckBox checkBox, TextView errorView, Activity activity, Runnable onSuccess, VaultLoginFullScreenDialog loginDialog) {
        this.sheet = sheet;
        this.checkBox = checkBox;
        this.errorView = errorView;
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.loginDialog = loginDialog;
    }

    @Override
    public final void onClick(View view) {
        VaultAlertDialog sheet = this.sheet;
        CheckBox checkBox = this.checkBox;
        TextView errorView = this.errorView;
        Activity activity = this.activity;
        Runnable onSuccess = this.onSuccess;
        VaultLoginFullScreenDialog loginDialog = this.loginDialog;
        // Until the box is checked, a click only turns errorView's text to the error colour, and
        // the sheet stays open.
        if (!checkBox.isChecked()) {
            errorView.setTextColor(ContextCompat.getColor(activity, R.color.ms_errorColor));
        } else if (onSuccess != null) {
            onSuccess.run();
            sheet.dismiss();
        } else {
            // getSystemService can return null, and then the code falls through to the reset at
            // the end without authentication.
            KeyguardManager keyguardManager = (KeyguardManager) BaseApplication.get().getSystemService("keyguard");
            if (keyguardManager != null) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 21) {
                    if (sdk < 23) {
                        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(AppHelpers.getAppString(R.string.fc_vault_reset_authentication_title),
                                BaseApplication.get().getResources().getString(R.string.fc_vault_reset_authentication_description));
                        // createConfirmDeviceCredentialIntent returns null when no secure lock is
                        // set, so the vault is reset directly.
                        if (intent == null) {
                            loginDialog.resetVault();
                            sheet.dismiss();
                            return;
                        }
                        // The screen is launched through the login dialog with request code 1, and
                        // the sheet closes without waiting for the result.
                        loginDialog.startActivityForResult(intent, 1);
                        sheet.dismiss();
                        return;
                    }
                    // canAuthenticate returns 0 when biometrics are usable. With no usable
                    // biometrics and no secure keyguard there is nothing to confirm with, so the
                    // reset goes ahead without a prompt.
                    if (BiometricManager.from(BaseApplication.get()).canAuthenticate() != 0
                            && !keyguardManager.isKeyguardSecure()) {
                        sheet.dismiss();
                        loginDialog.resetVault();
                        return;
                    }
                    // setDeviceCredentialAllowed lets the user confirm with a PIN, pattern or
                    // password in place of biometrics.
                    BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                            .setTitle(BaseApplication.get().getResources().getString(R.string.fc_vault_reset_authentication_title))
                            .setSubtitle(BaseApplication.get().getResources().getString(R.string.fc_vault_reset_authentication_description))
                            .setDeviceCredentialAllowed(true).build();
                    // The prompt's callbacks run on DialogUtils.ThreadPool and go to a
                    // VaultLoginCallback for this sheet and login dialog. sheet.activity must be a
                    // FragmentActivity, or the cast throws.
                    new BiometricPrompt((FragmentActivity) sheet.activity, DialogUtils.ThreadPool, new VaultLoginCallback(sheet, loginDialog)).authenticate(info);
                    return;
                }
            }
            // This is reached with no keyguard service or below API 21, and the vault is reset
            // without any authentication.
            loginDialog.resetVault();
            sheet.dismiss();
        }
    }
}
