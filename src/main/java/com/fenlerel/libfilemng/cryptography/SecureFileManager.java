package com.fenlerel.libfilemng.cryptography;

import app.tags.TagManager;
import app.vault.crypto.VaultUtils;

/**
 * The old "secure files" checks, answered by the Vault that replaced that feature: a vault session
 * is the initialized protection, an unlocked one is enabled protection, and the vault's premium
 * feature and free-file limit decide what may be secured.
 */
public final class SecureFileManager {
    private SecureFileManager() {
    }

    /** Whether protected content is open to the user (the vault is unlocked). */
    public static boolean isProtectionEnabled() {
        return VaultUtils.isVaultReady();
    }

    /** Whether a protection session exists at all (a vault was found). */
    public static boolean isInitialized() {
        return VaultUtils.isVaultAvailable();
    }

    /** Whether securing without a limit is allowed (the vault premium feature). */
    public static boolean isFeatureAvailable() {
        return VaultUtils.isVaultPremium();
    }

    /** Whether a free user may still secure one more file (the vault's free-file limit). */
    public static boolean hasFreeSlots() {
        int limit = TagManager.getInt("maxFreeVaultFiles", 5);
        if (limit == -1)
            return true;
        int used = VaultUtils.getFileCount();
        if (used < 0)
            used = 0;
        return used < limit;
    }

    /**
     * Called after a secured file was deleted. The vault counts its files by listing its folder
     * (VaultUtils.getFileCount), so the deletion itself already frees the slot; this only drops the
     * cached clear names, which may name the deleted file.
     */
    public static void decrementSecuredFilesCount() {
        app.vault.crypto.SmallStringCache.stringCache.clear();
        app.vault.crypto.SmallStringCache.cacheBytes.set(0);
    }
}
