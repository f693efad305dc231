/*
 * Each test builds the browser host with an intent, runs setup and idles the main looper, then
 * asks the host for its current fragment and expects a BasicDirFragment whose URI is the expected
 * folder's file URI. The onboarding prefs are written before every test, so the host comes up as
 * the browser. The shortcut test first creates a pinned folder shortcut and takes its intent. It
 * hands that intent to an already running host twice: once while the folder exists and once after
 * deleting it. The second time it waits for a toast instead of a fragment.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;


/**
 * The browser host, started as the launcher with a VIEW intent on a local folder, shows that folder;
 * a viewed file opens the folder that holds it; a home-screen folder shortcut opens its folder, or says it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {
    /**
     * Runs before each test, since each one starts the host as the launcher.
     */
    @Before
    public void acceptEula() {
        BrowserTestSupport.finishOnboarding();
    }

    @Test
    public void launcherOpensALocalFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        // mkdirs returns false when the folder already exists, so this fails if a Docs folder is
        // left from elsewhere.
        assertTrue(dir.mkdirs());
        // Gives the folder an entry; the return value is not checked.
        new File(dir, "a.txt").createNewFile();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        // An explicit component sends the VIEW intent straight to the host class, with no
        // resolution by the package manager.
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));

        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().get();
        // Lets fragment work posted during setup finish before the current fragment is read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = host.getCurrentFragment();
        // The message prints whatever fragment is shown, so a failure names it.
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
        // The data names a file, not a folder; the expected result below is the folder that holds
        // it.
        intent.setDataAndType(Uri.fromFile(song), "vnd.android.cursor.item/file");
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));

        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = host.getCurrentFragment();
        assertTrue(String.valueOf(shown), shown instanceof BasicDirFragment);
        assertEquals(Uri.fromFile(dir), ((BasicDirFragment) shown).getUri());
    }

    @Test
    public void aFolderShortcutOpensItsFolderAndAGoneOneIsReported() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Trips");
        assertTrue(dir.mkdirs());
        // Creates a shortcut for the Trips folder, passing its parent folder's URI and an 8 by 8
        // bitmap as the icon.
        BasicDirFragment.createShortcut(UriOps.getEntry(Uri.fromFile(dir), null), Uri.fromFile(dir.getParentFile()),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();
        // The shortcut's intent must carry this flag for the host to treat it as a folder
        // shortcut.
        assertTrue(shortcut.getBooleanExtra("is-dir-shortcut", false));

        // Started from the plain launcher intent first, so the shortcut arrives as a new intent on
        // a running host.
        ActivityController<NorveTroBrowserWithDrawer> c = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        c.newIntent(shortcut);
        // Opening is not immediate; the loop polls up to 100 times, 20 ms apart.
        for (int n = 0; n < 100 && !isShowing(c.get(), Uri.fromFile(dir)); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(c.get().getCurrentFragment()), isShowing(c.get(), Uri.fromFile(dir)));

        // delete only succeeds on an empty folder; Trips was created empty.
        assertTrue(dir.delete());
        c.newIntent(shortcut);
        // Waits for a toast rather than a fragment, since a gone folder is reported and not shown.
        for (int n = 0; n < 100 && ShadowToast.getLatestToast() == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_text_while_cannot_access_deleted_account_folder),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * True only for a BasicDirFragment showing exactly this URI; any other fragment, or none,
     * gives false.
     */
    private static boolean isShowing(FileBrowserActivity host, Uri uri) {
        Fragment shown = host.getCurrentFragment();
        return shown instanceof BasicDirFragment && uri.equals(((BasicDirFragment) shown).getUri());
    }
}
