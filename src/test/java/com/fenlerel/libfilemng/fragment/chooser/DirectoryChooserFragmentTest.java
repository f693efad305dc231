package com.fenlerel.libfilemng.fragment.chooser;

import static org.junit.Assert.*;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.accounts.files.FileEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Folder chooser: picking a folder hands the folder it shows to the host's SaveTarget; cancel reports a cancel. */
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
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "pick-" + System.nanoTime());
        assertTrue(dir.mkdirs());
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        DirectoryChooserFragment f = DirectoryChooserFragment.newPickerFragment(ChooserMode.PickFolder, Uri.fromFile(dir));
        f.show(host.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        assertNotNull(f.currentFragment);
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
