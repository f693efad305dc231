package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.widget.Button;
import android.widget.TextView;

import com.fenlerel.filemano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import app.eula.EulaUtils;

/**
 * A book handed to the app's office files screen while the installed book reader is too old to
 * take it: the screen offers the reader's update, and its button opens the reader's store page with
 * the book as the install referrer.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeCompanionUpdatePromptTest {
    @Test
    public void anOutdatedReaderGetsTheUpdatePromptWhichOpensItsStorePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EulaUtils.accept();
        install("com.fenlerel.ubreader_west", 600, "com.fenlerel.ubreader.MainActivity");
        File book = new File(Environment.getExternalStorageDirectory(), "Books/story.epub");
        book.getParentFile().mkdirs();
        assertTrue(book.createNewFile() || book.isFile());
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(book), "application/epub+zip")
                .setComponent(new ComponentName(app, OfficeFilesActivity.class));

        OfficeFilesActivity screen = Robolectric.buildActivity(OfficeFilesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The reader is installed but older than the version that takes books from the app: no hand-over.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, screen.openMode);
        assertTrue(screen.updateNeeded);
        assertEquals(screen.getString(R.string.update_media365), ((TextView) screen.findViewById(R.id.text)).getText().toString());
        Button update = screen.findViewById(R.id.go_to_market);
        assertEquals(screen.getString(R.string.update_now), update.getText().toString());

        update.performClick();
        Intent store = null;
        for (int n = 0; n < 200 && store == null; n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            store = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the store page did not open", store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        Uri page = store.getData();
        assertEquals("market", page.getScheme());
        assertEquals("com.fenlerel.ubreader_west", page.getQueryParameter("id"));
        // The file travels as the install referrer's content: its openable URI and its type.
        String referrer = page.getQueryParameter("referrer");
        assertTrue(referrer, referrer.contains("utm_content=" + UriOps.getOpenableUri(Uri.fromFile(book), null) + ":application/epub"));
        assertTrue(screen.isFinishing());
    }

    /** Installs a package of the given version with one activity that answers VIEW. */
    private static void install(String pkg, int versionCode, String activity) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        packages.installPackage(info);
        ComponentName component = new ComponentName(pkg, activity);
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_VIEW));
    }
}
