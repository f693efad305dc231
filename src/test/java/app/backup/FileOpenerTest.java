package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.accounts.files.FileEntry;

/**
 * Opening a file from the browser host: the URI is made openable in the background, then the in-app
 * image viewer or an outside app is started with the file's type and parent; APKs go to the installer
 * by type; a second tap within 400 ms is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOpenerTest {
    private FileBrowserActivity host;
    private ShadowActivity shadow;
    private File dir;

    @Before
    public void startHost() throws Exception {
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "open");
        assertTrue(dir.mkdirs());
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        launch.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));
        host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadow = shadowOf(host);
        while (shadow.getNextStartedActivity() != null) {
        }
        FileOpener.lastOpenTime = -9000L;
    }

    private Intent open(String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        FileEntry entry = UriOps.getEntry(Uri.fromFile(f), null);
        host.openUriLegacyPlaceholder(Uri.fromFile(f), entry, name, null);
        Intent started = null;
        for (int n = 0; n < 100 && started == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadow.getNextStartedActivity();
        }
        assertNotNull("nothing started for " + name, started);
        return started;
    }

    @Test
    public void aDocumentGoesToAnOutsideAppWithItsTypeAndParent() throws Exception {
        Intent i = open("notes.txt");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("text/plain", i.getType());
        assertEquals("content", i.getData().getScheme());
        assertEquals(Uri.fromFile(dir), i.getParcelableExtra("parent_uri"));
        assertEquals("notes.txt", i.getStringExtra("com.fenlerel.office.OfficeIntent.FILE_NAME"));
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anImageOpensInTheInAppViewer() throws Exception {
        Intent i = open("photo.jpg");
        assertNotNull(FileOpener.imageViewerClass);
        assertEquals(FileOpener.imageViewerClass.getName(), i.getComponent().getClassName());
        assertEquals(Uri.fromFile(dir), i.getParcelableExtra("UriParent"));
    }

    @Test
    public void anApkGoesToTheInstallerByType() throws Exception {
        // The device's package installer takes APKs by type, whether or not FCApp's background task
        // has disabled the Convert alias yet.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(installer, filter);
        Intent i = open("tool.apk");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertNull(i.getComponent());
    }

    @Test
    public void aSecondOpenWithin400msIsDropped() throws Exception {
        open("a.txt");
        OpenRequest again = new OpenRequest(Uri.fromFile(new File(dir, "a.txt")), Uri.fromFile(dir), "a.txt", host);
        again.setUri(Uri.fromFile(new File(dir, "a.txt")));
        again.mimeType = "text/plain";
        assertFalse(FileOpener.openFile(again));
        assertNull(shadow.getNextStartedActivity());
    }
}
