/*
 * Decrypts the traditional archive password scheme. Three 32-bit keys start from fixed constants
 * and are mixed with each password character. The constructor then decrypts the 12-byte header
 * through `read()`, which also feeds every plaintext byte back into the keys, so all later reads
 * return plaintext in step. When `result` is non-null, it records whether the last header byte
 * matches the top byte of the entry's CRC.
 */
package app.zip.crypto;

import com.fenlerel.office.exceptions.FileCorruptedException;
import com.fenlerel.office.exceptions.PasswordInvalidException;

import app.core.main.common.VerifyResult;
import app.files.CrcTable;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public final class ZipCryptoInputStream extends InputStream {
  public int key0 = 0x12345678;
  public int key1 = 0x23456789;
  public int key2 = 0x34567890;
  public InputStream source;

  public ZipCryptoInputStream(final InputStream stream, final CharSequence password, ZipArchiveEntry zipEntry, VerifyResult result) throws IOException {
    this.source = stream;
    for (int i = 0; i < password.length(); i++) {
      final char c = password.charAt(i);
      // Characters above 0xFF cannot be mixed in as single bytes and are rejected.
      if (0 != (c & 0xFF00))
        throw new PasswordInvalidException();
      updateKeys(c);
    }
    final byte[] checkBuffer = new byte[12];
    // Reads through this class's `read()`, so the header is decrypted and the keys advance; fewer
    // than 12 bytes count as corruption.
    if (12 != read(checkBuffer))
      throw new FileCorruptedException();
    if (null != result) {
      final long crc = zipEntry.getCrc();
      // A negative CRC from `ZipArchiveEntry` means it is unknown, so no match can be confirmed.
      if (false == (crc < 0)) {
        result.value = (0xFF & checkBuffer[11]) == (0xFFFFFFFFL & crc) >>> 24;
      } else {
        result.value = false;
      }
    }
  }

  @Override public int available() throws IOException {
    return source.available();
  }

  public final void updateKeys(final int c) {
    key0 = ~CrcTable.update(~key0, c);
    key1 += key0 & 0xFF;
    // Linear congruential step applied after adding the low byte of `key0`.
    key1 = key1 * 134775813 + 1;
    key2 = ~CrcTable.update(~key2, key1 >>> 24);
  }

  @Override public void close() throws IOException {
    source.close();
  }

  @Override public long skip(long n) throws IOException {
    long i = 0;
    // Each skipped byte is decrypted rather than skipped in `source`, because the keys must absorb
    // every plaintext byte.
    for (; i < n && 0 <= read(); i++);
    return i;
  }

  @Override
  public int read() throws IOException {
    final int c = source.read();
    if (0 > c) {
      return c;
    }
    // With t = key2 | 2, the keystream byte is bits 8–15 of the low 16 bits of t × (t ^ 1).
    final int k = (((short)((key2 | 2) * ((key2 | 2) ^ 1))) >>> 8) & 0xFF;
    final int d = c ^ k;
    updateKeys(d);
    return 0xFF & d;
  }
}
