/*
 * Static helpers that each look up the session through VaultState.getSession, which prefers the
 * thread-bound session over the active one. They cover readiness checks and the key lifecycle:
 * clearCaches drops keys, restorePrivateKey reinstates a stashed key, and runWithKey binds a
 * session and key to the calling thread. Other helpers encrypt names, write and read name.meta
 * files, import and open streams, reset the vault, enforce the free file limit and store a
 * fingerprint-protected key copy. The unlock flags on the KeyPairWaiter are changed only while
 * holding that waiter's monitor, and decrypted names are memoized in SmallStringCache.
 */
package app.vault.crypto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.core.DialogCallback;
import app.core2.BaseApplication;
import app.files.HtmlFormatter;
import app.files.PermissionUtils;
import app.files.saf.SafFiles;
import app.helpers.AppHelpers;
import com.fenlerel.util.IoUtils;
import app.tags.TagManager;
import app.tasks.ThrowingRunnable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Static helpers around the current vault session.
 *
 * The decrypted private key should only be accessed through the
 * {@link #runWithKey} method in the currently held background thread.
 */
public class VaultUtils {

    /** Returns false if the current vault session is not logged in. */
    public static boolean isVaultReady() {
        VaultCipher session = VaultState.getSession();
        return session != null && session.isOpen();
    }

    /** Returns true while the private key is missing; asserts that a key generation is running then. */
    public static boolean isKeyReady() {
        VaultCipher session = VaultState.getSession();
        // Without a session this returns false.
        if (Debug.checkSilently(session == null))
            return false;

        // A loaded private key yields false; the method returns true only while the key is absent.
        if (session.privateKey != null)
            return false;

        boolean waitingKeygen;
        {
            // VAsyncKeygen.instance is read under the keygen lock, so the check sees a consistent
            // value.
            ReentrantLock mutex = VAsyncKeygen.lock;
            mutex.lock();

            try {
                waitingKeygen = (VAsyncKeygen.instance != null);
            }
            finally {
                mutex.unlock();
            }
        }
        // When the key is missing, a running key generation is expected, but true is returned
        // either way.
        Debug.check(waitingKeygen);
        return true;
    }

    /** Forgets the keys of the current session and clears the name caches, unless a key generation is pending. */
    public static void clearCaches() {
        VaultCipher session = VaultState.getSession();
        if (session == null)
            return;

        KeyPairWaiter pending = session.pending;
        if (pending != null) {
            boolean waiting;
            // While a key holder exists, both unlock flags are reset under the waiter's monitor
            // and the method returns early, leaving the keys and caches as they are.
            synchronized (pending) {
                if (pending.keyHolder == null)
                    waiting = false;
                else {
                    pending.unlockDone = false;
                    pending.pendingUnlock = false;
                    waiting = true;
                }
            }
            if (waiting)
                return;
        }
        // This drops both the stashed and the active key, then empties the name caches and zeroes
        // their counters together.
        session.newPrivateKey = null;
        session.privateKey = null;
        SmallStringCache.sessionsByFile.clear();
        SmallStringCache.sessionCount.set(0);
        SmallStringCache.stringCache.clear();
        SmallStringCache.cacheBytes.set(0);
    }

    /** Returns the count of encrypted entities within the current vault session's folder, -1 if it can't be listed or -2 without a session. **/
    @RequiresPermission("android.permission.READ_EXTERNAL_STORAGE")
    public static int getFileCount() {
        // Returns -2 without a session and -1 when listFiles gives null. Otherwise it returns the
        // number of direct entries, files and folders alike, so a data folder with 3 entries gives
        // 3.
        VaultCipher session = VaultState.getSession();
        if (session == null)
            return -2;

        File dataDir = session.paths.dataFile;
        File[] files = dataDir.listFiles();
        return files != null ? files.length : -1;
    }

    /**
     * Reads the content of a {@code name.meta} file by the given directory.
     *
     * @param uri the directory URI
     * @return the restored element name, or {@code null} if it shouldn't be displayed
     */
    @Nullable
    public static String readDisplayName(Uri uri) {
        // URIs with the "storage" scheme become file URIs, so the path checks below can compare
        // them.
        if ("storage".equals(uri.getScheme()))
            uri = AppHelpers.fileUri(FileManagerUtils.toFilePath(uri));

        VaultCipher session = VaultState.getSession();
        if (session == null || !session.paths.matches(uri))
            return null;

        PrivateKey key = session.getPrivateKey();
        if (key == null)
            return null;

        // A URI outside the data folder fails the assertion and yields null, meaning the name is
        // not displayed.
        if (!Debug.check(FileOps.isFileUnder(session.paths.dataFile, uri)))
            return null;

        File dataDir = new File(uri.getPath());
        // A path that is not a directory returns an empty string rather than null.
        if (!dataDir.isDirectory())
            return "";

        File metaFile = new File(dataDir, "name.meta");
        String encryptedName = dataDir.getName();

        {
            // The cache is keyed by the encrypted folder name, so a hit skips reading and
            // decrypting name.meta.
            String deobfuscated = SmallStringCache.stringCache.get(encryptedName);
            if (deobfuscated != null)
                return deobfuscated;
        }

        try {
            try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(metaFile)))) {
                // The layout matches createMetaFile: one flag byte, an int length, the folder name
                // bytes, then the encrypted name. A nonzero flag gives the placeholder title. At
                // end of file read returns -1, and 0xff & -1 is 255, so an empty file also gives
                // the placeholder.
                int flags = dis.read();
                if ((0xff & flags) != 0)
                    return VaultCipher.wrappedTitle;

                int nameLen = dis.readInt();
                // If skipBytes returns fewer bytes than the stored length, the file is truncated
                // and the placeholder title is returned.
                int read = dis.skipBytes(nameLen);
                if (read != nameLen)
                    return VaultCipher.wrappedTitle;

                String res = VaultKeys.readDecryptedString(dis, key, uri);
                SmallStringCache.putCached(dataDir.getName(), res);
                return res;
            }
        }
        catch (Throwable tr) {
            // Any failure, such as a missing file or a decryption error, shows the placeholder
            // title instead of failing.
            return VaultCipher.wrappedTitle;
        }
    }

    /** The name LocalDirFragment reads the display name under. */
    @Nullable
    public static String getDisplayName(Uri uri) {
        return readDisplayName(uri);
    }

    /** Returns data path for file by file name. */
    @Nullable
    public static String encryptName(String name) {
        VaultCipher session = VaultState.getSession();
        if (session == null)
            return null;
        return session.encryptName(name);
    }

    /**
     * Deletes the active vault and refreshes the session.
     *
     * May be called while vault is locked.
     */
    public static void resetVault(boolean storeInMediaStore) {
        File dataFolder = VaultState.internalVaultDir;
        // This locks the same monitor as VaultState's static synchronized methods, so the presence
        // check, the deletion and the refresh cannot interleave with session lookups.
        synchronized (VaultState.class) {
            boolean vaultExisted = VaultState.isVaultPresent();
            // clearCallback receives true when no vault was present before the reset.
            VAsyncKeygen.clearCallback(!vaultExisted);

            // Without an active session, nothing is deleted. After deletion, refreshSession picks
            // the directory again and creates a session only if a vault file is still found there.
            if (VaultState.activeSession != null) {
                VaultFiles paths = VaultState.activeSession.paths;
                paths.deleteVault(storeInMediaStore);
                VaultState.activeSession = null;
                VaultState.refreshSession();
            }
        }
    }


    /** Imports the given file to the current vault instance, where it's fully encrypted. */
    public static File importFile(Uri uri, String name, InputStream is) throws IOException {
        // Only file URIs under the session's data folder are accepted, and anything else throws
        // FileNotFoundException. A session that is not ready throws a plain IOException instead.
        if (!Debug.check("file".equals(uri.getScheme())))
            throw new FileNotFoundException();

        VaultCipher session = VaultState.getSession();
        if ((session == null) || !FileOps.isFileUnder(session.paths.dataFile, uri))
            throw new FileNotFoundException();

        if (!session.isReady)
            throw new IOException();

        // encrypt the file name, choose file path
        String encryptedName = session.encryptName(name);
        // The new file goes into the URI's directory under the encrypted name, and the plaintext
        // stream is encrypted while it is copied.
        File path = new File(FileOps.getFilePath(uri), encryptedName);
        // create the file
        try (OutputStream os = SafFiles.openOutputStream(path)) {
            IoUtils.copy(session.encryptStream(name, is), os);
        }
        return path;
    }

    public static boolean isVaultAvailable() {
        return VaultState.getSession() != null;
    }

    public static synchronized CharSequence getFileLimitSummary() {
        // The limit defaults to 5 from the tag config. With 4 files used, one file is left and
        // shown as a bold 1; with 2 used, a bold 3. A failed or missing count (below 0) or a usage
        // at or over the limit gives the zero-files text.
        int maxFiles = TagManager.getInt("maxFreeVaultFiles", 5);
        int usageFiles = getFileCount();
        if ((usageFiles < 0) || (usageFiles >= maxFiles))
            return BaseApplication.get().getText(R.string.fc_premium_card_vault_summary_zero_files_left);

        int availableFiles = maxFiles - usageFiles;
        if (availableFiles == 1)
            return HtmlFormatter.formatResource(R.string.fc_premium_card_vault_summary_one_file_left, "<b>1</b>");
        return HtmlFormatter.formatResource(R.string.fc_premium_card_vault_summary_more_files_left, "<b>" + availableFiles + "</b>");
    }

    @Nullable
    public static Uri getVaultUri() {
        VaultCipher session = VaultState.getSession();
        return (session != null) ? session.paths.dataUri : null;
    }

    @Nullable
    public static InputStream openVaultStream(Uri uri) throws IOException {
        if ("storage".equals(uri.getScheme()))
            uri = AppHelpers.fileUri(FileManagerUtils.toFilePath(uri));

        VaultCipher session = VaultState.getSession();
        if (session == null || !session.paths.matches(uri))
            return null;

        // Returns null without a session or for a URI outside its paths; otherwise it returns the
        // stream of the decrypted file.
        VaultFileInput is = session.openDecryptedFile(null, uri);
        return is.stream;
    }

    /** Gets the sub-directory depth of the given URI below the vault dir. */
    public static int getVaultPathDepth(Uri uri) {
        if ("storage".equals(uri.getScheme()))
            uri = AppHelpers.fileUri(FileManagerUtils.toFilePath(uri));

        // The depth is measured from the session's data URI. It returns -1 without a session or
        // for a URI that is not a file URI.
        Uri dirUri = getVaultUri();
        if (Debug.checkSilently(dirUri == null))
            return -1;

        if (!Debug.check("file".equals(uri.getScheme())))
            return -1;

        return FileOps.getPathDepth(dirUri.getPath(), uri.getPath());
    }

    /** Returns the storage the vault lives on, as a localized text or as a fixed English one. */
    public static String getStorageLabel(boolean localized) {
        VaultCipher session = VaultState.getSession();
        boolean noSession = Debug.checkSilently(session == null);
        // On errors the localized form returns an empty string. The fixed English form returns
        // "error1" without a session and "error2" when the root matches neither vault directory.
        // The internal directory is checked first.
        String location = "";
        if (noSession) {
            if (!localized)
                location = "error1";
        }
        else {
            File internalDir = VaultState.internalVaultDir;
            File vaultDir = session.paths.rootDir;
            if (FileOps.isSamePath(internalDir.getPath(), vaultDir.getPath())) {
                location = localized ? BaseApplication.getStringRes(R.string.internal_storage) : "Internal storage";
            }
            else {
                File sdDir = VaultState.getSdVaultDir();
                if (sdDir != null) {
                    File sdVaultDir = session.paths.rootDir;
                    if (FileOps.isSamePath(sdDir.getPath(), sdVaultDir.getPath()))
                        return localized ? BaseApplication.getStringRes(R.string.external_storage) : "SD Card";
                }
                Debug.logUnexpected(session.paths.rootDir);
                if (!localized)
                    location = "error2";
            }
        }
        return location;
    }

    public static boolean isFlaggedName(String rawName) {
        VaultCipher session = VaultState.getSession();
        if (session == null)
            return false;

        if (!session.isOpen())
            return false;

        // This start value can never equal 0, so names without ".dat" and names whose decoding
        // fails give false. Decoding drops the four-character ".dat" suffix, and only a zero first
        // byte marks the name as flagged. An empty decode throws on index 0 and is caught.
        int isMetaFlag = -9_000;
        try {
            if (rawName.endsWith(".dat")) {
                int len = rawName.length() - 4;
                byte[] binaryName = Base64.decode(rawName.substring(0, len), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                isMetaFlag = binaryName[0];
            }
        }
        catch (Throwable ignored) {
        }
        if (isMetaFlag == 0)
            return true;

        return false;
    }

    @Nullable
    public static File createMetaFile(File anchorDir, String name) {
        VaultCipher session = VaultState.getSession();
        if (session == null)
            return null;

        // A session that is not ready fails the assertion and returns null before any folder is
        // created.
        if (!Debug.check(session.isReady))
            return null;

        String encryptedName = session.encryptName(name);
        File dataDir = new File(anchorDir, encryptedName);
        if (!SafFiles.mkdir(dataDir))
            return null;

        File tmpFile;
        try {
            // The metadata is written to a temp file in the new folder and renamed to name.meta
            // only after the stream is closed.
            tmpFile = SafFiles.createTempFile("meta_", ".tmp", dataDir);

            try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(SafFiles.openOutputStream(tmpFile)))) {
                // A zero flag byte tells readDisplayName to decrypt the name instead of showing
                // the placeholder title.
                dos.write(0); // flags

                // The length prefix lets readDisplayName skip the folder name bytes without
                // parsing them.
                byte[] nameBuf = dataDir.getName().getBytes();
                dos.writeInt(nameBuf.length);
                dos.write(nameBuf);

                VaultKeyPair keys = session.getKeys();
                VaultKeys.writeEncrypted(name, keys.key, dos);
            }
        }
        catch (IOException e) {
            return null;
        }

        // Only after a successful rename is the plain name cached under the encrypted name; a
        // failed rename returns null.
        if (SafFiles.renameFile(tmpFile, "name.meta")) {
            SmallStringCache.putCached(encryptedName, name);
            return dataDir;
        }
        else
            return null;
    }

    /** Puts the stashed private key back in use, unless a pending key generation handles the unlock. */
    public static void restorePrivateKey() {
        VaultCipher session = VaultState.getSession();
        if (Debug.checkSilently(session == null))
            return;

        KeyPairWaiter pending = session.pending;
        if (pending != null) {
            boolean handled = false;
            // With a key holder present: if unlockDone is already set, the unlock counts as
            // handled; if pendingUnlock is set, it is consumed and marked done. Either case
            // returns before the stashed key is touched.
            synchronized (pending) {
                if (pending.keyHolder != null) {
                    if (pending.unlockDone)
                        handled = true;
                    else if (pending.pendingUnlock) {
                        pending.pendingUnlock = false;
                        pending.unlockDone = true;
                        handled = true;
                    }
                }
            }
            if (handled)
                return;
        }
        // The stash is cleared as it is moved into privateKey, so it is restored at most once and
        // never replaces a key already in use.
        if (session.privateKey == null) {
            PrivateKey stashed = session.newPrivateKey;
            if (!Debug.checkSilently(stashed == null)) {
                session.newPrivateKey = null;
                session.privateKey = stashed;
            }
        }
    }

    public static void showLoginDialog(Activity context, DialogCallback callback) {
        // This runs the storage setup first, then continues the login through VaultPromptCallback.
        PermissionUtils.requestStorageSetup(context, new VaultPromptCallback(callback, context))
                .show(true);
    }

    /** Returns true if moving the files into the vault is not allowed. */
    @SuppressLint("MissingPermission")
    public static boolean canMoveFilesToVault(@NonNull FragmentActivity context, int filesToImport, boolean containsFolder, @Nullable Uri deepestTarget) {
        // True means blocked. Checks run in order: folders need the move-folders feature, and a
        // target other than the vault root needs the move-to-folder feature. A limit of -1 means
        // no limit, and a negative count counts as 0. With a limit of 5 and 3 files, importing 2
        // gives 5, which is allowed; importing 3 gives 6, which falls to the move-files feature.
        if (Debug.checkSilently(context == null))
            return false;

        if (containsFolder)
            return !PremiumFeatures.isAllowed(context, PremiumFeatures.VAULT_MOVE_FOLDERS);

        Uri openVaultDir = getVaultUri();
        if ((openVaultDir != null) && (deepestTarget != null) && !openVaultDir.equals(deepestTarget))
            return !PremiumFeatures.isAllowed(context, PremiumFeatures.VAULT_MOVE_TO_FOLDER_IN_VAULT);

        int limit = TagManager.getInt("maxFreeVaultFiles", 5);
        if (limit == -1)
            return false;

        int currentFileCount = getFileCount();
        if (currentFileCount < 0)
            currentFileCount = 0;

        if ((currentFileCount < limit) && (currentFileCount + filesToImport <= limit))
            return false;

        return !PremiumFeatures.isAllowed(context, PremiumFeatures.VAULT_MOVE_FILES);
    }

    /** Stores the private key, encrypted with the given key, in the key file for the fingerprint. */
    @RequiresApi(api = 23)
    public static boolean storeEncryptedKey(SecretKey secondKey, String fingerprint) {
        VaultCipher session = VaultState.getSession();
        if (session == null)
            return false;

        VaultFiles paths = session.paths;
        PrivateKey privateKey = session.getPrivateKey();
        // the decrypted, private RSA key
        if (privateKey == null) {
            Debug.assertFailed();
            return false;
        }

        // now encrypt the private RSA key
        try {
            Cipher cipher = null;
            try {
                // If the cipher cannot be created, the exception is logged and the method returns
                // false.
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            }
            catch (Exception e) {
                Debug.logException(e);
            }

            if (cipher == null)
                return false;

            // No IV is passed, so the cipher generates one. The IV is stored in front of the
            // ciphertext, and for AES-CBC it is 16 bytes, which is where a reader splits the
            // buffer.
            cipher.init(Cipher.ENCRYPT_MODE, secondKey);
            byte[] iv = cipher.getIV();
            byte[] encryptedPrivateKey = cipher.doFinal(privateKey.getEncoded());

            byte[] all = new byte[iv.length + encryptedPrivateKey.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(encryptedPrivateKey, 0, all, iv.length, encryptedPrivateKey.length);

            VaultFiles.writeBase64(paths.getFpKeyFile(fingerprint), all);
            return true;
        }
        catch (Exception e) {
            // Any encryption or write failure is reported and yields false.
            Debug.reportException(e);
        }
        return false;
    }

    public static String getVaultPath() {
        VaultCipher session = VaultState.getSession();
        if (session == null) {
            Debug.assertFailed();
            return null;
        }
        VaultFiles paths = session.paths;
        // Returns the fingerprint computed from the vault paths; without a session it asserts and
        // returns null.
        String fingerprint = paths.computeFingerprint();
        return fingerprint;
    }

    /** @return whether the vault premium feature is enabled */
    public static boolean isVaultPremium() {
        return PremiumFeatures.VAULT.isEnabled();
    }

    /**
     * For the current background thread, provides access to the vault private key.
     *
     * The parameter should not use any async callback.
     */
    public static void runWithKey(ThrowingRunnable toRun) throws Throwable {
        // Throws IOException without a session. Inside toRun, getSession returns this session,
        // because it is bound to the thread first. The method then waits for a pending key holder
        // and runs toRun even when no key is available.
        VaultCipher session = VaultState.getSession();
        if (session == null)
            throw new IOException();

        final ThreadLocal<VaultCipher> threadSession = VaultState.threadSession;
        // If the thread already has a session, toRun is not run at all.
        if (Debug.checkSilently(threadSession.get() != null))
            // Already wrapped in a running method? Won't re-enter it.
            return;

        try {
            threadSession.set(session);

            KeyPairWaiter pending = session.pending;
            if (pending != null)
                pending.awaitKeyHolder();

            ThreadLocal<PrivateKey> keyThreadLocal = VaultCipher.privateKeyThreadLocal;
            PrivateKey privateKey = keyThreadLocal.get();
            // doUnlock is true only when this call puts the key into the thread-local, so a key
            // set by an outer caller is left in place afterwards.
            boolean doUnlock = privateKey == null;
            if (doUnlock)
                privateKey = session.privateKey;
            if (privateKey == null)
                toRun.run();
            else {
                keyThreadLocal.set(privateKey);
                try {
                    toRun.run();
                }
                finally {
                    if (doUnlock)
                        VaultCipher.privateKeyThreadLocal.set(null);
                }
            }
        }
        finally {
            // This clears the binding set above. The early return happens before the try, so an
            // outer caller's binding survives it.
            threadSession.set(null);
        }
    }
}
