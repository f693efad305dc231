/*
 * Writes a small RAR 4 archive byte by byte: the marker, a main archive header, stored entries
 * that are each a file header followed by raw bytes, and an end block. block wraps a header's
 * fields with its CRC, type, flags and size; entry builds a file header's fields and appends the
 * data; writeRar saves the result as pack.rar in a fresh folder. The tests open the archive in the
 * launcher to get a RarDirFragment and run its loader, list a folder uri with RarLoader, or tap
 * through the UI to check Recent files.
 */
package com.fenlerel.libfilemng.fragment.archive.rar;

import static org.junit.Assert.*;

import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import app.accounts.files.FileEntry;
import app.archive.rar.RarLoader;
import app.navdrawer.NavDrawerHostTest;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import app.ribbon.viewoptions.LoadResult;

/** RAR archive: a .rar file opened in the launcher lists the archive's top level, and its folder lists what is inside;
 * a file tapped in the archive stands in Recent files. */
@RunWith(RobolectricTestRunner.class)
public class RarDirFragmentTest {

    /** One RAR 4 block header: CRC16 (low half of CRC32 over the rest), type, flags, size, then the fields. */
    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] fields) {
        // The CRC covers type, flags, size and fields but not itself, so the header is built in
        // its own buffer before the CRC is known.
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(type);
        le(h, flags, 2);
        // The size counts the whole header, 2 CRC + 1 type + 2 flags + 2 size = 7 bytes plus the
        // fields; the main header with 6 field bytes gives 13.
        le(h, 7 + fields.length, 2);
        h.write(fields, 0, fields.length);
        byte[] b = h.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(b);
        // le keeps the low two bytes of the CRC32 value, which is the CRC16 the header must carry.
        le(out, (int) crc.getValue(), 2);
        out.write(b, 0, b.length);
    }

    /**
     * Writes the lowest n bytes of v, least significant first, and write(int) keeps only the low 8
     * bits of each shifted value; v = 0x1234 with n = 2 gives 0x34 then 0x12.
     */
    private static void le(ByteArrayOutputStream o, long v, int n) {
        for (int i = 0; i < n; i++) o.write((int) (v >>> (8 * i)));
    }

    /** A stored (uncompressed) RAR 4 entry; a null body makes a folder. */
    private static void entry(ByteArrayOutputStream out, String name, byte[] body) {
        // A folder gets an empty array, so both of its sizes are 0 and its CRC is that of no
        // bytes.
        byte[] data = body != null ? body : new byte[0];
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        le(f, data.length, 4);          // packed size
        le(f, data.length, 4);          // unpacked size
        f.write(2);                     // host OS: Windows
        le(f, crc.getValue(), 4);
        le(f, 0x5A8C6000L, 4);          // DOS time
        f.write(20);                    // version to extract
        f.write(0x30);                  // method: store
        le(f, n.length, 2);
        // File attributes: 0x20 for a file and 0x10 for a folder, the DOS archive and directory
        // bits.
        le(f, body != null ? 0x20 : 0x10, 4);
        f.write(n, 0, n.length);
        // Block type 0x74 is a file header, and the extra 0xE0 flag bits are added only for
        // folders, where they mark a directory entry.
        block(out, 0x74, 0x8000 | (body != null ? 0 : 0xE0), f.toByteArray());
        // The data follows its header directly, and its length equals the packed size written
        // above, so a reader can skip to the next block.
        out.write(data, 0, data.length);
    }

    private static File writeRar() throws Exception {
        return writeRar(true);
    }

    private static File writeRar(boolean withEntries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00}, 0, 7);
        // Type 0x73 is the main archive header, here with flags 0 and six zero field bytes.
        block(out, 0x73, 0, new byte[6]);
        if (withEntries) {
            // The folder is written before the file inside it, and the backslash in
            // "docs\\note.txt" places note.txt under docs.
            entry(out, "docs", null);
            entry(out, "docs\\note.txt", "hello rar".getBytes(StandardCharsets.US_ASCII));
            entry(out, "readme.txt", "top".getBytes(StandardCharsets.US_ASCII));
        }
        // The 0x7B block ends the archive; with withEntries false the file holds only the marker,
        // the main header and this block.
        block(out, 0x7B, 0x4000, new byte[0]);
        File dir = StorageTestSupport.freshFile("rar-");
        assertTrue(dir.mkdirs());
        File f = new File(dir, "pack.rar");
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    /**
     * Fails on any loader error, using its stack trace as the message, then keys the entries by
     * name; a duplicate name would keep only the last one.
     */
    private static Map<String, FileEntry> list(LoadResult r) {
        assertNull(android.util.Log.getStackTraceString(r.error), r.error);
        Map<String, FileEntry> byName = new HashMap<>();
        for (FileEntry e : r.allEntries) byName.put(e.getName(), e);
        return byName;
    }

    @Test
    public void rarFileListsItsFoldersAndFiles() throws Throwable {
        StorageTestSupport.grantStorage();
        Fragment shown = StorageTestSupport.openInLauncher(writeRar());
        assertTrue(String.valueOf(shown), shown instanceof RarDirFragment);

        // The top level must hold exactly docs and readme.txt, since note.txt lives only under
        // docs.
        Map<String, FileEntry> root = list(((RarDirFragment) shown).createLoader().loadInBackground());
        assertEquals(root.keySet().toString(), 2, root.size());
        assertTrue(root.get("docs").isDirectory());
        assertFalse(root.get("readme.txt").isDirectory());

        // The folder entry's uri goes straight into a new RarLoader to list what is inside it.
        Map<String, FileEntry> docs = list(new RarLoader(root.get("docs").getUri()).loadInBackground());
        assertEquals(docs.keySet().toString(), 1, docs.size());
        assertFalse(docs.get("note.txt").isDirectory());
    }

    @Test
    public void anEmptyRarFileListsNothing() throws Throwable {
        StorageTestSupport.grantStorage();
        Fragment shown = StorageTestSupport.openInLauncher(writeRar(false));
        assertTrue(String.valueOf(shown), shown instanceof RarDirFragment);
        assertTrue(list(((RarDirFragment) shown).createLoader().loadInBackground()).isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aFileTappedInTheArchiveIsARecentFile() throws Throwable {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        // The launcher opens the folder that holds pack.rar, not the archive itself, so the
        // archive is entered by a tap.
        NorveTroBrowserWithDrawer host = (NorveTroBrowserWithDrawer) StorageTestSupport.openInLauncher(writeRar().getParentFile()).getActivity();
        FileListTapTest.tap(host, "pack.rar");
        FileListTapTest.tap(host, "readme.txt");
        // Recent files is opened through the navigation drawer row for srfUri before the row for
        // readme.txt is looked up.
        NavDrawerHostTest.tap(host, FileEntry.srfUri);
        assertNotNull("readme.txt is not in the recent files", FileListTapTest.row(host, "readme.txt"));
    }
}
