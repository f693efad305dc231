/*
 * Decrypts a ZIP AES encrypted entry stream byte by byte. The constructor reads the salt and two
 * password-check bytes from the start of the stream and derives key material with PBKDF2 from the
 * password. It rejects a wrong password before any data is read. read then XORs each source byte
 * with a keystream made by AES-encrypting the incrementing 16-byte counter from CounterStream,
 * which is counter mode. Instances are built only through open.
 */
package com.fenlerel.zipcrypt;

import com.fenlerel.office.exceptions.FileCorruptedException;
import com.fenlerel.office.exceptions.PasswordInvalidException;
import com.fenlerel.office.exceptions.UnsupportedCryptographyException;
import com.fenlerel.office.util.BooleanHolder;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipExtraField;

public final class ZipAesInputStream extends InputStream
{
    private InputStream source;
    private CipherInputStream cipherStream;

    private ZipAesInputStream(InputStream in, ZipArchiveEntry entry, String password) throws IOException
    {
        // An empty password is rejected before any stream bytes are consumed.
        if (password.length() <= 0)
        {
            throw new PasswordInvalidException();
        }

        final ZipExtraField extra = entry.getExtraField(AesExtraField.HEADER_ID);
        if (!(extra instanceof AesExtraField))
        {
            throw new FileCorruptedException();
        }
        final AesExtraField aesExtra = (AesExtraField)extra;

        this.source = in;

        try
        {
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            final char[] passChars = password.toCharArray();
            // The salt is 8, 12 or 16 bytes for strength 1, 2 or 3; getting fewer bytes than that
            // is treated as a corrupt entry.
            final int saltSize = 4 * (aesExtra.strength - 1) + 8;
            final byte[] salt = new byte[saltSize];
            if (saltSize != source.read(salt))
            {
                throw new FileCorruptedException();
            }
            // Bits requested: an AES key, a second key of the same size and 16 bits of check
            // value; for strength 1 that is 2*128+16 = 272 bits, or 34 bytes.
            final int totalSize = 2 * aesExtra.getKeySize() + 16;
            final SecretKey secret = factory.generateSecret(new PBEKeySpec(passChars, salt, 1000, totalSize));
            final byte[] secretBytes = secret.getEncoded();
            final int keySize = aesExtra.getKeySize();
            final int checkA = source.read();
            final int checkB = source.read();
            // After end of stream read returns -1, so a negative second byte means the check value
            // is truncated.
            if (checkB < 0)
            {
                throw new FileCorruptedException();
            }
            // The check bytes follow both keys: index keySize/4 is byte 32 for a 128-bit key,
            // which is 2*16.
            if ((checkA != (secretBytes[keySize / 4] & 255)) || (checkB != (secretBytes[keySize / 4 + 1] & 255)))
            {
                throw new PasswordInvalidException();
            }
            final Cipher cipher = Cipher.getInstance("AES");
            // Only the first keySize/8 bytes form the AES key; the cipher encrypts even while
            // decrypting because counter mode XORs the encrypted counter with the data in both
            // directions.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretBytes, 0, keySize / 8, "AES"));
            final CounterStream gentleCounterStream = new CounterStream();
            this.cipherStream = new CipherInputStream(gentleCounterStream, cipher);
        }

        catch (final NoSuchAlgorithmException e)
        {
            throw new UnsupportedCryptographyException();
        }

        catch (final GeneralSecurityException e)
        {
            // check what exactly could go wrong
            throw new RuntimeException(e);
        }
    }

    /**
     * validState is set to true before the stream is built; a wrong password shows up as
     * PasswordInvalidException from the constructor instead.
     */
    public static InputStream open(InputStream in, ZipArchiveEntry entry, String password, BooleanHolder validState) throws IOException
    {
        if (validState != null)
        {
            validState.value = true;
        }
        return new ZipAesInputStream(in, entry, password);
    }

    @Override
    public final int available() throws IOException { return source.available(); }

    @Override
    public final void close() throws IOException { source.close(); }

    @Override
    public final int read() throws IOException
    {
        // Each source byte consumes exactly one keystream byte, which keeps the two streams
        // aligned; at end of source no keystream byte is taken.
        int sourceC = source.read();
        if (sourceC >= 0)
        {
            final int secondC = cipherStream.read();
            sourceC = sourceC ^ secondC;
        }
        return sourceC;
    }

    static final class CounterStream extends InputStream
    {
        /**
         * Starting at 16 forces an increment on the first read, so the first block is counter
         * value 1.
         */
        private int position = 16;
        private byte[] counter = new byte[16];

        @Override
        public final int read()
        {
            if (position == 16)
            {
                position = 0;
                // Little-endian increment: byte 0 is bumped, and the carry moves to the next byte
                // only when a byte wraps to 0, so ff 00 becomes 00 01.
                for (int i = 0; i < 16; i++)
                {
                    if (++counter[i] != 0)
                    {
                        break;
                    }
                }
            }
            return counter[position++] & 255;
        }
    }
}
