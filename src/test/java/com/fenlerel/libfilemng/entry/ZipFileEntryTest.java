/*
 * Builds a one-entry zip with java.util.zip in a temporary folder, opens it with ZipFile, takes
 * the raw entry for "docs/notes.txt" from its name map and wraps it in a ZipFileEntry together
 * with the archive's zip uri. The test then checks the entry's metadata, reads its bytes back
 * through openContent, and splits its uri into scheme, entry path and archive uri with ZipUris.
 * The ZipFile is closed last, after the content stream has been closed.
 */
package com.fenlerel.libfilemng.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.archive.zip.ZipFile;
import app.uri.ZipUris;

/** A file inside a real zip: its name, its content, its uri, read-only. */
@RunWith(RobolectricTestRunner.class)
public class ZipFileEntryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsAnEntryOfARealZip() throws Exception {
        File file = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("docs/notes.txt"));
            out.write("zipped".getBytes("UTF-8"));
            out.closeEntry();
        }
        ZipFile zip = new ZipFile(file, null);
        // nameMap holds a list-like value for each name, and getFirst takes the first entry stored
        // under "docs/notes.txt".
        ZipArchiveEntry raw = zip.nameMap.get("docs/notes.txt").getFirst();
        Uri zipUri = ZipUris.toZipUri(Uri.fromFile(file), "");
        ZipFileEntry entry = new ZipFileEntry(zip, raw, zipUri);

        // The assertion expects getParentId to give the last name segment, "notes.txt", and not
        // the folder "docs".
        assertEquals("notes.txt", entry.getParentId());
        assertFalse(entry.isEncrypted());
        assertTrue(entry.isReadOnly());
        assertEquals(file.getAbsolutePath(), entry.getZipName());
        // The 16-byte buffer is larger than the six bytes of "zipped", so one read is expected to
        // return them all; n bounds the decoded string.
        byte[] buf = new byte[16];
        int n;
        try (InputStream in = entry.openContent()) {
            n = in.read(buf);
        }
        assertEquals("zipped", new String(buf, 0, n, "UTF-8"));

        Uri uri = entry.getUri();
        assertEquals("zip", uri.getScheme());
        assertEquals("docs/notes.txt", ZipUris.getEntryPath(uri));
        // The archive part must come back as the same string that Uri.fromFile gave to toZipUri.
        assertEquals(Uri.fromFile(file).toString(), ZipUris.getArchiveUri(uri));
        zip.close();
    }
}
