package com.fenlerel.libfilemng.fragment.recent;

import static org.junit.Assert.*;

import app.recents.RecentFilesStore;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recent files list: the screen's loader lists opened files newest first and leaves out local files that are gone. */
@RunWith(RobolectricTestRunner.class)
public class FcRecentsFragmentTest {

    private static List<String> list() {
        LoadResult r = new FcRecentsFragment().createLoader().loadInBackground();
        return StorageTestSupport.names(r, r.allEntries, new ArrayList<>());
    }

    @Test
    public void openedFilesAreListedNewestFirst() throws Exception {
        StorageTestSupport.grantStorage();
        File dir = StorageTestSupport.freshFile("recent-");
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
