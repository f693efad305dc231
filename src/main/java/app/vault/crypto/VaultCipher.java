/*
 * Creates or opens an encrypted vault folder, and encrypts file contents and file names for it. In
 * create mode, the constructor builds the vault in a temporary folder and renames it into place.
 * It then registers for an asynchronously generated RSA key pair, which arrives through
 * setKeyPair. In open mode, it loads the public key and file-name salt of an existing version-5
 * vault. getKeys hides that difference, so encryptStream and encryptName need only public
 * material, while openDecryptedFile needs a private key from the current thread or the privateKey
 * field.
 */
package app.vault.crypto;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;

import app.backup.FileOps;

import app.helpers.AppHelpers;
import app.files.FileUtils2;
import app.files.saf.SafFiles;
import app.analytics.events.Analytics;
import app.core2.BaseApplication;
import app.tasks.ChainedInputStream;
import crypto.DecryptingInputStream;
import com.fenlerel.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public class VaultCipher implements VaultStreamWrapper {

    /**
     * Written into the version file of each new vault; the open path accepts only a parsed value
     * of 5.
     */
    private static final String VAULT_VERSION = "5";
    /**
     * Prefix of the temporary folder a new vault is assembled in before it is renamed to its final
     * name.
     */
    static final String NEW = "new_";

    /**
     * Checked first by getPrivateKey, so a key set here wins over privateKey, but only for the
     * thread that set it.
     */
    @Deprecated
    public static final ThreadLocal<PrivateKey> privateKeyThreadLocal = new ThreadLocal<>();
    @Deprecated
    @Nullable
    public volatile PrivateKey privateKey;

    /**
     * Built once at class load from the error dialog title resource, wrapped in angle brackets.
     */
    public static final String wrappedTitle = AppHelpers.newBuilder("<")
            .append(BaseApplication.getStringRes(R.string.error_dialog_title))
            .append(">")
            .toString();

    public final VaultFiles paths;

    @Deprecated
    @Nullable
    public volatile PrivateKey newPrivateKey;

    /**
     * Copied from the key writer at the end of construction; stays at the writer's default when no
     * version file was read.
     */
    public final int version;

    /**
     * True only when a new vault folder was renamed into place, or, on open, a version-5 vault's
     * keys were parsed without error; encryptStream refuses to run otherwise.
     */
    public final boolean isReady;

    /**
     * Non-null only for a newly created vault that was renamed into place; setKeyPair stores the
     * generated keys through it.
     */
    @Nullable
    public final KeyPairWaiter pending;

    /**
     * Null for a new vault; on open, whatever key holder the writer ended with, which stays unset
     * if loading failed early.
     */
    public final VaultKeyPair keys;

    public VaultCipher(@NonNull final File folder,
                       @NonNull final String dirName,
                       @Nullable final String userPassword,
                       boolean allowCreate) {
        // A missing password means open only, so creation must not also be allowed.
        if (userPassword == null)
            Debug.check(!allowCreate);

        Debug.check(BaseApplication.hasReadStoragePermission());

        paths = new VaultFiles(folder, dirName);
        final var holder = new VaultKeyWriter(paths, userPassword);

        boolean ready;

        // Create path: the vault is assembled under a random temporary name and renamed to dirName
        // only after its version file and data folder exist, so a half-built vault never sits
        // under the real name.
        if (userPassword != null) {
            boolean restricted = SafFiles.restrictedTarget;

            final var random = new Random();
            File newVault = null;
            // Up to 25 random names are tried; a name fails when its folder cannot be made or its
            // storage status is neither plain nor convertible, and newVault stays null if all 25
            // fail.
            for (int i = 0; i < 25; i++) {
                String name = AppHelpers.newBuilder(NEW)
                        .append(Math.abs(random.nextLong()))
                        .append("_tmp")
                        .toString();
                var newFolder = new File(folder, name);
                var status = SafFiles.getStatus(newFolder);
                boolean fail = false;
                // Plain storage uses File.mkdirs, while storage that needs conversion goes through
                // the SafFiles helper.
                if (status == SafStatus.NOT_PROTECTED) {
                    if (!newFolder.mkdirs())
                        fail = true;
                } else if (status == SafStatus.CONVERSION_NEEDED) {
                    if (!SafFiles.mkdirs(newFolder))
                        fail = true;
                } else {
                    fail = true;
                }
                if (!fail) {
                    newVault = newFolder;
                    break;
                }
            }

            boolean renamed = false;
            // paths.rootDir is folder, so the temporary vault sits beside the final one and the
            // rename only changes its name.
            VaultFiles newPaths = newVault == null ? null : new VaultFiles(paths.rootDir, newVault.getName());
            if (newPaths != null) {
                try {
                    SafFiles.writeString(newPaths.versionFile, VAULT_VERSION + "\n");
                    // The rename is attempted only after the version file is written and the data
                    // folder is created; any IOException on the way leaves renamed false.
                    if (SafFiles.mkdir(newPaths.dataFile))
                        renamed = SafFiles.renameFile(newPaths.vaultDir, holder.paths.vaultDir.getName());
                } catch (IOException ignored) {
                }
            }

            ready = renamed;
            keys = null;

            // Registers this instance as the key generator's callback under the generator's lock,
            // creating a generator if none exists; the key pair produced later arrives in
            // setKeyPair.
            if (ready) {
                pending = new KeyPairWaiter(holder, allowCreate);

                final ReentrantLock lock = VAsyncKeygen.lock;
                lock.lock();
                try {
                    if (VAsyncKeygen.instance == null) {
                        if (!Debug.isTestRunner) {
                            Debug.fail();
                        }
                        VAsyncKeygen.createInstance();
                    }
                    VAsyncKeygen.instance.setCallback(this);
                } finally {
                    VAsyncKeygen.lock.unlock();
                }
            } else {
                pending = null;
            }
        } else {
            boolean success;
            try {
                // Open path: without a version file the writer's default version stands, and only
                // version 5 leads to loading keys.
                if (paths.versionFile.exists())
                    holder.version = Integer.parseInt(FileUtils2.readFileToString(paths.versionFile).trim());

                if (holder.version == 5) {
                    // A missing public key file is reported together with the sorted listing of
                    // the vault folder before the read below is attempted.
                    boolean empty = !paths.publicKeyFile.exists();
                    if (empty) {
                        var files = paths.vaultDir.list();
                        if (files != null)
                            Arrays.sort(files);
                        Analytics.sendEvent("vault_corrupted", "files", files != null ? Arrays.toString(files) : null);
                    }

                    // Both files hold URL-safe Base64; the public key bytes are parsed as an
                    // X.509-encoded RSA key.
                    var pubKeyBytes = VaultFiles.readBase64(paths.publicKeyFile);
                    var fnSaltBytes = VaultFiles.readBase64(paths.fnSaltFile);

                    PublicKey publicKey;
                    try {
                        var publicSpec = new X509EncodedKeySpec(pubKeyBytes);
                        var kf = KeyFactory.getInstance("RSA");
                        publicKey = kf.generatePublic(publicSpec);
                    } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                        throw Debug.newAssertionError(e);
                    }

                    holder.keyHolder = new VaultKeyPair(fnSaltBytes, publicKey);
                    holder.isVaultPresent();
                    success = true;
                } else {
                    success = false;
                }
            } catch (Throwable t) {
                success = false;
            }
            ready = success;
            this.keys = holder.keyHolder;
            pending = null;
        }

        this.version = holder.version;

        isReady = ready;
    }

    /**
     * Receives the generated key pair for a new vault. Under the waiter's lock, it writes the keys
     * through the pending store, copies the store's key holder into the waiter and clears the
     * store, which ends the creating state that isOpen reports. A failed write shows a toast and
     * leaves the store in place. After the lock, the private key goes to privateKey when the
     * waiter allowed creation, else to newPrivateKey when its generated flag was set, and
     * otherwise nowhere.
     */
    public void setKeyPair(KeyPair kp) {
        boolean success = false;
        // Open-mode instances have no waiter, so nothing is stored.
        if (Debug.checkSilently(pending == null))
            return;

        synchronized (pending) {
            if (!Debug.checkSilently(pending.store == null)) {
                boolean ok = pending.store.writeVaultKeys(kp);
                if (Debug.reportCondition(!ok)) {
                    BaseApplication.showLongToast(R.string.unknown_error);
                } else {
                    pending.keyHolder = pending.store.keyHolder;
                    pending.store = null;
                    pending.cancelRequested = pending.allowCreate;
                    pending.finished = pending.generated;
                    success = ok;
                }
            }
        }

        if (!success)
            return;

        if (pending.cancelRequested)
            privateKey = kp.getPrivate();
        else if (pending.finished)
            newPrivateKey = kp.getPrivate();
    }

    @Override
    public InputStream wrap(String name, InputStream in) throws IOException {
        return encryptStream(name, in);
    }

    /**
     * Returns the encrypted file as a stream in this order: a version byte, the 512-byte
     * RSA-encrypted AES key, then the AES-CTR encryption of a 4-byte big-endian name length, the
     * name bytes and the body. For name "a.txt" the header is 1 + 512 + 4 + 5 = 522 bytes before
     * the body. Throws IOException when the vault is not ready.
     */
    public InputStream encryptStream(String name, InputStream in) throws IOException {
        if (!isReady)
            throw new IOException();

        var publicKey = getKeys().key;

        final var header = new ByteArrayOutputStream(2048);
        header.write(VaultKeys.VERSION);

        final SecretKey key = VaultKeys.generateAesKey();
        header.write(VaultKeys.rsaCrypt(publicKey, key.getEncoded()));

        // Encoded with the platform default charset, the same one readHeader uses to decode the
        // name.
        final byte[] nameBytes = name.getBytes();

        var intermediate = new ByteArrayOutputStream();
        var dataOut = new DataOutputStream(intermediate);
        dataOut.writeInt(nameBytes.length);
        dataOut.write(nameBytes);
        dataOut.flush();

        byte[] nameLengthBytes = intermediate.toByteArray();

        // One cipher instance encrypts the name block and then the body, so the body continues the
        // counter stream right after the header; the header must therefore be read first, which
        // ChainedInputStream ensures.
        Cipher sc = VaultKeys.aesCtrCipher(key, true);
        final byte[] headerBytes = sc.update(nameLengthBytes);
        header.write(headerBytes);

        final byte[] headerByteArray = header.toByteArray();
        InputStream headerStream = new ByteArrayInputStream(headerByteArray);
        // This stream runs the encrypting cipher sc over the plaintext as it is read.
        InputStream bodyInStream = new DecryptingInputStream(in, sc, null);

        return new ChainedInputStream(headerStream, bodyInStream);
    }

    /**
     * Opens an encrypted file of the vault and reads its header.
     */
    @NonNull
    public VaultFileInput openDecryptedFile(@Nullable PrivateKey sourcePrivateKey, @NonNull Uri uri) throws IOException {
        // An explicit key takes precedence over the thread or field key. The URI must lie under
        // the vault's data folder; a missing key or an outside URI throws FileNotFoundException.
        PrivateKey pk = sourcePrivateKey != null
                ? sourcePrivateKey : getPrivateKey();

        if (pk == null ||
                !Debug.check(FileOps.isFileUnder(paths.dataFile, uri))) {
            Analytics.logParams("vault_failed_to_open_file");
            throw new FileNotFoundException();
        }

        File file = new File(uri.getPath());

        // On success the returned VaultFileInput holds the stream built on this file and must be
        // closed by the caller; on IOException the file is closed here before rethrowing.
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            return VaultKeys.readHeader(in, pk, uri);
        } catch (IOException e) {
            IoUtils.closeQuietly(in);
            throw e;
        }
    }


    /**
     * Thread-local key first, then the shared field; null means neither is set.
     */
    public final PrivateKey getPrivateKey() {
        PrivateKey threadKey = privateKeyThreadLocal.get();
        return threadKey != null ? threadKey : privateKey;
    }

    /**
     * True while a new vault still waits for its keys to be written with creation allowed, or once
     * a private key is available. The waiter is copied to a local and read under its own lock, the
     * lock setKeyPair writes under.
     */
    public boolean isOpen() {
        final KeyPairWaiter waiter = pending;
        if (waiter != null) {
            boolean creating;
            synchronized (waiter) {
                creating = waiter.store != null && waiter.allowCreate;
            }
            if (creating)
                return true;
        }
        return getPrivateKey() != null;
    }

    /**
     * For a new vault the key holder comes from the waiter's awaitKeyHolder; otherwise it is the
     * holder loaded at open.
     */
    public final VaultKeyPair getKeys() {
        return pending != null ? pending.awaitKeyHolder() : keys;
    }

    /**
     * Maps a plain name to a fixed stored name, so the same name and salt always give the same
     * file name. SHA-512 over the salt followed by the UTF-8 name gives 64 bytes, a zero flag byte
     * makes 65, and unpadded URL-safe Base64 turns those into 87 characters, plus ".dat" for 91.
     * Returns the name unchanged when the vault is not ready.
     */
    public String encryptName(String name) {
        if (!Debug.check(isReady))
            return name;

        // The salt comes from the key holder's encryptedKey field.
        var fnSaltBytes = getKeys().encryptedKey;

        byte[] fileNamePlainBytes;
        try {
            fileNamePlainBytes = name.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw Debug.newAssertionError(e);
        }
        byte[] fileNameHashBytes = VaultKeys.sha512(fileNamePlainBytes, fnSaltBytes);

        var hashAndFlags = new byte[fileNameHashBytes.length + 1];
        hashAndFlags[0] = 0;
        System.arraycopy(fileNameHashBytes, 0, hashAndFlags, 1, fileNameHashBytes.length);
        var result = android.util.Base64.encodeToString(hashAndFlags,
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        return AppHelpers.concatStrings(result, ".dat");
    }
}
