/*
 * Writes a ZIP with one entry into a temporary folder and lists its docs folder to get a
 * ZipFileEntry. It then follows that entry's content URI through ZipProvider. The entry's bytes
 * are read from the provider object the content resolver holds, and its name and size come from a
 * resolver query on the same URI.
 */
package com.fenlerel.archive.zip;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import app.archive.zip.ZipLoader;
import app.uri.ZipUris;

import com.fenlerel.libfilemng.entry.ZipFileEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Archive entry provider: another app reads one entry of a ZIP through the content URI a ZIP listing entry gives out. */
@RunWith(RobolectricTestRunner.class)
public class ZipProviderTest {
    /**
     * The rule creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void entryUriStreamsTheEntryWithItsNameAndSize() throws Throwable {
        File f = tmp.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry("docs/note.txt"));
            // "hello provider" is 14 ASCII bytes, which is the size the query below must report.
            out.write("hello provider".getBytes(StandardCharsets.US_ASCII));
            out.closeEntry();
        }
        // The archive URI is built from the file's URI and then given the docs child, so the
        // listing covers that folder only.
        Uri docs = ZipUris.buildChildUri(ZipUris.fromString(Uri.fromFile(f).toString(), null), "docs");
        // note.txt is the only entry under docs, so it is item 0 of the listing.
        ZipFileEntry entry = (ZipFileEntry) ZipLoader.listZipEntries(docs).get(0);
        Uri uri = entry.buildEntryUri(null);
        assertEquals(ZipProvider.AUTHORITY, uri.getAuthority());

        // The provider registered from the manifest; its stream is read directly (closing a resolver pipe needs java.io opened to Robolectric on JDK 17).
        ZipProvider provider = (ZipProvider) RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(uri).getLocalContentProvider();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = provider.openInputStream(uri)) {
            byte[] buf = new byte[256];
            // Reading stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        assertEquals("hello provider", b.toString("US-ASCII"));

        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The display name is the entry's last path segment, note.txt, without the docs
            // folder.
            assertEquals("note.txt", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(14, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }
}
