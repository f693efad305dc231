package com.fenlerel.libfilemng.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Collection;
import java.util.List;

import androidx.fragment.app.Fragment;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import app.accounts.files.FileEntry;
import app.prinevan.FileHelpers;
import app.ribbon.viewoptions.LoadResult;
import prefs.sync.PrefsUtil;

import static org.junit.Assert.assertNull;

/** Local storage for the file-listing tests: the storage permissions, the primary volume, a fresh folder name. */
public final class StorageTestSupport {
    private StorageTestSupport() {
    }

    /** Grants the app READ_ and WRITE_EXTERNAL_STORAGE. */
    public static void grantStorage() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Mounts the external storage folder as the primary volume (Robolectric starts with none). */
    public static void mountPrimaryVolume() {
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        Shadows.shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build());
    }

    /** A new name under external storage, prefix plus a unique number; nothing is made. */
    public static File freshFile(String prefix) {
        return new File(Environment.getExternalStorageDirectory(), prefix + System.nanoTime());
    }

    /** Checks that the listing met no error and adds the names of the given entries of it to {@code names}. */
    public static <C extends Collection<String>> C names(LoadResult r, List<FileEntry> entries, C names) {
        assertNull(android.util.Log.getStackTraceString(r.error), r.error);
        for (FileEntry e : entries) names.add(e.getName());
        return names;
    }

    /**
     * Starts the launcher with a VIEW intent on a local folder, onboarding done as the app stores it (EULA
     * accepted, free plan chosen), and returns the screen it shows.
     */
    public static Fragment openInLauncher(File folder) {
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(folder));
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));
        NorveTroBrowserWithDrawer host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return host.getCurrentFragment();
    }
}
