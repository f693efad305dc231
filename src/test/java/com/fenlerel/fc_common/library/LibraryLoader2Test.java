package com.fenlerel.fc_common.library;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.accounts.files.FileEntry;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;

/**
 * The music library tab: its top level lists the device's internal storage as a root (the root's own
 * listing comes from the media store, which Robolectric does not provide).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryLoader2Test {

    /** Loaders run off the main thread, as the loader manager runs them. */
    private static LoadResult load(Uri uri) throws Exception {
        final LibraryLoader2 loader = new LibraryLoader2(uri, true);
        final DirState state = new DirState();
        state.sort = DirSort.Name;
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            return ex.submit(new Callable<LoadResult>() {
                @Override
                public LoadResult call() throws Exception {
                    try {
                        return loader.loadData2(state);
                    } catch (Exception e) {
                        throw e;
                    } catch (Throwable t) {
                        throw new RuntimeException(t);
                    }
                }
            }).get();
        } finally {
            ex.shutdown();
        }
    }

    @Test
    public void topLevelListsTheInternalStorageRoot() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File music = new File(storage, "Music");
        music.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(music, "song.mp3"))) {
            out.write(new byte[]{1, 2, 3});
        }
        // The device's internal storage volume, which Robolectric's StorageManager lacks.
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", storage, "Internal storage",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsRemovable(false).setIsEmulated(true).build());
        LibraryFragment.openCache(LibraryType.audio.uri, "test");

        LoadResult top = load(LibraryType.audio.uri);
        assertNull(top.error);
        assertNotNull(top.allEntries);
        List<Uri> uris = new ArrayList<>();
        for (FileEntry e : top.allEntries)
            uris.add(e.getUri());
        String root = storage.getPath() + "/";
        Uri rootUri = LibraryType.audio.uri.buildUpon().appendPath("local:" + root).build();
        assertTrue(uris + " lacks " + rootUri, uris.contains(rootUri));

    }
}
