/*
 * Wraps cache streams in AES/CTR encryption or decryption with one 128-bit key named "cache". The
 * key is generated once and kept Base64-encoded in the private "cache_settings" preferences.
 * encryptStream starts a cipher with a fresh IV and hands the cipher and IV to
 * DecryptingInputStream. decryptStream reads a 16-byte IV from the head of the stream and wraps
 * the rest. On any failure both helpers report it and return the stream they were given.
 */
package app.cache3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlerel.android.ui.Debug;

import app.core2.BaseApplication;

import crypto.DecryptingInputStream;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers to encrypt/decrypt cache streams.
 */
public class CacheCrypto {

    // Shared source of randomness for key generation
    public final static SecureRandom random;

    static {
        // On API 26 and up, where getInstanceStrong exists, the strongest generator is used. Older
        // platforms, or a missing strong algorithm, fall back to the default SecureRandom, so
        // random is never left null.
        SecureRandom tmp = null;
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                tmp = SecureRandom.getInstanceStrong();
            } else {
                tmp = new SecureRandom();
            }
        } catch (NoSuchAlgorithmException e) {
            Debug.logException(e);
            tmp = new SecureRandom();
        }
        random = tmp;
    }
    /**
     * Retrieves the stored secret key for the given name or creates and stores a new one.
     * @return secret key, or null on failure.
     */
    public static SecretKey getOrCreateSecretKey(String name) {
        SecretKey secret = null;

        try {
            // Get the previous secret
            SharedPreferences prefs = BaseApplication.get().getSharedPreferences("cache_settings", Context.MODE_PRIVATE);
            // The entry is keyed by name plus "_key", so "cache" is stored under "cache_key". A
            // missing entry reads as empty and leads to generating a new key.
            String s = prefs.getString(name + "_key", "");

            if (!TextUtils.isEmpty(s)) {
                // A 128-bit key is 16 bytes, which encodes to 22 Base64 characters without
                // padding. A malformed stored value throws here and is caught below, so the method
                // returns null and leaves the stored entry as it is.
                byte[] rawSecret = Base64.decode(s.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
                secret = new SecretKeySpec(rawSecret, 0, rawSecret.length, "AES");
            }

            if (secret == null) {
                // Generate new secret
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128, random);
                secret = generator.generateKey();
                SharedPreferences sharedPreferences = BaseApplication.get().getSharedPreferences("cache_settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                String encodedKey = Base64.encodeToString(secret.getEncoded(), Base64.NO_PADDING | Base64.NO_WRAP);
                // apply() writes asynchronously, so the key is returned before it is necessarily
                // on disk.
                edit.putString(name + "_key", encodedKey).apply();
            }
        } catch (NoSuchAlgorithmException exc) {
            Debug.reportException(exc, "getOrCreateSecretKey cannot find algorithm");
        } catch (Exception exc) {
            Debug.reportException(exc, "while retrieving key");
        }

        return secret;
    }

    public static InputStream decryptStream(InputStream p) {
        try {
            Cipher dcipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKey key = getOrCreateSecretKey("cache");

            dcipher.init(Cipher.ENCRYPT_MODE, key);

            // The IV is stored at the start of the stream
            byte[] iv = new byte[16];
            int off = 0;
            // read may return fewer bytes than asked for, so this loops until 16 bytes arrive or
            // the stream ends.
            while (off < iv.length) {
                int n = p.read(iv, off, iv.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }

            // CTR without padding keeps ciphertext and plaintext the same length, so each
            // remaining byte maps to one byte of cached data.
            dcipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            p = new DecryptingInputStream(p, dcipher, null);
        } catch(Throwable e) {
            Debug.reportException(e, "while getencodestream");
        }
        return p;
    }

    public static InputStream encryptStream(InputStream p) {
        try {
            Cipher dcipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKey key = getOrCreateSecretKey("cache");

            dcipher.init(Cipher.ENCRYPT_MODE, key);

            // Init without parameters lets the cipher choose a random IV, which is read back here.
            // decryptStream expects those 16 bytes at the start of the stream.
            byte[] iv = dcipher.getIV();

            p = new DecryptingInputStream(p, dcipher, iv);
        } catch(Throwable e) {
            Debug.reportException(e, "while getencodestream");
        }
        return p;
    }
}
