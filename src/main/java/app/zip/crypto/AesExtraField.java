package app.zip.crypto;

import com.fenlerel.office.exceptions.FileCorruptedException;
import com.fenlerel.tworowsmenutoolbar.R$color;

import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipShort;

/**
 * AES extra field body: version (2 bytes), the vendor bytes 'A','E', strength (1 byte),
 * compression method (2 bytes), then any further bytes kept as they are.
 */
public class AesExtraField implements ZipExtraField {
  public static final ZipShort HEADER_ID = new ZipShort(0x9901);
  public static final ZipShort BASE_LENGTH = new ZipShort(7);
  private static final byte[] VENDOR_ID = {'A', 'E'};

  public int version;
  public int strength;
  public int compressionMethod;
  public byte[] extraData;

  @Override public ZipShort a() {
    return HEADER_ID;
  }

  @Override public ZipShort b() {
    // The length is 7 plus the length of extraData.
    if (null == extraData) {
      return BASE_LENGTH;
    } else {
      return new ZipShort(BASE_LENGTH.getValue() + extraData.length);
    }
  }

  @Override public byte[] d() {
    final byte[] bytes = new byte[b().getValue()];
    R$color.writeShort(bytes, 0, (short)version);
    bytes[2] = VENDOR_ID[0];
    bytes[3] = VENDOR_ID[1];
    bytes[4] = (byte)strength;
    R$color.writeShort(bytes, 5, (short)compressionMethod);
    if (null != extraData) {
      System.arraycopy(extraData, 0, bytes, 7, extraData.length);
    }
    return bytes;
  }

  @Override public byte[] e() {
    return d();
  }

  @Override public ZipShort g() {
    return this.b();
  }

  @Override public void h(final byte[] data, int offset, int length) throws ZipException {
    // h parses the same way as c.
    c(data, offset, length);
  }

  @Override public void c(final byte[] data, int offset, int length) throws ZipException {
    if (7 > length) {
      throw new FileCorruptedException();
    }
    this.version = R$color.readShort(data, offset);
    this.strength = 0xFF & data[offset + 4];
    // Only strengths 1 to 3 are accepted, because AesZipInputStream sizes the key and salt from
    // this value.
    if (1 > strength || 3 < strength) {
      throw new FileCorruptedException();
    }
    this.compressionMethod = R$color.readShort(data, offset + 5);
    length -= 7;

    // extraData stays null when the field is exactly 7 bytes, so b reports 7.
    if (0 < length) {
      this.extraData = new byte[length];
      System.arraycopy(data, offset + 7, extraData, 0, length);
    }
  }
}
