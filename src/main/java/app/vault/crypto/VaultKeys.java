/*
 * Supplies the vault's cryptographic building blocks: RSA-OAEP wrapping of per-record AES keys,
 * AES-CTR ciphers, salted SHA-512, a password-derived key and an Android Keystore key. Encrypted
 * records hold a 512-byte RSA block with a fresh AES key, followed by a CTR-encrypted 4-byte
 * length and that many bytes. readHeader expects a leading version byte before this, while
 * writeEncrypted and readDecryptedString use none. Algorithm setup failures are turned into
 * assertion errors rather than checked exceptions.
 */
package app.vault.crypto;

import static com.fenlerel.android.ui.Debug.check;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.fenlerel.android.ui.Debug;

import crypto.DecryptingInputStream;
import app.lib.security.RandomHolder;
import com.fenlerel.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public class VaultKeys {
    /**
     * First byte of each encrypted file; readHeader rejects any other value.
     */
    static final int VERSION = 0;
    /**
     * Length of one RSA-encrypted block, equal to the RSA modulus size in bytes; every reader
     * reads exactly this many bytes.
     */
    static final int RSA_ENCRYPTED_KEY_LENGTH = 512;
    /**
     * Matches the 256-bit keys requested in generateAesKey, which checks the encoded length.
     */
    static final int AES_KEY_LENGTH = 32;
    static final int AES_BLOCK_LENGTH = 16;

    /**
     * Key derived from a password with PBKDF2 (1000 iterations, 256-bit output), kept together
     * with the salt used.
     */
    public static class PasswordKey {
        public final SecretKey key;
        public byte[] salt;

        public PasswordKey(String password, byte[] salt) {
            try {
                // Copied so later changes to the caller's array cannot alter the stored salt.
                this.salt = Arrays.copyOf(salt, salt.length);

                char[] pass = password.toCharArray();

                final var secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
                PBEKeySpec pbeKeySpec = new PBEKeySpec(pass, salt, 1000, 256);
                key = secretKeyFactory.generateSecret(pbeKeySpec);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                throw Debug.newAssertionError(e);
            }
        }

        /**
         * SHA-512 over the salt followed by the derived key bytes.
         */
        public byte[] hashKey() {
            return sha512(key.getEncoded(), salt);
        }

        /**
         * AES-CTR encryption of the encoded private key under the password key; CTR without
         * padding keeps the output as long as the input.
         */
        public byte[] wrapPrivateKey(PrivateKey privateKey) {
            try {
                var keyBytes = privateKey.getEncoded();
                final Cipher cipher = aesCtrCipher(key, true);
                return cipher.doFinal(keyBytes);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                throw Debug.newAssertionError(e);
            }
        }
    }

    /**
     * Reads a record written by writeEncrypted. It reads exactly 512 RSA bytes, and fewer throws
     * IOException naming the count and source. It then RSA-decrypts the AES key and reads a 4-byte
     * length plus that many bytes through the CTR stream, decoded with the default charset. No
     * version byte is expected.
     */
    public static String readDecryptedString(InputStream in, PrivateKey privateKey, @Nullable Object sourceUri) throws IOException {
        byte[] rsaEncryptedAesKeyBytes = new byte[RSA_ENCRYPTED_KEY_LENGTH];
        int fill = IoUtils.readFully(in, rsaEncryptedAesKeyBytes);
        if (!check(fill == rsaEncryptedAesKeyBytes.length))
            throw new IOException("fill:" + fill + " " + sourceUri);

        byte[] decryptedAesKeyBytes = rsaCrypt(privateKey, rsaEncryptedAesKeyBytes);

        Cipher
                sc = aesCtrCipher(new SecretKeySpec(decryptedAesKeyBytes, "AES"), false);
        var decryptingIn = new DataInputStream(new DecryptingInputStream(in, sc, null));
        int length = decryptingIn.readInt();
        byte[] bodyBytes = new byte[length];
        decryptingIn.readFully(bodyBytes);
        return new String(bodyBytes);
    }

    public static SecretKey generateAesKey() {
        try {
            final var keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(256, RandomHolder.secureRandom);
            SecretKey key = keyGen.generateKey();
            check(key.getEncoded().length == AES_KEY_LENGTH);
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw Debug.newAssertionError(e);
        }
    }

    /**
     * The salt goes into the digest before the data, so the result is SHA-512(salt followed by
     * data).
     */
    public static byte[] sha512(byte[] bytesToHash, byte[] saltBytes) {
        try {
            final var digest = MessageDigest.getInstance("SHA-512");
            digest.update(saltBytes);
            return digest.digest(bytesToHash);
        } catch (NoSuchAlgorithmException e) {
            throw Debug.newAssertionError(e);
        }
    }

    /**
     * Counterpart of readDecryptedString: writes the 512-byte RSA-wrapped AES key, then the CTR
     * encryption of a 4-byte big-endian length and the default-charset bytes. For "hi" that is 512
     * + 4 + 2 = 518 bytes.
     */
    public static void writeEncrypted(String s, PublicKey publicKey, OutputStream out) throws IOException {
        SecretKey key = generateAesKey();
        var keyBytes = key.getEncoded();
        var encryptedWithAes = rsaCrypt(publicKey, keyBytes);
        out.write(encryptedWithAes);
        var strBytes = s.getBytes();

        int bufferSize = 1024;
        var bufferOut = new ByteArrayOutputStream(bufferSize);
        var dataOut = new DataOutputStream(bufferOut);
        dataOut.writeInt(strBytes.length);
        dataOut.write(strBytes);
        dataOut.flush();
        byte[] intermediate = bufferOut.toByteArray();

        byte[] body = aesCtrCipher(key, true).update(intermediate);
        out.write(body);
    }

    public static final byte[] zeroIv = new byte[AES_BLOCK_LENGTH];

    /**
     * wrapMode true encrypts and false decrypts; every cipher starts from zeroIv, so a reader
     * decrypts correctly only when it starts at the first byte the writer encrypted.
     */
    public static Cipher aesCtrCipher(SecretKey key, boolean wrapMode) {
        try {
            final var cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(wrapMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    key, new IvParameterSpec(zeroIv), RandomHolder.secureRandom);
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw Debug.newAssertionError(e);
        }
    }

    /**
     * Picks the mode from the key type: a public key encrypts, a private key decrypts, and any
     * other key throws. OAEP uses SHA-256 as digest and MGF1 with SHA-1, and decryption succeeds
     * only with these same parameters on both sides.
     */
    public static Cipher rsaCipher(Key key) {
        try {
            var cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            int opMode;
            if (key instanceof PublicKey)
                opMode = Cipher.ENCRYPT_MODE;
            else if (key instanceof PrivateKey)
                opMode = Cipher.DECRYPT_MODE;
            else
                throw Debug.unexpectedValue(key);
            cipher.init(opMode, key, new OAEPParameterSpec("SHA-256",
                    "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));

            check(cipher.getBlockSize() >= 32);
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw Debug.newAssertionError(e);
        }
    }

    /**
     * A public-key result must be 512 bytes, the length every reader expects. A wrong private key
     * or a damaged block raises BadPaddingException, which surfaces as an assertion error rather
     * than an IOException.
     */
    public static byte[] rsaCrypt(Key key, byte[] args) {
        try {
            var result = rsaCipher(key).doFinal(args);

            if (key instanceof PublicKey) {
                check(result.length == RSA_ENCRYPTED_KEY_LENGTH);
            }

            return result;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw Debug.newAssertionError(e);
        }
    }

    @NonNull
    public static VaultFileInput readHeader(InputStream fileIn, PrivateKey privateKey, @Nullable Object sourceUri) throws IOException {
        // read returns -1 on an empty file, which gives "fmt:-1" in the message.
        int version = fileIn.read();

        if (version != VERSION)
            throw new IOException("fmt:" + version + " " + sourceUri);

        byte[] rsaBuf = new byte[RSA_ENCRYPTED_KEY_LENGTH];
        int fill = IoUtils.readFully(fileIn, rsaBuf);
        if (!check(fill == rsaBuf.length))
            throw new IOException("fill:" + fill + " " + sourceUri);

        byte[] decryptedAesKeyBytes = rsaCrypt(privateKey, rsaBuf);

        // The decrypting cipher advances through the name here, so the returned stream continues
        // straight into the body.
        final Cipher sc = aesCtrCipher(new SecretKeySpec(decryptedAesKeyBytes, "AES"), false);

        var decryptingIn = new VaultFileInput();

        decryptingIn.stream = new DecryptingInputStream(fileIn, sc, null);
        DataInputStream ddIn = new DataInputStream(decryptingIn.stream);

        int length = ddIn.readInt();
        byte[] result = new byte[length];
        ddIn.readFully(result);
        // For name "a.txt": 5 + 4 + 1 + 512 = 522, the offset of the body within the file.
        decryptingIn.name = new String(result);
        // name + int length field + version byte + RSA encrypted key
        decryptingIn.totalLength = length + 4 + 1 + RSA_ENCRYPTED_KEY_LENGTH;

        return decryptingIn;
    }

    /**
     * Creates an AES key in the Android Keystore under alias "fpKey-" plus vaultName, usable in
     * both directions with CBC and PKCS7 padding. Any failure is logged and yields null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static SecretKey generateKeyStoreKey(String vaultName) {
        try {
            var keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyStore.load(null);

            String alias = VaultFiles.FP_KEY_PREFIX + vaultName;
            keyGenerator.init(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            return keyGenerator.generateKey();
        } catch (Exception e) {
            Debug.logException(e);
            return null;
        }
    }
}
