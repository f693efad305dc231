package app.vault.crypto;

import android.app.Activity;

import app.core.DialogCallback;
import app.helpers.AppHelpers;
import e.k.navigation.open.FileBrowserHost;

/** Opens the vault while its key is held; otherwise asks the user to unlock it (storage permission, storage choice, password), then calls back. */
public final class VaultUnlocker {
    private VaultUnlocker() {
    }

    public static void requestUnlock(Activity activity, DialogCallback callback) {
        if (VaultUtils.isVaultReady())
            ((FileBrowserHost) activity).openUri(VaultUtils.getVaultUri(), null, AppHelpers.booleanBundle("xargs-shortcut", true));
        else
            VaultUtils.showLoginDialog(activity, callback);
    }
}
