package app.vault.crypto;

import android.net.Uri;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;

import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.files.saf.SafFiles;
import app.helpers.AppHelpers;
import app.storage.volumes.StorageVolumeManager;
import connect.login.ConnectConfig;

import java.io.File;

/**
 * Picks the vault directory and holds the vault session. The file "0" inside a vault directory
 * marks that a vault exists there.
 */
public class VaultState {
    /** Whether the SD card vault is chosen when both or neither of the vault directories hold a vault. */
    public static boolean preferSdCard = true;

    /** Vault directory on the internal storage. */
    public static final File internalVaultDir = new File(Environment.getExternalStorageDirectory(), ".file_commander_vault");

    /** Vault directory on the removable SD card, if there is a writable one. */
    @Nullable
    public static File sdVaultDir;

    /** The active vault directory container. */
    @Nullable
    public static File activeDir;

    /** The vault instance, associated with the current thread. */
    public static final ThreadLocal<VaultCipher> threadSession = new ThreadLocal<>();

    /**
     * The session for activeDir. It is null when activeDir holds no "0" file.
     */
    @Nullable
    public static VaultCipher activeSession;


    /**
     * Refreshes only on an actual change, so repeated calls with the same value do not rebuild the
     * session.
     */
    public static synchronized void setPreferSdCard(boolean prefer) {
        if (preferSdCard == prefer)
            return;
        preferSdCard = prefer;
        refreshSession();
    }

    public static boolean isVaultUri(@Nullable Uri uri) {
        if (uri == null)
            return false;

        {
            // Storage URIs are turned into file URIs first, because the under-directory checks
            // compare file paths.
            if ("storage".equals(uri.getScheme()))
                uri = AppHelpers.fileUri(FileManagerUtils.toFilePath(uri));
            if (FileOps.isFileUnder(internalVaultDir, uri))
                return true;

            File sdDir = getSdVaultDir();
            return sdDir != null && FileOps.isFileUnder(sdDir, uri);
        }
    }

    /** Returns the session bound to the current thread, or else the active one. */
    @Nullable
    public static synchronized VaultCipher getSession() {
        VaultCipher priv = threadSession.get();
        return priv != null ? priv : activeSession;
    }

    /** The wrapper that encrypts streams into the current session's vault, or null without a session. */
    @Nullable
    public static VaultStreamWrapper getStreamWrapper() {
        return getSession();
    }

    /** Another name of isVaultUri, used by the drawer. */
    public static boolean isInVault(@Nullable Uri uri) {
        return isVaultUri(uri);
    }

    /** Returns whether both the internal and the SD card vault directories hold a vault. */
    public static synchronized boolean isVaultPresent() {
        // This is true only when both directories hold a "0" file. An absent SD vault directory
        // counts as no vault there.
        if (!new File(internalVaultDir, "0").exists())
            return false;

        if (sdVaultDir != null && new File(sdVaultDir, "0").exists())
            return true;

        return false;
    }

    public static synchronized File getActiveDir() {
        return activeDir;
    }

    public static synchronized File getSdVaultDir() {
        return sdVaultDir;
    }


    /**
     * The whole refresh runs under the class lock, so the unsynchronized helpers below never run
     * at the same time as it.
     */
    public static synchronized void refreshSession() {
        Debug.check(BaseApplication.hasReadStoragePermission());
        findSdVaultDir();
        updateActiveDir();

        VaultCipher ses = activeSession;
        // activeDir is never null after updateActiveDir. A new VaultCipher is built only when the
        // active directory changed, so an unchanged directory keeps its current session object.
        if ((ses != null) && activeDir.equals(ses.paths.rootDir))
            return;

        if (SafFiles.exists(new File(activeDir, "0"))) {
            activeSession = new VaultCipher(getActiveDir(), "0", null, false);
        } else
            activeSession = null;
    }

    /**
     * Without an SD directory, the internal one is always used. If exactly one directory holds a
     * vault, that one wins. A tie (both or neither) is settled by preferSdCard.
     */
    public static void updateActiveDir() {
        if (sdVaultDir == null) {
            activeDir = internalVaultDir;
            return;
        }

        boolean hasInternal = SafFiles.exists(new File(internalVaultDir, "0"));
        boolean hasSd = SafFiles.exists(new File(sdVaultDir, "0"));

        if (hasInternal && !hasSd)
            activeDir = internalVaultDir;
        else if (!hasInternal && hasSd)
            activeDir = sdVaultDir;
        else
            activeDir = preferSdCard ? sdVaultDir : internalVaultDir;
    }

    /**
     * Only the first removable volume is considered, even when several exist. A read-only vault
     * location there leaves sdVaultDir null.
     */
    public static void findSdVaultDir() {
        sdVaultDir = null;

        if (ConnectConfig.getBoolean("nosd"))
            return;

        for (String path: StorageVolumeManager.scanVolumePaths()) {
            int pathType = StorageVolumeManager.getPathType(path);
            // 4: removable secondary storage
            if (pathType != 4)
                continue;

            File vaultDir = new File(path, ".file_commander_vault");
            SafStatus status = SafFiles.getStatus(vaultDir);
            if (status != SafStatus.READ_ONLY)
                sdVaultDir = vaultDir;
            return;
        }
    }
}
