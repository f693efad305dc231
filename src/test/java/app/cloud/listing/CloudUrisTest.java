/*
 * Checks the static helpers of CloudUris on fixed ids, with no server. A FileId becomes a uri
 * whose encoded key decodes back to the FileId, and the path, title, revision and kind of virtual
 * folder are read from the uri.
 */
package app.cloud.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.fenlerel.connect.common.files.FileId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Vendor-drive uris: a file id goes to a uri and back, with its path, title and revision. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudUrisTest {

    /**
     * A file under the folder Docs/; the child's key holds '*' and ':' and its name a space, all
     * of which must survive the uri.
     */
    private static FileId chain() {
        FileId docs = new FileId("acc1", "k-docs", null, "Docs/");
        return new FileId("acc1", "k*file:1", docs, "a b.txt");
    }

    @Test
    public void fileIdRoundTripsThroughItsUri() {
        Uri uri = CloudUris.toUri(chain());
        assertEquals("acc1", CloudUris.getRootSegment(uri));
        // The uri has three path segments for this chain of a folder and a file.
        assertEquals(3, uri.getPathSegments().size());
        // The account comes from the encoded key, not from the second argument.
        FileId back = CloudUris.toFileId(CloudUris.getEncodedKey(uri), "other");
        assertEquals("acc1", back.getAccount());
        assertEquals("k*file:1", back.getKey());
        assertEquals("a b.txt", CloudUris.getDisplayTitle(uri));
        assertEquals("Docs/a b.txt", CloudUris.getPathString(uri, false));
        // With true, the folder's path keeps its trailing slash.
        assertEquals("Docs/", CloudUris.getPathString(CloudUris.toUri(chain().getParent()), true));
    }

    @Test
    public void aNameWithoutKeyKeepsItsPercentAndStar() {
        FileId docs = new FileId("acc1", "k-docs", null, "Docs/");
        // With no key, the name alone must keep '%' and '*' through the uri.
        Uri uri = CloudUris.toUri(new FileId("acc1", null, docs, "50% off*.txt"));
        assertEquals("50% off*.txt", CloudUris.getDisplayTitle(uri));
        assertEquals("Docs/50% off*.txt", CloudUris.getPathString(uri, false));
    }

    @Test
    public void revisionIsPinnedWithoutChangingTheFile() {
        Uri uri = CloudUris.toUri(chain());
        Uri pinned = CloudUris.withRevision(uri, "r7");
        // Pinning a revision leaves the decoded FileId unchanged; the key gains ":r7", and a null
        // revision gives back the first uri.
        assertEquals(CloudUris.toFileId(CloudUris.getEncodedKey(uri), null),
                CloudUris.toFileId(CloudUris.getEncodedKey(pinned), null));
        assertTrue(CloudUris.getEncodedKey(pinned).endsWith(":r7"));
        assertEquals(uri, CloudUris.withRevision(pinned, null));
    }

    @Test
    public void keysThatNameNoCreatedFileGiveNoFileId() {
        // Null, empty and the recents key decode to no FileId, and the root uri has no encoded
        // key.
        assertNull(CloudUris.toFileId(null, "acc1"));
        assertNull(CloudUris.toFileId("", "acc1"));
        assertNull(CloudUris.toFileId(CloudUris.RECENTS_KEY, "acc1"));
        assertNull(CloudUris.getEncodedKey(CloudUris.buildRootUri("acc1")));
        // A key encoded with no account takes the account passed to toFileId.
        assertEquals("acc1", CloudUris.toFileId(CloudUris.encodeFileKey(null, "k2", null), "acc1").getAccount());
        // another service's id after the '*' (a Box file's) names no file of this drive
        assertNull(CloudUris.toFileId("bm90ZXMudHh0", "acc1"));
    }

    @Test
    public void virtualFoldersAreToldApart() {
        Uri root = CloudUris.buildRootUri("acc1");
        // Virtual folders are written as name*key segments under the root.
        Uri backups = root.buildUpon().appendPath("Backups*" + CloudUris.BACKUPS_KEY).build();
        Uri inBackups = backups.buildUpon().appendPath("Phone*" + CloudUris.encodeFileKey("acc1", "p1", null)).build();
        Uri shared = root.buildUpon().appendPath("Shared*" + CloudUris.SHARED_WITH_ME_KEY).build();
        Uri recents = root.buildUpon().appendPath("Recent*" + CloudUris.RECENTS_KEY).build();

        assertTrue(CloudUris.isRootUri(root));
        assertFalse(CloudUris.isRootUri(backups));
        assertTrue(CloudUris.isBackupUri(backups));
        // The backups folder itself is a backup uri; a folder inside it is a backup folder
        // instead.
        assertFalse(CloudUris.isBackupUri(inBackups));
        assertTrue(CloudUris.isBackupFolder(inBackups));
        assertTrue(CloudUris.isSharedUri(shared));
        assertFalse(CloudUris.isSharedUri(recents));
        assertTrue(CloudUris.isRecentFiles(recents));
        // A uri of another account kind is not a backup folder, even with a Backups segment.
        assertFalse(CloudUris.isBackupFolder(Uri.parse("account://dropbox/acc1/Backups*backups")));
    }
}
