package com.fenlerel.libfilemng.fragment.dialog;

import static org.junit.Assert.*;

import android.net.Uri;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.AppCompatHost;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Properties of a folder: the dialog a listing opens counts the folder's files and subfolders and sums their sizes. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesDialogFragmentTest {

    private static void write(File f, int size) throws Exception {
        try (FileOutputStream os = new FileOutputStream(f)) { os.write(new byte[size]); }
    }

    @Test
    public void folderPropertiesCountItemsAndSize() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("props-");
        assertTrue(new File(dir, "sub").mkdirs());
        write(new File(dir, "a.txt"), 1000);
        write(new File(dir, "sub/b.bin"), 500);

        AppCompatHost host = Robolectric.buildActivity(AppCompatHost.class).setup().get();
        TransactionDialogFragment d = DirFragment.createPropertiesDialog(new FileListEntry(dir), R.id.properties, Uri.fromFile(dir), null, null);
        d.show(host.getSupportFragmentManager(), "props");
        ShadowLooper.idleMainLooper();
        // The folder is scanned in the background; its spinner goes away when the counts are final
        android.view.View spinner = d.getDialog().findViewById(R.id.progressItems);
        for (int i = 0; i < 100 && spinner.getVisibility() != android.view.View.GONE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(android.view.View.GONE, spinner.getVisibility());

        String items = ((TextView) d.getDialog().findViewById(R.id.folder_properties_items)).getText().toString();
        String size = ((TextView) d.getDialog().findViewById(R.id.properties_size)).getText().toString();
        String nDirs = host.getResources().getQuantityString(R.plurals.n_dirs, 1, 1);
        String nFiles = host.getResources().getQuantityString(R.plurals.n_files, 2, 2);
        assertTrue(items, items.contains(nDirs) && items.contains(nFiles));
        assertTrue(size, size.startsWith("1.46") || size.startsWith("1,46") || size.startsWith("1.5") || size.startsWith("1,5"));
    }
}
