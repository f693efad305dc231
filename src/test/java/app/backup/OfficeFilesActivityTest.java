/*
 * Installs a package with an editor activity that answers VIEW and creates a .docx under external
 * storage. It then starts OfficeFilesActivity with a VIEW intent carrying the file URI and the
 * Word document MIME type. After one main-looper idle, it checks the next started activity. That
 * activity must target the editor, carry the file's openable URI and the extra that marks the
 * hand-over, and the screen must be finishing.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/**
 * A document handed to the app's office files screen goes on to the installed office companion
 * app's editor.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeFilesActivityTest {
    @Test
    public void aDocumentOpensInTheInstalledOfficeCompanion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage write permission is granted before the screen reads the file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo office = new PackageInfo();
        office.packageName = "com.fenlerel.office";
        office.applicationInfo = new ApplicationInfo();
        office.applicationInfo.packageName = office.packageName;
        // The package is installed before its editor activity and VIEW filter are added, so both
        // lookups can find it.
        packages.installPackage(office);
        ComponentName editor = new ComponentName(office.packageName, "com.fenlerel.office.EditorLauncher");
        packages.addActivityIfNotPresent(editor);
        // The filter names only the VIEW action, with no data type.
        packages.addIntentFilterForActivity(editor, new IntentFilter(Intent.ACTION_VIEW));
        File doc = new File(Environment.getExternalStorageDirectory(), "Documents/report.docx");
        doc.getParentFile().mkdirs();
        // Passes whether the file is created now or already exists.
        assertTrue(doc.createNewFile() || doc.isFile());
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(doc), "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                .setComponent(new ComponentName(app, OfficeFilesActivity.class));

        OfficeFilesActivity screen = Robolectric.buildActivity(OfficeFilesActivity.class, intent).setup().get();
        // Lets the hand-over posted during setup run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(editor, started.getComponent());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The editor receives the openable URI, not the plain file URI that was handed to the
        // screen.
        assertEquals(UriOps.getOpenableUri(Uri.fromFile(doc), null), started.getData());
        assertTrue(started.getBooleanExtra("com.fenlerel.office.OfficeIntent.IS_INTENT_FROM_FC_OFFICE_FILES", false));
        // The screen finishes itself once it has handed the document on.
        assertTrue(screen.isFinishing());
    }
}
