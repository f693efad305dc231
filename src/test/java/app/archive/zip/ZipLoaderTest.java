/*
 * Writes small archives with commons-compress and reads them back through the app's loader and zip
 * classes. writeZip adds a folder, a plain file inside it and one stored entry under traditional
 * encryption. The encrypted entry is produced by zipCrypto with the k0 to k2 fields, which it
 * resets at each call. The encoding test writes its own archive.
 */
package app.archive.zip;

import static org.junit.Assert.*;

import android.net.Uri;

import app.ribbon.viewoptions.LoadResult;
import app.uri.ZipUris;

import com.fenlerel.libfilemng.entry.ZipDirEntry;
import com.fenlerel.libfilemng.entry.ZipFileEntry;
import com.fenlerel.office.exceptions.PasswordInvalidException;
import com.fenlerel.office.filesList.NeedZipEncodingException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/** Browse a ZIP archive: listing through ZipLoader, entry data through ZipFileEntry, ZipCrypto passwords, name encodings. */
@RunWith(RobolectricTestRunner.class)
public class ZipLoaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fifteen ASCII bytes, so its encrypted form is 12 + 15 = 27 bytes, the compressed size set on
     * its entry.
     */
    private static final byte[] SECRET = "top secret text".getBytes(StandardCharsets.US_ASCII);

    // --- traditional PKWARE encryption, only to write the test's archive ---
    private static final int[] CRC = new int[256];
    static {
        // Fills the byte-wise CRC-32 lookup table for the reflected polynomial 0xEDB88320, the
        // same checksum as java.util.zip.CRC32; upd uses it to advance the keys.
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            CRC[n] = c;
        }
    }
    private int k0, k1, k2;
    private void upd(int b) {
        // k0 and k2 each advance by one CRC table step and k1 by a multiply-and-add on the low
        // byte of k0; int overflow wraps, and that wrapping is part of the arithmetic.
        k0 = CRC[(k0 ^ b) & 0xFF] ^ (k0 >>> 8);
        k1 = (k1 + (k0 & 0xFF)) * 134775813 + 1;
        k2 = CRC[(k2 ^ (k1 >>> 24)) & 0xFF] ^ (k2 >>> 8);
    }
    /**
     * The password is fed into keys that start from the scheme's fixed values. A 12-byte header of
     * eleven filler bytes and the top byte of the CRC goes before the data, so a reader can test a
     * password by decrypting the header alone. Each byte is XORed with a keystream byte taken from
     * k2 and then fed to upd in plain form, so that reader and writer stay in step.
     */
    private byte[] zipCrypto(byte[] plain, long crc, String password) {
        k0 = 0x12345678; k1 = 0x23456789; k2 = 0x34567890;
        for (char c : password.toCharArray()) upd(c);
        byte[] in = new byte[12 + plain.length];
        for (int i = 0; i < 11; i++) in[i] = (byte) (i * 37 + 5);
        in[11] = (byte) (crc >>> 24);
        System.arraycopy(plain, 0, in, 12, plain.length);
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            int t = (k2 | 2) & 0xFFFF;
            out[i] = (byte) (in[i] ^ ((t * (t ^ 1)) >>> 8));
            upd(in[i] & 0xFF);
        }
        return out;
    }

    private File writeZip() throws Exception {
        File f = tmp.newFile("test.zip");
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(f)) {
            out.putArchiveEntry(new ZipArchiveEntry("docs/"));
            out.closeArchiveEntry();
            out.putArchiveEntry(new ZipArchiveEntry("docs/readme.txt"));
            out.write("hello zip".getBytes(StandardCharsets.US_ASCII));
            out.closeArchiveEntry();

            CRC32 crc = new CRC32();
            crc.update(SECRET);
            byte[] enc = zipCrypto(SECRET, crc.getValue(), "pw123");
            ZipArchiveEntry e = new ZipArchiveEntry("secret.txt");
            // STORED, with the sizes (15 and 27) and the CRC given up front, lets
            // addRawArchiveEntry copy the encrypted bytes unchanged.
            e.setMethod(ZipArchiveEntry.STORED);
            e.setSize(SECRET.length);
            e.setCompressedSize(enc.length);
            e.setCrc(crc.getValue());
            out.addRawArchiveEntry(e, new ByteArrayInputStream(enc));
        }
        // The writer refuses encrypted raw entries: set the encryption flag in both headers afterwards.
        byte[] b = Files.readAllBytes(f.toPath());
        byte[] name = "secret.txt".getBytes(StandardCharsets.US_ASCII);
        // Scans for PK signatures. Bytes 3 and 4 mark a local header, with its flags at offset 6
        // and its name at 30; bytes 1 and 2 mark a central header, with flags at 8 and the name at
        // 46. Only headers named secret.txt get bit 0, the encryption flag, set.
        for (int i = 0; i + 46 + name.length <= b.length; i++) {
            if (b[i] != 'P' || b[i + 1] != 'K') continue;
            int flags = b[i + 2] == 3 && b[i + 3] == 4 ? 6 : b[i + 2] == 1 && b[i + 3] == 2 ? 8 : -1;
            int nameAt = flags == 6 ? 30 : 46;
            if (flags > 0 && Arrays.equals(Arrays.copyOfRange(b, i + nameAt, i + nameAt + name.length), name))
                b[i + flags] |= 1;
        }
        Files.write(f.toPath(), b);
        return f;
    }

    /**
     * Copies until read returns no bytes, then closes the stream and decodes the bytes as ASCII.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toString("US-ASCII");
    }


    @Test
    public void loaderListsFoldersAndFilesAndReadsAnEntry() throws Throwable {
        Uri root = ZipUris.fromString(Uri.fromFile(writeZip()).toString(), null);
        // The root lists only docs and secret.txt, because docs/readme.txt sits inside the folder;
        // hence the expected count of 2.
        LoadResult r = new ZipLoader(root).loadInBackground();
        assertNull(android.util.Log.getStackTraceString(r.error), r.error);
        assertEquals(2, r.allEntries.size());
        ZipDirEntry docs = null;
        ZipFileEntry secret = null;
        for (Object e : r.allEntries) {
            if (e instanceof ZipDirEntry) docs = (ZipDirEntry) e;
            if (e instanceof ZipFileEntry) secret = (ZipFileEntry) e;
        }
        assertNotNull(docs);
        assertNotNull(secret);

        List<?> inDocs = ZipLoader.listZipEntries(ZipUris.buildChildUri(root, "docs"));
        assertEquals(1, inDocs.size());
        assertEquals("hello zip", read(((ZipFileEntry) inDocs.get(0)).openStream(null)));
    }

    @Test
    public void zipCryptoEntryNeedsTheRightPassword() throws Throwable {
        ZipFile zip = new ZipFile(writeZip(), null);
        ZipArchiveEntry e = zip.nameMap.get("secret.txt").getFirst();
        assertEquals("top secret text", read(zip.getInputStream(e, "pw123")));
        // A null password, an empty one and a one-character change must each raise
        // PasswordInvalidException.
        for (String wrong : new String[]{null, "", "pw124"}) {
            try {
                read(zip.getInputStream(e, wrong));
                fail("password " + wrong + " accepted");
            } catch (PasswordInvalidException expected) {
            }
        }
        zip.close();
    }

    @Test
    public void legacyNamesAskForAnEncodingUntilOneIsChosen() throws Throwable {
        File f = tmp.newFile("cp437.zip");
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(f)) {
            // Cp437 names without the language flag or Unicode extra fields leave nothing in the
            // archive that says how the names decode, so the loader has to be told.
            out.setEncoding("Cp437");
            out.setUseLanguageEncodingFlag(false);
            out.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.NEVER);
            out.putArchiveEntry(new ZipArchiveEntry("\u00c4rger.txt"));
            out.write(1);
            out.closeArchiveEntry();
        }
        String archive = Uri.fromFile(f).toString();
        try {
            ZipLoader.listZipEntries(ZipUris.fromString(archive, null));
            fail("no encoding asked for");
        } catch (NeedZipEncodingException expected) {
        }
        // With the encoding the user picked, the archive lists and the name decodes.
        List<?> listed = ZipLoader.listZipEntries(ZipUris.fromString(archive, "Cp437"));
        assertEquals(1, listed.size());
        assertEquals("\u00c4rger.txt", ((ZipFileEntry) listed.get(0)).getName());
    }
}
