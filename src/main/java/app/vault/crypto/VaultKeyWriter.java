/*
 * Holds the vault file paths and password, and creates or finalizes the key files on disk.
 * isVaultPresent first promotes newly written key files to their final names, then reports whether
 * a password-hash file exists. writeVaultKeys writes a fresh salt, the password hash, the public
 * key, the password-wrapped private key and the file-name key, and caches the keys on this object.
 */
package app.vault.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.backup.UriOps;
import app.cache3.CacheCrypto;
import app.files.saf.SafFiles;

import com.fenlerel.android.ui.Debug;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

public class VaultKeyWriter {
   @NonNull
   public final VaultFiles paths;
   public int version;
   public String password;
   public PrivateKey privateKey;
   public VaultKeyPair keyHolder;

   public VaultKeyWriter(@NonNull VaultFiles paths, @Nullable String password) {
      this.version = -1;
      this.paths = paths;
      this.password = password;
   }

   public final boolean isVaultPresent() {
      // With no pending new hash file, presence depends on the existing hash file alone.
      if (!this.paths.newPwHashFile.exists()) {
         return this.paths.pwHashFile.exists();
      } else {
         // The new private-key file is renamed first, so the hash file is promoted only after its
         // key. A failed rename reports the vault absent and leaves the new hash file where it is.
         if (this.paths.newPrivateKeyFile.exists()) {
            VaultFiles files = this.paths;
            boolean renamed = SafFiles.renameFile(files.newPrivateKeyFile, files.privateKeyFile.getName());
            UriOps.UriResolver resolver = UriOps.resolver;
            if (!Debug.check(renamed)) {
               return false;
            }
         }

         VaultFiles files = this.paths;
         boolean renamed = SafFiles.renameFile(files.newPwHashFile, files.pwHashFile.getName());
         UriOps.UriResolver resolver = UriOps.resolver;
         // The vault counts as present only when the new hash file was renamed to its final name.
         return Debug.check(renamed);
      }
   }

   @WorkerThread
   public boolean writeVaultKeys(KeyPair pair) {
      // Without a password nothing can be derived, so no file is written and false is returned.
      if (Debug.checkSilently(this.password == null)) {
         return false;
      } else {
         try {
            // Each call uses a fresh 64-byte salt. It is saved in pwSaltFile so the same password
            // key can be derived again later.
            byte[] salt = new byte[64];
            SecureRandom random = CacheCrypto.random;
            random.nextBytes(salt);
            VaultFiles.writeBase64(this.paths.pwSaltFile, salt);
            VaultKeys.PasswordKey passwordKey = new VaultKeys.PasswordKey(this.password, salt);
            VaultFiles.writeBase64(this.paths.pwHashFile, passwordKey.hashKey());
            // A separate 64-byte random key, the salt of the hashed file names, is paired with the
            // public key; it goes to fnSaltFile as it is, since VaultCipher reads it back without a
            // password.
            byte[] key = new byte[64];
            random.nextBytes(key);
            PublicKey publicKey = pair.getPublic();
            this.keyHolder = new VaultKeyPair(key, publicKey);
            VaultFiles.writeBase64(this.paths.publicKeyFile, publicKey.getEncoded());
            PrivateKey privateKey = this.privateKey = pair.getPrivate();
            VaultFiles.writeBase64(this.paths.privateKeyFile, passwordKey.wrapPrivateKey(privateKey));
            VaultFiles.writeBase64(this.paths.fnSaltFile, this.keyHolder.encryptedKey);
         } catch (IOException e) {
            // A write failure is reported and returns false. Files written before the failure are
            // not removed here.
            Debug.reportException(e);
            return false;
         }

         return true;
      }
   }
}
