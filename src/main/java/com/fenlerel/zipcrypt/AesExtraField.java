/*
 * Reads and writes the ZIP AES extra field, header id 0x9901, which records an entry's AES key
 * strength and its real compression method. The local and central directory forms are identical,
 * so each central method delegates to its local counterpart. ZipAesInputStream reads strength and
 * getKeySize from a parsed instance to set up decryption.
 */
package com.fenlerel.zipcrypt;

import com.fenlerel.office.exceptions.FileCorruptedException;

import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipShort;

public final class AesExtraField implements ZipExtraField
{
    public static final ZipShort HEADER_ID = new ZipShort(0x9901);
    private static final ZipShort BASE_LENGTH = new ZipShort(7);
    /**
     * Package-visible so ZipAesInputStream can derive the salt size; parsing accepts only 1 to 3.
     */
    int strength;
    private int version;
    private byte[] extraData;
    private int compressionMethod;

    @Override
    public final ZipShort getHeaderId() { return HEADER_ID; }

    @Override
    public final void parseFromLocalFileData(byte[] buffer, int offset, int length)
    {
        // Seven bytes is the fixed part: version (2), vendor id (2), strength (1) and compression
        // method (2).
        if (length < 7)
        {
            throw new FileCorruptedException();
        }
        version = org.apache.poi.a.b.a(buffer, offset);
        strength = buffer[offset + 4] & 255;
        if ((strength <= 0) || (strength > 3))
        {
            throw new FileCorruptedException();
        }
        compressionMethod = org.apache.poi.a.b.a(buffer, offset + 5);
        // Bytes beyond the fixed seven are kept, so getLocalFileDataData writes them back
        // unchanged.
        if (length - 7 > 0)
        {
            extraData = new byte[length - 7];
            System.arraycopy(buffer, offset + 7, extraData, 0, extraData.length);
        }
    }

    @Override
    public final ZipShort getLocalFileDataLength() { return extraData == null ? BASE_LENGTH : new ZipShort(BASE_LENGTH.value + extraData.length); }

    @Override
    public final void parseFromCentralDirectoryData(byte[] buffer, int offset, int length) { parseFromLocalFileData(buffer, offset, length); }

    @Override
    public final ZipShort getCentralDirectoryLength() { return getLocalFileDataLength(); }

    @Override
    public final byte[] getLocalFileDataData()
    {
        final byte[] data = new byte[getLocalFileDataLength().value];
        org.apache.poi.a.b.a(data, 0, (short)version);
        // The vendor id is written as "AE" whatever was parsed, since parsing never reads bytes 2
        // and 3.
        data[2] = 'A';
        data[3] = 'E';
        data[4] = (byte)strength;
        org.apache.poi.a.b.a(data, 5, (short)compressionMethod);
        if (extraData != null)
        {
            System.arraycopy(extraData, 0, data, 7, extraData.length);
        }
        return data;
    }

    @Override
    public final byte[] getCentralDirectoryData() { return getLocalFileDataData(); }

    /**
     * Key size in bits: strength 1, 2 and 3 give 128, 192 and 256.
     */
    final int getKeySize() { return 128 + (strength - 1) * 64; }
}
