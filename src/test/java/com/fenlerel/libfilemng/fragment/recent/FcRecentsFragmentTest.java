package com.fenlerel.libfilemng.fragment.recent;

import static org.junit.Assert.*;

import android.Manifest;
import android.os.Environment;

import app.accounts.files.FileEntry;
import app.recents.RecentFilesStore;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.entry.FileListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recent files list: the screen's loader lists opened files newest first and leaves out local files that are gone. */
@RunWith(RobolectricTestRunner.class)
public class FcRecentsFragmentTest {

    private static List<String> list() {
        LoadResult r = new FcRecentsFragment().createLoader().loadInBackground();
        assertNull(android.util.Log.getStackTraceString(r.error), r.error);
        List<String> s = new ArrayList<>();
        for (FileEntry e : r.allEntries) s.add(e.getName());
        return s;
    }

    @Test
    public void openedFilesAreListedNewestFirst() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "recent-" + System.nanoTime());
        assertTrue(dir.mkdirs());
        File first = new File(dir, "first.txt"), second = new File(dir, "second.pdf");
        assertTrue(first.createNewFile() && second.createNewFile());

        RecentFilesStore.markRecentlyOpened(new FileListEntry(first));
        Thread.sleep(5);
        RecentFilesStore.markRecentlyOpened(new FileListEntry(second));
        assertEquals(Arrays.asList("second.pdf", "first.txt"), list());

        assertTrue(second.delete());
        assertEquals(Arrays.asList("first.txt"), list());
    }
}
