/*
 * Checks under Robolectric that a mounted removable volume is announced to StorageReceiver
 * listeners and then shows up among the receiver's storage roots. The test sets up storage access
 * and a primary volume, then registers a shadow SD card volume. It adds a listener, broadcasts
 * ACTION_MEDIA_MOUNTED and idles the main looper so the broadcast is delivered. Only then does it
 * inspect the receiver's entries.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.accounts.files.FileEntry;

/** Storage volumes: a mounted SD card reaches the storage listeners and joins the storage roots, described as external. */
@RunWith(RobolectricTestRunner.class)
public class StorageReceiverTest {

    @Test
    public void aMountedSdCardIsReportedAndListedAsARoot() {
        Context app = RuntimeEnvironment.getApplication();
        // Storage access and the primary volume come first, because the last assertion expects
        // exactly two roots: the primary volume plus the SD card.
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File sd = new File(app.getFilesDir().getParentFile(), "storage/1A2B-3C4D");
        // mkdirs returns false when the directory already exists, so this relies on each test
        // getting a fresh sandbox.
        assertTrue(sd.mkdirs());
        // The description "SD card" given here is the name the root entry must carry later. The
        // flags make it a non-primary, non-emulated, removable, mounted volume.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("1A2B-3C4D", sd,
                "SD card", Process.myUserHandle(), "mounted").setIsPrimary(false).setIsEmulated(false).setIsRemovable(true).build());

        List<String> mounted = new ArrayList<>();
        StorageReceiver.getInstance().addListener(new StorageReceiver.StorageListener() {
            @Override
            public void onMediaMounted(String path) {
                mounted.add(path);
            }

            @Override
            public void onStorageChanged(String path) {
            }
        });
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
        // The broadcast is only queued; idling the main looper delivers it before the listener's
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mounted.size());
        assertEquals(Uri.fromFile(sd).toString(), mounted.get(0));

        FileEntry sdRoot = null;
        for (FileEntry e : StorageReceiver.getInstance().entries) {
            // Roots are matched by the path part of their URI against the volume's directory path.
            if (sd.getPath().equals(e.getUri().getPath()))
                sdRoot = e;
        }
        // The failure message prints the whole entry list, so a missing root shows what was there
        // instead.
        assertTrue(String.valueOf(StorageReceiver.getInstance().entries), sdRoot != null);
        assertEquals("SD card", sdRoot.getName());
        assertEquals(2, StorageReceiver.getInstance().entries.size());
    }
}
