/*
 * Checks the storage analyzer's detail screen end to end. AnalyzerLoader first builds the category
 * model over a mounted primary volume holding a few camera photos. The DCIM card taken from that
 * model supplies the roots, folder URI and title that become the fragment's arguments. The
 * fragment's own loader then runs synchronously, and its listing is compared by file name.
 */
package com.fenlerel.analyzer2;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import analyzer.cards.AnalyzerCard;
import analyzer.cards.CategoriesModel;

import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import app.about.utils.ActivityUtils;
import app.ribbon.viewoptions.LoadResult;

/**
 * Analyzer detail screen: the camera card opens AnalyzerCardFragment with the card's folders as roots, and its
 * listing holds every visible file below them (subfolders included, dot files left out).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyzerCardFragmentTest {

    /**
     * Writes a file of the given size filled with zero bytes.
     */
    private static void write(File f, int size) throws Exception {
        try (FileOutputStream os = new FileOutputStream(f)) { os.write(new byte[size]); }
    }

    @Test
    public void cameraCardListsThePhotosBelowItsFolders() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File root = Environment.getExternalStorageDirectory();
        File camera = new File(root, Environment.DIRECTORY_DCIM + "/Camera");
        assertTrue(new File(camera, "Trip").mkdirs());
        write(new File(camera, "a.jpg"), 1000);
        write(new File(camera, "Trip/b.jpg"), 3000);
        // A dot file inside the camera folder, which the listing has to leave out.
        write(new File(camera, ".hidden.jpg"), 10);

        AnalyzerLoader loader = new AnalyzerLoader(Uri.fromFile(root), 5, 32);
        CategoriesModel[] last = new CategoriesModel[1];
        // The listener keeps only the last model delivered, the final state after the loader's
        // step-by-step publishing.
        loader.registerListener(0, (l, data) -> last[0] = data);
        loader.loadInBackground();
        AnalyzerCard dcim = null;
        // Keeps the last card with location DCIM. The null check skips empty slots in the items
        // array.
        for (AnalyzerCard card : last[0].items)
            if (card != null && card.location == MediaLocation.DCIM) dcim = card;
        assertNotNull("no camera card", dcim);

        // The arguments the card's click gives the detail screen.
        AnalyzerCardFragment f = new AnalyzerCardFragment();
        Bundle args = new Bundle();
        ActivityUtils.putFileList(args, "roots", dcim.roots);
        args.putParcelable("folder_uri", dcim.folderUri);
        args.putString("title", dcim.title);
        f.setArguments(args);

        // Runs the fragment's loader on the test thread, bypassing the loader manager.
        LoadResult r = f.createLoader().loadInBackground();
        Set<String> names = StorageTestSupport.names(r, r.allEntries, new HashSet<>());
        // Trip/b.jpg shows that subfolders are searched, and .hidden.jpg is missing from the set.
        assertEquals(new HashSet<>(java.util.Arrays.asList("a.jpg", "b.jpg")), names);
    }
}
