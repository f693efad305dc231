/*
 * Checks how ZipEntryNode turns a list of archive entries into a folder tree, and how
 * AesExtraField reads and writes the WinZip AES extra field. The tree is built from path-keyed
 * entries, each holding a list of ZipArchiveEntry objects, and is then searched with find. The
 * field is parsed from raw local-file bytes, read back through its public fields, and serialised
 * again.
 */
package app.zip.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenlerel.office.exceptions.FileCorruptedException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.junit.Test;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** The ZIP directory tree as ZipLoader walks it (job 31) and the WinZip AES extra field (job 30). */
public class ZipEntryNodeTest {

    /**
     * Wraps one ZipArchiveEntry in a one-element list keyed by the same path, the shape the
     * ZipEntryNode constructor takes.
     */
    private static Map.Entry<String, LinkedList<ZipArchiveEntry>> entry(String path) {
        LinkedList<ZipArchiveEntry> list = new LinkedList<>();
        list.add(new ZipArchiveEntry(path));
        return new AbstractMap.SimpleEntry<>(path, list);
    }

    @Test
    public void findWalksFoldersAndStopsAtFiles() {
        List<Map.Entry<String, LinkedList<ZipArchiveEntry>>> entries = new ArrayList<>();
        entries.add(entry("docs/a.txt"));
        entries.add(entry("docs/sub/b.txt"));
        entries.add(entry("top.txt"));
        ZipEntryNode root = new ZipEntryNode(entries);

        // A lone slash resolves to the root itself. Paths work with or without a leading slash, as
        // "/docs" and "docs/sub/b.txt" below show.
        assertSame(root, root.find("/"));
        Object docs = root.find("/docs");
        assertTrue(docs instanceof ZipEntryNode);
        Object b = root.find("docs/sub/b.txt");
        assertTrue(b instanceof ZipArchiveEntry);
        assertEquals("docs/sub/b.txt", ((ZipArchiveEntry) b).getName());
        assertTrue(root.find("top.txt") instanceof ZipArchiveEntry);
        // A path that goes on past a file gives null, as does a path through a folder that does
        // not exist.
        assertNull(root.find("top.txt/inner"));
        assertNull(root.find("missing/x"));
    }

    @Test
    public void aesFieldRoundTripsAndRefusesBadStrength() throws Exception {
        // Bytes 0–1 are the version and 2–3 the vendor letters. The asserts below show byte 4 read
        // as strength and bytes 5–6 as the little-endian compression method.
        byte[] data = {2, 0, 'A', 'E', 3, 8, 0};
        AesExtraField field = new AesExtraField();
        field.parseFromLocalFileData(data, 0, data.length);
        assertEquals(3, field.strength);
        assertEquals(8, field.compressionMethod);
        // The reported length is all 7 bytes, so serialising gives back the same layout: version
        // at 0, vendor at 2, method at 5.
        assertEquals(7, field.getLocalFileDataLength().getValue());
        byte[] out = field.getLocalFileDataData();
        assertEquals(2, out[0]);
        assertEquals('A', out[2]);
        assertEquals(8, out[5]);

        // Only the strength byte differs from the valid input. Parsing must throw
        // FileCorruptedException, otherwise fail() ends the test.
        byte[] bad = {2, 0, 'A', 'E', 4, 8, 0};
        try {
            new AesExtraField().parseFromLocalFileData(bad, 0, bad.length);
            fail();
        } catch (FileCorruptedException expected) {
        }
    }
}
