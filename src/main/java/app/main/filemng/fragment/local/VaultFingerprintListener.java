/*
 * Positive-button handler that enables vault fingerprint unlock the same way
 * VaultFingerprintConfirm does, but shows no toast. Afterwards it opens the system security
 * settings from the fragment. The UUID serves both as the keystore alias and as the value saved
 * under "fpKey-suffix-" plus the vault path, linking that vault path to the alias.
 */
package app.main.filemng.fragment.local;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;

import app.helpers.AppHelpers;
import app.analytics.events.Analytics;
import app.vault.crypto.VaultKeys;
import app.vault.crypto.VaultUtils;

import java.util.UUID;

import javax.crypto.SecretKey;

public final class VaultFingerprintListener implements DialogInterface.OnClickListener {
    public final LocalDirFragment fragment;

    public VaultFingerprintListener(LocalDirFragment localDirFragment) {
        this.fragment = localDirFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Other buttons only dismiss the dialog.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            String uuid = UUID.randomUUID().toString();
            SecretKey generateKeyStoreKey = VaultKeys.generateKeyStoreKey(uuid);
            // A null key ends the click with nothing stored, no event sent and no settings screen
            // opened.
            if (generateKeyStoreKey != null) {
                if (VaultUtils.storeEncryptedKey(generateKeyStoreKey, uuid)) {
                    VaultLoginFullScreenDialog.PREFS.edit().putString(AppHelpers.newBuilder("fpKey-suffix-").append(VaultUtils.getVaultPath()).toString(), uuid).apply();
                }
                Analytics.sendEvent("fingerprint_unlock", "enabled", Boolean.TRUE);
                // Opens the settings screen with request code 0 even when storing the key failed.
                fragment.startActivityForResult(new Intent("android.settings.SECURITY_SETTINGS"), 0);
                return;
            }
            return;
        }
        dialogInterface.dismiss();
    }
}
