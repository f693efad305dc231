/*
 * Checks that opening a file through the app's registered open handler ends with ConverterService
 * running on that file in the chosen format, with no format prompt in between. The handler is
 * called on a bare host activity, and the intent it starts is captured. That intent is then
 * replayed into a freshly built converter activity, so the two halves are joined only through the
 * extras the test asserts. The test first sets up a premium license, storage permissions, a
 * mounted primary volume and an online server, then writes a docx into a storage folder.
 */
package app.convert.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.fenlerel.converter.FcConverterActivity;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.AppCompatHost;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import app.backup.FileBrowserActivity;
import app.backup.FileOpener;
import app.billing.purchase.FreeLicenseRule;
import app.connect.api.ConnectServerRule;

/**
 * Auto-convert on open (job 3): the open handler FCApp registers (ConverterLauncher) opens the
 * converter for auto conversion with the chosen format, and the converter then starts
 * ConverterService on the file without asking for a format (for a premium user).
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterLauncherTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    public void theChosenFormatGoesStraightToTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the converter activity is built further down, so the premium state is
        // already in place when that activity starts.
        FreeLicenseRule.grantYearlyPremium();
        // The external dir, the granted permissions and the mounted primary volume let a file
        // under external storage be listed, read and written.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        StorageTestSupport.mountPrimaryVolume();
        ConnectServerRule.online(app);
        File dir = StorageTestSupport.freshFile("auto");
        dir.mkdirs();
        File doc = new File(dir, "letter.docx");
        // The bytes are not a real docx; only the file's name, path and parent folder reach the
        // assertions.
        Files.write(doc.toPath(), "text".getBytes("UTF-8"));
        FileListEntry entry = new FileListEntry(doc);

        assertTrue(FileOpener.openHandler instanceof ConverterLauncher);
        AppCompatHost host = Robolectric.buildActivity(AppCompatHost.class).setup().get();
        // The format goes in as "pdf" and the third argument as null; the intent asserted below
        // must carry both the auto-conversion flag and "pdf".
        FileOpener.openHandler.open(host, entry, null, "pdf");
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(FcConverterActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("for_auto_conversion", false));
        assertEquals("pdf", open.getStringExtra("converted_file_target"));

        while (shadowOf(app).getNextStartedService() != null) ; // the services the app's start ran
        ActivityController<FcConverterActivity> controller = Robolectric.buildActivity(FcConverterActivity.class, open).setup();
        Intent started = null;
        // Polls at most 200 times with a 25 ms sleep each (about 5 s), idling the main looper
        // every round so posted work runs, and stops at the first started service.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        assertEquals(ConverterService.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(doc).toString(), started.getStringExtra(FileBrowserActivity.convertedFileUriKey));
        assertEquals("pdf", started.getStringExtra("converted_file_target"));
        // parentDir travels as a Parcelable Uri, so it is compared as a Uri and not as a string.
        assertEquals(Uri.fromFile(dir), started.getParcelableExtra("parentDir"));
        controller.pause().stop().destroy();
    }
}
