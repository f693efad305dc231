package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/**
 * The browser host, started as the launcher with a VIEW intent on a local folder, shows that folder;
 * a viewed file opens the folder that holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {
    /** Onboarding done as the app stores it (EULA accepted, free plan chosen): no onboarding replaces the launcher. */
    @Before
    public void acceptEula() {
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
    }

    @Test
    public void launcherOpensALocalFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        assertTrue(dir.mkdirs());
        new File(dir, "a.txt").createNewFile();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));

        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = host.getCurrentFragment();
        assertTrue(String.valueOf(shown), shown instanceof BasicDirFragment);
        assertEquals(Uri.fromFile(dir), ((BasicDirFragment) shown).getUri());
    }

    @Test
    public void aViewedFileOpensItsFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(dir.mkdirs());
        File song = new File(dir, "song.mp3");
        song.createNewFile();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(song), "vnd.android.cursor.item/file");
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));

        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = host.getCurrentFragment();
        assertTrue(String.valueOf(shown), shown instanceof BasicDirFragment);
        assertEquals(Uri.fromFile(dir), ((BasicDirFragment) shown).getUri());
    }
}
