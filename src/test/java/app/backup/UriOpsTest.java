/*
 * Exercises UriOps on real files in a temporary folder and on parsed URIs. It covers listing and
 * reading a local folder, the failure for a missing one, and names, parents and extensions. It
 * also covers unwrapping deep-search URIs, account URI rules, path prefix arithmetic, breadcrumbs,
 * and the round trip from a local file to the app's content URI and back.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.accounts.files.FileEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;

/**
 * The URI facade: what a location is, its name, parent and breadcrumbs, its entry and children.
 */
@RunWith(RobolectricTestRunner.class)
public class UriOpsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsAndReadsALocalFolder() throws Throwable {
        // The fixture is one five-byte file and one empty subfolder, so the listing must hold
        // exactly these two names.
        File dir = tmp.newFolder("docs");
        File a = new File(dir, "a.txt");
        try (FileOutputStream out = new FileOutputStream(a)) {
            out.write("hello".getBytes("UTF-8"));
        }
        new File(dir, "sub").mkdir();

        FileEntry[] children = UriOps.enumFolder(Uri.fromFile(dir), true, null);
        Set<String> names = new HashSet<>();
        for (FileEntry e : children) {
            names.add(e.getName());
        }
        assertEquals(2, children.length);
        assertTrue(names.contains("a.txt"));
        assertTrue(names.contains("sub"));

        FileEntry entry = UriOps.getEntry(Uri.fromFile(a), null);
        assertNotNull(entry);
        // Reading the first byte proves openInputStream3 serves the file's content, not just its
        // metadata.
        try (InputStream in = UriOps.openInputStream3(Uri.fromFile(a))) {
            assertEquals('h', in.read());
        }
        // A missing file gives a null entry rather than an exception, unlike listing a missing
        // folder below.
        assertNull(UriOps.getEntry(Uri.fromFile(new File(dir, "missing")), null));
    }

    /**
     * Listing a folder that does not exist must throw FileNotFoundException instead of returning
     * an empty array.
     */
    @Test(expected = FileNotFoundException.class)
    public void listingAMissingFolderFails() throws Throwable {
        UriOps.enumFolder(Uri.fromFile(new File(tmp.getRoot(), "nope")), true, null);
    }

    @Test
    public void namesParentsAndSearchWrapping() {
        Uri file = Uri.parse("file:///sdcard/Download/report.pdf");
        assertEquals("report.pdf", UriOps.getFileName(file));
        assertEquals(Uri.parse("file:///sdcard/Download"), UriOps.getParentUri(file));
        // The extension comes back without its dot.
        assertEquals("pdf", UriOps.getMimeExtension(file));

        Uri search = Uri.parse("deepsearch://").buildUpon().appendPath("file:///sdcard/Download").build();
        assertEquals(Uri.parse("file:///sdcard/Download"), UriOps.unwrapDeepSearchUri(search));
        assertTrue(UriOps.isSearchUriAny(search));
        assertEquals("file", UriOps.getSchemeOf(search));

        // An account URI with only an authority has no parent. With a path, the parent drops the
        // last segment.
        assertNull(UriOps.getParentUri(Uri.parse("account://dorleria")));
        assertEquals(Uri.parse("account://dorleria/me"), UriOps.getParentUri(Uri.parse("account://dorleria/me/Docs")));
    }

    @Test
    public void accountUris() {
        // Cloud accounts are recognised by their authority, so "dropbox" counts and "unknown" does
        // not.
        assertTrue(UriOps.isCloudAccountUri(Uri.parse("account://dropbox/me/x")));
        assertFalse(UriOps.isCloudAccountUri(Uri.parse("account://unknown/me")));
        assertTrue(UriOps.isDorleRiaUri(Uri.parse("account://dorleria/me")));
        // The account key is the authority plus the first path segment.
        assertEquals("dorleria/me", UriOps.getAccountKey(Uri.parse("account://dorleria/me/Docs")));
        assertTrue(UriOps.isRemoteUri(Uri.parse("ftp://host/dir")));
        assertFalse(UriOps.isRemoteUri(Uri.parse("file:///sdcard")));
    }

    @Test
    public void pathRules() {
        // Prefixes are compared by whole segments: "/a/b" covers "/a/b/c" but not "/a/bc". A
        // trailing slash is ignored, so equal paths also match.
        assertTrue(UriOps.isPathPrefix("/a/b", "/a/b/c"));
        assertTrue(UriOps.isPathPrefix("/a/b/", "/a/b"));
        assertFalse(UriOps.isPathPrefix("/a/b", "/a/bc"));
        assertEquals("c/d", UriOps.getRelativePath("/a/b", "/a/b/c/d"));
        assertNull(UriOps.getRelativePath("/a/b", "/x"));
        // Depth counts the segments below the base: 2 for "/a/b/c" under "/a", 0 for the base
        // itself, and -1 when the path lies outside it.
        assertEquals(2, UriOps.getPathDepth("/a", "/a/b/c"));
        assertEquals(0, UriOps.getPathDepth("/a", "/a"));
        assertEquals(-1, UriOps.getPathDepth("/a", "/b"));
    }

    @Test
    public void breadcrumbsOfALocalFolderEndAtIt() throws Exception {
        File dir = tmp.newFolder("x", "y");
        List<LocationInfo> crumbs = UriOps.getLocationInfo2(Uri.fromFile(dir));
        assertNotNull(crumbs);
        // The breadcrumb list ends with the folder itself, named by its last segment.
        LocationInfo last = crumbs.get(crumbs.size() - 1);
        assertEquals("y", last.name);
        assertEquals(Uri.fromFile(dir), last.uri);
    }

    @Test
    public void theAppsOwnContentUriResolvesBackAndServesTheFile() throws Throwable {
        File a = tmp.newFile("shared.txt");
        try (FileOutputStream out = new FileOutputStream(a)) {
            out.write("served".getBytes("UTF-8"));
        }
        // A local file becomes a content URI that resolveContentUri, getFileUriForContent and
        // getEntry all map back to the same file URI.
        Uri content = UriOps.getOpenableUri(Uri.fromFile(a), null);
        assertEquals("content", content.getScheme());
        assertEquals(Uri.fromFile(a), UriOps.resolveContentUri(content, true));
        // the music player and the viewers ask for the local file behind it
        assertEquals(Uri.fromFile(a), UriOps.getFileUriForContent(content));
        FileEntry entry = UriOps.getEntry(content, null);
        assertNotNull(entry);
        assertEquals(Uri.fromFile(a), entry.getUri());
        // Not closed: closing a ParcelFileDescriptor under Java 17 needs --add-opens java.base/java.io.
        InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().openInputStream(content);
        byte[] buf = new byte[16];
        // A single read of up to 16 bytes is expected to return all six bytes of "served".
        int n = in.read(buf);
        assertEquals("served", new String(buf, 0, n, "UTF-8"));
    }
}
