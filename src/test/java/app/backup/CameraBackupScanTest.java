/*
 * Fills a static list of image paths, writes matching files under DCIM/Camera and Pictures/Shots,
 * and registers MediaStoreProvider under the media store authority so the backup scan's queries
 * return those rows. The test then resets the config of the shared BackupManager.INSTANCE under
 * its lock and turns backup on. It polls isScanning while idling the main looper, so work the scan
 * posts back to the main thread can run. Once the scan ends, it reads the folder map and the
 * recorded camera path. The static list and the singleton's config are the state shared between
 * the test and the code under test.
 */
package app.backup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.fenlerel.libfilemng.BackupConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Camera auto-backup: turning backup on scans the media store, finds the camera folder and backs it up;
 * other media folders are listed but stay off.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraBackupScanTest {

    /** The system media store: one row per indexed file, matched by path prefix as MediaStore's LIKE does. */
    public static class MediaStoreProvider extends ReadOnlyProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the test can only
         * hand it rows through a class-level list; it must be filled before the scan queries it.
         */
        static final List<String> images = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor needs column names, so a null projection would leave no way to place
            // the path in the DATA column.
            assertNotNull("the media query names its columns", projection);
            MatrixCursor c = new MatrixCursor(projection);
            // Only image-table URIs get rows; any other media query gets an empty cursor with the
            // asked-for columns.
            if (!uri.getPath().contains("/images/"))
                return c;
            for (String path : images) {
                // The first selection argument is used as a path prefix once its % wildcards are
                // removed: ".../DCIM/%" becomes ".../DCIM/" and matches
                // ".../DCIM/Camera/IMG_1.jpg". With no arguments every path is returned.
                if (args != null && args.length > 0 && !path.startsWith(args[0].replace("%", "")))
                    continue;
                // Only the DATA column holds a value; every other requested column is null in each
                // row.
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++)
                    row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? path : null;
                c.addRow(row);
            }
            return c;
        }
    }

    /**
     * Writes a three-byte file so the path names a real, non-empty file, creating the folder if
     * needed, and returns the path for the provider's list.
     */
    private static String photo(File dir, String name) throws Exception {
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f.getPath();
    }

    @Test
    public void turningBackupOnFindsAndBacksUpTheCameraFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Shots");
        MediaStoreProvider.images.add(photo(camera, "IMG_1.jpg"));
        MediaStoreProvider.images.add(photo(shots, "s1.png"));
        // Registered after both paths are in the list, so the first query already sees them.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        BackupManager bm = BackupManager.INSTANCE;
        synchronized (bm) {
            // a fresh install's configuration: the manager is one object for the whole test run
            bm.config = new BackupConfig();
        }
        // The scan runs in the background; the loop allows at most 400 rounds of 25 ms, about ten
        // seconds of sleep.
        bm.setBackUpOn(true);
        for (int n = 0; n < 400 && bm.isScanning(); n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("the media scan never finished", bm.isScanning());

        Map<String, Boolean> dirs = bm.getDirs();
        // A folder missing from the map gives null, so the FALSE check also proves the Shots
        // folder was listed rather than skipped.
        assertEquals(Boolean.TRUE, dirs.get(camera.getPath()));
        assertEquals(Boolean.FALSE, dirs.get(shots.getPath()));
        // Read under the same lock used when the config was replaced.
        synchronized (bm) {
            assertEquals(camera.getPath(), bm.config.getCameraDirPath());
        }
        assertTrue(bm.isBackUpOn());
    }
}
