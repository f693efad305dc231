/*
 * Drives LocalFileLoader.loadInBackground synchronously on real folders made on disk. grant gives
 * the storage permissions and mountStorage registers a mounted primary volume rooted at the
 * external storage directory; folder makes a uniquely named folder holding a subfolder, a plain
 * file and a dot file. The first test expects the listing without the dot file. The second expects
 * errors both without permission and, once permitted, for a folder outside the volume. Permissions
 * persist for the rest of a test, so the denied load must come before grant.
 */
package app.main.filemng.fragment.local;

import static org.junit.Assert.*;

import android.Manifest;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.LoadResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Browse a local folder: LocalFileLoader through its loader entry point, with the permission and storage-root branches. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileLoaderTest {

    /**
     * Grants both read and write, the pair the loader's permission branch is tested against.
     */
    private static void grant() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The device's shared storage as one mounted volume (Robolectric starts with none). */
    private static void mountStorage() {
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // The volume is primary, emulated, not removable and mounted, with its path at the
        // external storage directory.
        Shadows.shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build());
    }

    private static File folder(File parent) throws Exception {
        // The nanoTime suffix keeps each call's folder new, so mkdirs and createNewFile return
        // true rather than failing on a leftover.
        File dir = new File(parent, "browse-" + System.nanoTime());
        assertTrue(new File(dir, "sub").mkdirs());
        assertTrue(new File(dir, "a.txt").createNewFile());
        // A dot file that the listing is expected to leave out.
        assertTrue(new File(dir, ".hidden").createNewFile());
        return dir;
    }

    @Test
    public void listsVisibleFilesAndFoldersOfAFolderOnStorage() throws Exception {
        grant();
        mountStorage();
        File dir = folder(Environment.getExternalStorageDirectory());
        LoadResult r = new LocalFileLoader(dir, null).loadInBackground();
        // On failure the message is the error's stack trace, so the cause shows in the report.
        assertNull(android.util.Log.getStackTraceString(r.error), r.error);
        Set<String> names = new HashSet<>();
        for (FileEntry e : r.allEntries) names.add(e.getName());
        // Only "a.txt" and "sub" are expected: folders are listed and ".hidden" is not.
        assertEquals(new HashSet<>(java.util.Arrays.asList("a.txt", "sub")), names);
    }

    @Test
    public void noPermissionOrFolderOffStorageGiveErrors() throws Exception {
        // Neither permission nor volume is set up yet, so this load hits the permission branch.
        File dir = folder(Environment.getExternalStorageDirectory());
        LoadResult denied = new LocalFileLoader(dir, null).loadInBackground();
        assertNotNull("listed without storage permission", denied.error);

        grant();
        mountStorage();
        // The app's cache directory lies outside the mounted volume's path, which gives the
        // storage-root branch.
        File outside = folder(RuntimeEnvironment.getApplication().getCacheDir());
        LoadResult off = new LocalFileLoader(outside, null).loadInBackground();
        assertNotNull("listed a folder on no storage root", off.error);
        // On this error no entry list is produced at all, not even an empty one.
        assertNull(off.allEntries);
    }
}
