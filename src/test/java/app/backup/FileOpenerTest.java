/*
 * Before each test the host is started on a folder in the app's files directory. Then its
 * started-activity queue is emptied and FileOpener's static last-open time is moved back, so
 * earlier opens do not affect the test. open() writes a small file, passes it to the host's
 * openUri and polls until an activity is started, returning that intent for the checks. The APK
 * test registers an installer activity that takes the package type. The open-with test registers
 * two viewer activities through the shadow package manager, then calls openFile directly. It finds
 * the list in the dialog that appears, reads each row's label and clicks one.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.accounts.files.FileEntry;

/**
 * Opening a file from the browser host: the URI is made openable in the background, then the in-app
 * image viewer or an outside app is started with the file's type and parent; APKs go to the installer
 * by type; a second tap within 400 ms is dropped; "open with" lists the viewers and starts the chosen one.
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
        // Drains every activity started during setup, so later getNextStartedActivity calls see
        // only what the test's open started.
        while (shadow.getNextStartedActivity() != null) {
        }
        // A static field, so it carries over between tests; it is moved back so the first open
        // here is not dropped as a second tap within 400 ms.
        FileOpener.lastOpenTime = -9000L;
    }

    /**
     * Returns the first activity started for the file, failing if none starts within about two
     * seconds.
     */
    private Intent open(String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        FileEntry entry = UriOps.getEntry(Uri.fromFile(f), null);
        // The URI is made openable in the background, which is why the result is polled instead of
        // read at once.
        host.openUri(Uri.fromFile(f), entry, name, null);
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
        // The file URI has been replaced by a content URI, so the outside app never gets a file
        // path.
        assertEquals("content", i.getData().getScheme());
        assertEquals(Uri.fromFile(dir), i.getParcelableExtra("parent_uri"));
        assertEquals("notes.txt", i.getStringExtra("com.fenlerel.office.OfficeIntent.FILE_NAME"));
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anImageOpensInTheInAppViewer() throws Exception {
        Intent i = open("photo.jpg");
        // The in-app viewer class must be set for images to go to it.
        assertNotNull(FileOpener.imageViewerClass);
        assertEquals(FileOpener.imageViewerClass.getName(), i.getComponent().getClassName());
        // The in-app viewer takes the parent under "UriParent", while outside apps get it as
        // "parent_uri".
        assertEquals(Uri.fromFile(dir), i.getParcelableExtra("UriParent"));
    }

    @Test
    public void anApkGoesToTheInstallerByType() throws Exception {
        // The device's package installer takes APKs by type, whether or not FCApp's background task
        // has disabled the Convert alias yet.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // Implicit startActivity intents always carry CATEGORY_DEFAULT, so the filter needs that
        // category, plus the content scheme, to match the intent FileOpener builds.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(installer, filter);
        Intent i = open("tool.apk");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // No component: the intent stays implicit and the installer is reached by MIME type.
        assertNull(i.getComponent());
    }

    private void addViewer(String pkg, String label) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".ViewActivity";
        info.nonLocalizedLabel = label;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.exported = true;
        shadowOf(host.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, info.name), filter);
    }

    /**
     * Depth-first search that returns the first ListView found under v, or null if there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    @Test
    public void openWithListsTheViewersAndStartsTheChosenOne() throws Exception {
        // Beta is added before Alpha, so the test looks Alpha up by its label, not by its
        // position.
        addViewer("org.example.beta", "Beta Viewer");
        addViewer("org.example.alpha", "Alpha Reader");
        File f = new File(dir, "data.bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1});
        }
        Uri file = UriOps.getOpenableUri(Uri.fromFile(f), null);
        // Called directly with an already openable URI, so no background conversion runs and one
        // looper idle is enough to show the chooser.
        host.openFile("", file, Uri.fromFile(dir), "data.bin");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The chooser's list is searched from the dialog window's root view.
        ListView list = findList(shown.getWindow().getDecorView());
        assertNotNull(list);
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter to read its label view.
            View row = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) row.findViewById(com.fenlerel.filemano.R.id.list_item_label)).getText().toString());
        }
        assertTrue(labels.toString(), labels.contains("Beta Viewer"));
        int alpha = labels.indexOf("Alpha Reader");
        assertTrue(labels.toString(), alpha >= 0);

        // Clicks Alpha's row, passing its position as both position and id.
        list.performItemClick(list.getAdapter().getView(alpha, null, list), alpha, alpha);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        Intent started = shadow.getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The chosen viewer is started explicitly by component, with the same openable URI and the
        // parent folder.
        assertEquals(new ComponentName("org.example.alpha", "org.example.alpha.ViewActivity"), started.getComponent());
        assertEquals(file, started.getData());
        assertEquals(Uri.fromFile(dir), started.getParcelableExtra("parent_uri"));
    }
}
