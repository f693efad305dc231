package com.fenlerel.libfilemng.fragment.chooser;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.accounts.files.FileEntry;

import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Folder chooser: its menu reads in words; picking a folder hands the folder it shows to the host's SaveTarget; cancel reports a cancel. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserFragmentTest {

    public static class Host extends app.core2.SecureActivity implements DirectoryChooserFragment.SaveTarget {
        Uri picked;
        int cancels;
        @Override public void onCreate(Bundle b) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(b);
        }
        public void setSaveEnabled(boolean set) {}
        public boolean onFolderSelected(Uri folder) { picked = folder; return true; }
        public void cancelPick() { cancels++; }
        public boolean saveTo(Uri folder, Uri localUri, @Nullable FileEntry uriTag, String mimeType, String ext, String fileName) { return false; }
        public boolean saveEntries(FileEntry[] entries) { return false; }
    }

    @Test
    public void pickFolderReturnsTheShownFolder() {
        StorageTestSupport.grantStorage();
        // The folder lies on a mounted storage volume (Robolectric starts with none; off-storage folders are not opened)
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("pick-");
        assertTrue(dir.mkdirs());
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        DirectoryChooserFragment f = DirectoryChooserFragment.newPickerFragment(ChooserMode.PickFolder, Uri.fromFile(dir));
        f.show(host.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        assertNotNull(f.currentFragment);
        Menu menu = f.pickerDialog.toolbar.getMenu();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                shown.add(menu.getItem(i).getTitle().toString());
        assertTrue(shown.toString(), shown.contains(host.getString(com.fenlerel.filemano.R.string.dir_menu_new_folder)));
        assertTrue(shown.toString(), shown.contains(host.getString(com.fenlerel.filemano.R.string.dir_menu_sort)));
        f.confirmView.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull("no folder picked", host.picked);
        assertEquals(dir.getAbsolutePath(), new File(host.picked.getPath()).getAbsolutePath());

        DirectoryChooserFragment g = DirectoryChooserFragment.newPickerFragment(ChooserMode.PickFolder, Uri.fromFile(dir));
        g.show(host.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        g.cancelButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.cancels);
    }
}
