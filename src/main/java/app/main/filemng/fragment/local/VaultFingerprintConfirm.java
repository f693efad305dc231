/*
 * Handles the dialog that offers fingerprint unlock for the vault. On the positive button it
 * creates a keystore key under a random UUID alias and stores the encrypted key. It then records
 * the UUID in preferences under a key built from "fpKey-suffix-" and the vault path; other buttons
 * dismiss the dialog. One shared instance serves as the listener.
 */
package app.main.filemng.fragment.local;

import android.content.DialogInterface;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;

import app.helpers.AppHelpers;
import app.analytics.events.Analytics;
import app.core2.BaseApplication;
import app.vault.crypto.VaultKeys;
import app.vault.crypto.VaultUtils;

import e.k.navigation.open.KeyItem;

import java.util.UUID;

import javax.crypto.SecretKey;

public final class VaultFingerprintConfirm implements DialogInterface.OnClickListener {
    public static final VaultFingerprintConfirm INSTANCE = new VaultFingerprintConfirm();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        KeyItem fabMenu = LocalDirFragment.VAULT_FAB_MENU;
        // Any other button only dismisses the dialog.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            String uuid = UUID.randomUUID().toString();
            SecretKey generateKeyStoreKey = VaultKeys.generateKeyStoreKey(uuid);
            // If key generation returns null, the method returns silently: nothing is saved, no
            // event is sent and the dialog is not dismissed here.
            if (generateKeyStoreKey != null) {
                if (VaultUtils.storeEncryptedKey(generateKeyStoreKey, uuid)) {
                    VaultLoginFullScreenDialog.PREFS.edit().putString(AppHelpers.newBuilder("fpKey-suffix-").append(VaultUtils.getVaultPath()).toString(), uuid).apply();
                    BaseApplication.showLongToast(R.string.vault_unlock_with_fingerprint_activated);
                }
                // Sent whenever a key was generated, even if storing the encrypted key failed.
                Analytics.sendEvent("fingerprint_unlock", "enabled", Boolean.TRUE);
                return;
            }
            return;
        }
        dialogInterface.dismiss();
    }
}
