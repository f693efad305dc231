/*
 * Decrypts an AES-encrypted archive entry by XORing each stored byte with a counter-mode
 * keystream. The constructor consumes the stream's header in order: a salt of 4 × (1 + strength)
 * bytes, then two password-verifier bytes. Key material comes from PBKDF2 with HMAC-SHA1 over the
 * password and salt. `initCipher` then wraps `CtrBlockStream` in a `CipherInputStream`, so reading
 * the wrapper yields encrypted counter blocks as the keystream. Only after these steps does
 * `read()` return plaintext.
 */
package app.zip.crypto;

import com.fenlerel.office.exceptions.FileCorruptedException;
import com.fenlerel.office.exceptions.PasswordInvalidException;
import com.fenlerel.office.exceptions.UnsupportedCryptographyException;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipExtraField;

public final class AesZipInputStream extends InputStream {
  public static final int BASE_OFFSET = 0;
  public CipherInputStream cipherStream;
  public InputStream source;

  public AesZipInputStream(final InputStream stream, ZipArchiveEntry zipEntry, final String password) throws IOException {
    // An empty password is rejected before any byte of `source` is consumed.
    if (password.length() <= 0)
      throw new PasswordInvalidException();
    final ZipExtraField field = zipEntry.getExtraField(AesExtraField.HEADER_ID);
    // A missing field, or a field parsed as another type, counts as corruption.
    if (false == field instanceof AesExtraField)
      throw new FileCorruptedException();
    final AesExtraField extraField = (AesExtraField)field;
    this.source = stream;
    try {
      final byte[] key = deriveKey(password, extraField);
      // Key size in bits: strength 1 gives 128, 2 gives 192, and 3 gives 256.
      final int keySize = (1 + extraField.strength) << 6;

      verifyPassword(key, keySize);
      initCipher(key, keySize);
    } catch (NoSuchAlgorithmException e) {
      throw new UnsupportedCryptographyException();
    } catch (GeneralSecurityException e) {
      // Other security failures are rethrown unchecked rather than as `IOException`.
      throw new RuntimeException(e);
    }
  }

  @Override public int available() throws IOException {
    return source.available();
  }

  public final byte[] deriveKey(final String password, final AesExtraField extraField) throws IOException, GeneralSecurityException {
    final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
    final char[] passwordChars = password.toCharArray();
    // Example: strength 3 gives a 16-byte salt, and strength 1 gives 8 bytes.
    final int saltSize = 4 * (1 + extraField.strength);
    final byte[] salt = new byte[saltSize];
    // A salt cut short by the end of the stream is treated as corruption.
    int saltRead = 0;
    for (int r; saltRead < saltSize && 0 < (r = source.read(salt, saltRead, saltSize - saltRead)); )
      saltRead += r;
    if (saltSize != saltRead)
      throw new FileCorruptedException();
    final int keySize = (1 + extraField.strength) << 6;
    // Derives 2 × keySize + 16 bits; for strength 3 that is 528 bits, or 66 bytes: two 32-byte
    // keys then two verifier bytes.
    final KeySpec spec = new PBEKeySpec(passwordChars, salt, 1000, 2 * keySize + 16);
    return factory.generateSecret(spec).getEncoded();
  }

  @Override public void close() throws IOException {
    source.close();
  }

  public final void initCipher(final byte[] key, final int keySize) throws GeneralSecurityException {
    final Cipher cipher = Cipher.getInstance("AES");
    // Only the first `keySize / 8` bytes form the AES key; encrypt mode is used because
    // counter-mode keystream comes from encrypting counter blocks.
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, keySize / 8, "AES"));
    this.cipherStream = new CipherInputStream(new CtrBlockStream(), cipher);
  }

  public final void verifyPassword(final byte[] key, final int keySize) throws IOException {
    final int b0 = source.read();
    final int b1 = source.read();
    // A negative second byte means the stream ended inside the verifier.
    if (0 > b1)
      throw new FileCorruptedException();

    // The two verifier bytes follow both derived keys
    if (b0 != (key[keySize / 4] & 0xFF) ||
        b1 != (key[1 + (keySize / 4)] & 0xFF)) {
      throw new PasswordInvalidException();
    }
  }

  @Override public int read() throws IOException {
    final int c = source.read();
    if (0 > c)
      return c;
    // Keystream advances only when a real data byte is read, which keeps it aligned with the
    // ciphertext.
    return c ^ cipherStream.read();
  }

  // Supplies little-endian counter blocks, incremented before each block
  public static class CtrBlockStream extends InputStream {
    /**
     * Starting at 16 forces an increment before first use, so the first block is 01 followed by
     * fifteen zero bytes.
     */
    public int pos = 16;
    public byte[] counter = new byte[16];

    @Override public int read() throws IOException {
      if (pos == counter.length) {
        pos = 0;
        // Carry moves toward higher indexes; for example, FF 00 becomes 00 01.
        for (int i = 0; i < counter.length; i++)
          if (0 != ++counter[i])
            break;
      }
      return 0xFF & counter[pos++];
    }
  }
}
