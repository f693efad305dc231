/*
 * Reads and writes an archive extra field of at least seven bytes. The layout is a two-byte
 * version, the vendor bytes `'A' 'E'`, a one-byte strength and a two-byte compression method,
 * followed by optional trailing bytes kept in `extraData`. The same bytes serve both the local and
 * the central directory copy. Parsing rejects fields shorter than seven bytes or with a strength
 * outside 1 to 3.
 */
package app.zip.crypto;

import com.fenlerel.office.exceptions.FileCorruptedException;

import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipShort;

public class AesExtraField implements ZipExtraField {
  public static final ZipShort HEADER_ID = new ZipShort(0x9901);
  /**
   * Seven bytes: 2 version + 2 vendor + 1 strength + 2 compression method.
   */
  public static final ZipShort BASE_LENGTH = new ZipShort(7);
  private static final byte[] VENDOR_ID = {'A', 'E'};

  public int version;
  public int strength;
  public int compressionMethod;
  public byte[] extraData;

  @Override public ZipShort getHeaderId() {
    return HEADER_ID;
  }

  @Override public ZipShort getLocalFileDataLength() {
    if (null == extraData) {
      return BASE_LENGTH;
    } else {
      // Example: three trailing bytes give a length of 7 + 3 = 10.
      return new ZipShort(BASE_LENGTH.getValue() + extraData.length);
    }
  }

  @Override public byte[] getLocalFileDataData() {
    final byte[] bytes = new byte[getLocalFileDataLength().getValue()];
    ZipShort.putShort(version, bytes, 0);
    bytes[2] = VENDOR_ID[0];
    bytes[3] = VENDOR_ID[1];
    // Only the low byte of `strength` is written.
    bytes[4] = (byte)strength;
    ZipShort.putShort(compressionMethod, bytes, 5);
    if (null != extraData) {
      System.arraycopy(extraData, 0, bytes, 7, extraData.length);
    }
    return bytes;
  }

  @Override public byte[] getCentralDirectoryData() {
    return getLocalFileDataData();
  }

  @Override public ZipShort getCentralDirectoryLength() {
    return this.getLocalFileDataLength();
  }

  @Override public void parseFromCentralDirectoryData(final byte[] data, int offset, int length) throws ZipException {
    // The central directory copy parses the same way as the local one.
    parseFromLocalFileData(data, offset, length);
  }

  @Override public void parseFromLocalFileData(final byte[] data, int offset, int length) throws ZipException {
    // Shorter fields cannot hold the fixed layout, so they count as corruption.
    if (7 > length) {
      throw new FileCorruptedException();
    }
    this.version = ZipShort.getValue(data, offset);
    // Bytes 2 and 3, the vendor bytes, are skipped when parsing.
    this.strength = 0xFF & data[offset + 4];
    if (1 > strength || 3 < strength) {
      throw new FileCorruptedException();
    }
    this.compressionMethod = ZipShort.getValue(data, offset + 5);
    // What remains after the fixed seven bytes becomes `extraData`.
    length -= 7;

    // extraData stays null when the field is exactly 7 bytes, so the length is 7.
    if (0 < length) {
      this.extraData = new byte[length];
      System.arraycopy(data, offset + 7, extraData, 0, length);
    }
  }
}
