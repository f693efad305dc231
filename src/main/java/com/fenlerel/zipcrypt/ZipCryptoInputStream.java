/*
 * Decrypts an entry protected by traditional ZIP password encryption. Three 32-bit keys start from
 * fixed values, take in each password character, and then advance with every decrypted byte, so
 * bytes must be read strictly in order. The constructor consumes the 12-byte encryption header
 * through read. When asked, it also reports whether the header's last byte matches the entry's
 * CRC, which serves as a password check.
 */
package com.fenlerel.zipcrypt;

import com.fenlerel.office.exceptions.FileCorruptedException;
import com.fenlerel.office.exceptions.PasswordInvalidException;
import com.fenlerel.office.util.BooleanHolder;
import com.fenlerel.util.CrcUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public final class ZipCryptoInputStream extends InputStream
{
    private InputStream source;
    private int key0;
    private int key1;
    private int key2;

    private ZipCryptoInputStream(InputStream in, CharSequence password, ZipArchiveEntry entry, BooleanHolder validState) throws IOException
    {
        key0 = 0x12345678;
        key1 = 0x23456789;
        key2 = 0x34567890;
        source = in;
        initKeys(password);
        final byte[] crypt = new byte[12];
        // InputStream.read(byte[]) calls the single-byte read below, so the header is decrypted
        // and advances the keys.
        if (read(crypt) != crypt.length)
        {
            throw new FileCorruptedException();
        }
        if (validState != null)
        {
            final long crc = entry.getCrc();
            if (crc >= 0)
            {
                // Compares the last header byte with the top byte of the CRC, so CRC 0xA1B2C3D4
                // expects 0xA1; an unknown, negative CRC gives false.
                validState.value = (((crypt[11] & 255) == ((int)crc >>> 24)));
            }
            else
            {
                validState.value = false;
            }
        }
    }

    public static InputStream open(InputStream in, CharSequence password, ZipArchiveEntry entry, BooleanHolder validState) throws IOException
    {
        return new ZipCryptoInputStream(in, password, entry, validState);
    }

    private void updateKeys(int charAt)
    {
        key0 = ~CrcUtils.updateCrc32(~key0, charAt);
        key1 += key0 & 255;
        key1 = key1 * 134775813 + 1;
        key2 = ~CrcUtils.updateCrc32(~key2, key1 >>> 24);
    }

    private void initKeys(CharSequence password)
    {
        for (int i = 0; i < password.length(); i++)
        {
            final char charAt = password.charAt(i);
            // Characters above 255 have no single-byte form for the key update and are rejected.
            if ((charAt & 65280) != 0)
            {
                throw new PasswordInvalidException();
            }
            updateKeys(charAt);
        }
    }

    @Override
    public final int available() throws IOException { return source.available(); }

    @Override
    public final void close() throws IOException { source.close(); }

    @Override
    public final int read() throws IOException
    {
        final int i = source.read();
        if (i < 0)
        {
            return i;
        }
        // The keystream byte comes from the low 16 bits of key2, and the keys are then updated
        // with the decrypted byte, so each byte's decryption depends on all earlier plaintext.
        final int i2 = (key2 | 2) & 65535;
        final int i3 = ((i2 * (i2 ^ 1)) & 65535) >>> 8;
        final int i4 = (i ^ (i3 & 255));
        updateKeys(i4);
        return i4;
    }

    @Override
    public final long skip(long byteCount) throws IOException
    {
        // Bytes are decrypted one at a time rather than skipped in the source, because each byte
        // must advance the keys; the return value is the count actually consumed, which is smaller
        // at end of stream.
        long i = 0;
        while (true)
        {
            if (i >= byteCount)
            {
                break;
            }
            final int read = read();
            if (read < 0)
            {
                break;
            }
            i++;
        }
        return i;
    }
}
