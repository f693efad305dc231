/*
 * Fixes the file layout of one vault folder under a root folder and provides helpers built on it:
 * Base64 key-file reading and writing, a public-key fingerprint, a test for URIs under the data
 * folder, and vault deletion. Every path is derived in the constructor from the root and the vault
 * id, and the fingerprint is computed last, once the public key path is set. Deletion renames the
 * folder at once, then counts, reports and removes on a background thread.
 */
package app.vault.crypto;

import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.DocumentFileEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;

import app.backup.FileOps;
import app.files.FileUtils2;
import app.files.saf.SafFiles;
import app.core2.BaseApplication;
import app.tasks.VoidTask;
import com.fenlerel.office.util.DialogUtils;
import app.analytics.events.Analytics;
import app.helpers.AppHelpers;
import com.fenlerel.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public class VaultFiles {
    public final File rootDir; // rootDir contains vaultDir
    public final File vaultDir;
    /**
     * Folder holding the encrypted ".dat" files; openDecryptedFile and matches only accept URIs
     * beneath it.
     */
    public final File dataFile;
    public final Uri dataUri;

    public final File publicKeyFile;
    public final File privateKeyFile;

    public final File pwHashFile;

    public final File pwSaltFile;
    public final File newPwHashFile;

    public final File fnSaltFile;
    public final File newPrivateKeyFile;
    public final File versionFile;
    /**
     * SHA-256 of the decoded public key, or null when the public key file was absent at
     * construction or could not be read.
     */
    public final String fingerprint;

    public VaultFiles(File root, String vaultId) {
        rootDir = root;
        vaultDir = new File(rootDir, vaultId);
        dataFile = new File(vaultDir, "data");
        dataUri = Uri.fromFile(dataFile);
        pwHashFile = new File(vaultDir, "pwhash");
        pwSaltFile = new File(vaultDir, "pwsalt");
        fnSaltFile = new File(vaultDir, "fnsalt");
        publicKeyFile = new File(vaultDir, "public");
        privateKeyFile = new File(vaultDir, "private");
        versionFile = new File(vaultDir, "version");
        newPrivateKeyFile = new File(vaultDir, "new_private");
        newPwHashFile = new File(vaultDir, "new_pwhash");
        fingerprint = computeFingerprint();
    }

    static final String FP_KEY_PREFIX = "fpKey-";

    /**
     * Reads the whole file, trims surrounding whitespace such as the trailing newline writeBase64
     * adds, and decodes URL-safe Base64 without padding or line wrapping.
     */
    public static byte[] readBase64(File file) throws IOException {
        String readBuffer;
        readBuffer = FileUtils2.readFileToString(file);
        return Base64.decode(readBuffer.trim(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Writes the encoded text plus a newline to a temporary file in the target's folder, then
     * renames it to the target name; a failed rename throws IOException.
     */
    public static void writeBase64(File file, byte[] cipherBytes) throws IOException {
        File temp = SafFiles.createTempFile(file.getName() + "_", ".tmp", file.getParentFile());
        String cipherText = Base64.encodeToString(cipherBytes,
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + '\n';
        SafFiles.writeString(temp, cipherText);
        boolean renamed = SafFiles.renameFile(temp, file.getName());
        if (!renamed) {
            throw new IOException();
        }

        FileOps.Resolver resolver = FileOps.resolver;
    }

    /**
     * True when the URI lies under this vault's data folder, the same test openDecryptedFile
     * applies.
     */
    public boolean matches(Uri uri) {
        return FileOps.isFileUnder(dataFile, uri);
    }

    /**
     * Renames the vault folder to "<id>_<millis>.del" in the root right away, so the vault no
     * longer sits under its id, then does the slower work on the shared thread pool.
     */
    public void deleteVault(boolean resetPassword) {
        final String storage = VaultUtils.getStorageLabel(false);
        final String delFolderName = vaultDir.getName() + "_" + System.currentTimeMillis() + ".del";
        File delDir = new File(rootDir, delFolderName);
        boolean renamed = SafFiles.renameFile(vaultDir, delFolderName);
        new VoidTask() {
            @Override
            public void doInBackground() {
                long startCount = System.currentTimeMillis();
                int count;
                Cursor cursor = null;
                try {
                    // Counts media store rows with a positive size whose path matches a ".dat"
                    // file under the old data folder path; any failure gives -1. This query runs
                    // before the scans below are requested.
                    cursor = BaseApplication.get().getContentResolver().query(FileOps.filesUri, null,
                            "_size is not null  and _size > 0  and _data like ?",
                            new String[]{dataFile + "/%.dat"}, null);
                    count = cursor.getCount();
                } catch (Throwable e) {
                    Debug.logNonFatal(e);
                    count = -1;
                } finally {
                    IoUtils.closeCursor(cursor);
                }
                long delta = System.currentTimeMillis() - startCount;
                if (Analytics.DEBUG_LOGGING)
                    Log.d(Analytics.TAG, "countViaMediaStore() took " + delta + " ms");
                // Number of entries in the renamed data folder, or -1 when it cannot be listed.
                String[] delChildren = new File(delDir, dataFile.getName()).list();
                int children = delChildren == null ? -1 : delChildren.length;
                // resetPassword selects which event is sent; both carry the storage label, the
                // media count and the entry count.
                if (resetPassword)
                    Analytics.sendNamedEventTriple("vault_reset", "storage", storage, "files_count", count, "root_items", children);
                else
                    Analytics.sendEventTriple("vault_deletion_from_toolbar", "storage", storage, "files_count", count, "root_items", children);
                // Both the old and the renamed path are handed to the media scanner.
                FileOps.scanFileAsync(vaultDir);
                FileOps.scanFileAsync(delDir);
                final var children2 = rootDir.listFiles();
                if (children2 == null)
                    return;
                // Every ".del" entry in the root is removed, including any left from earlier
                // deletions. Plain storage uses a recursive delete and convertible storage a
                // document-file delete; any other status leaves deleted false.
                for (final var del : children2) {
                    final String delName = del.getName();
                    if (!delName.endsWith(".del"))
                        continue;
                    final var status = SafFiles.getStatus(del);
                    boolean deleted = false;
                    if (status == SafStatus.NOT_PROTECTED) {
                        deleted = FileListEntry.deleteRecursive(del);
                    } else if (status == SafStatus.CONVERSION_NEEDED) {
                        final var docFile = SafFiles.getDocumentFile(del);
                        if (docFile != null) {
                            final var entry = new DocumentFileEntry(docFile);
                            try {
                                FileOps.Resolver resolver = FileOps.resolver;
                                entry.delete();
                                deleted = true;
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    Debug.checkFatal(deleted);
                }
            }
        }.executeOnExecutor(DialogUtils.ThreadPool);
    }

    /**
     * The file name uses the same "fpKey-" prefix as the keystore alias built in
     * generateKeyStoreKey.
     */
    public File getFpKeyFile(String id) {
        return new File(vaultDir, AppHelpers.concatStrings(FP_KEY_PREFIX, id));
    }

    /**
     * Returns null when there is no public key file. During construction the fingerprint field is
     * still null, so the digest is computed; later calls return the stored value. The SHA-256
     * bytes are turned into a String with the default charset, and any failure is logged and gives
     * null.
     */
    public String computeFingerprint() {
        boolean exists = publicKeyFile.exists();
        if (!exists)
            return null;

        if (fingerprint != null)
            return fingerprint;

        try {
            final var sha256 = MessageDigest.getInstance("SHA-256");
            byte[] digestBytes = sha256.digest(readBase64(publicKeyFile));
            return new String(digestBytes);
        } catch (Exception e) {
            Debug.logException(e);
            return null;
        }
    }
}
