package app.vault.crypto;

import android.app.Activity;

import app.core.DialogCallback;

/** Asks the user to unlock the vault (storage permission, storage choice, password), then calls back. */
public final class VaultUnlocker {
    private VaultUnlocker() {
    }

    public static void requestUnlock(Activity activity, DialogCallback callback) {
        VaultUtils.showLoginDialog(activity, callback);
    }
}
