/*
 * Launches the browser after onboarding with USB host support declared, opens its settings, and
 * clicks the autostart toggle five times. It waits for LogcatRecorder to create a dump in the
 * public Downloads folder, then clicks the logging item. It checks that a chooser wraps a SEND
 * intent whose stream is the dump's URI from the app's RemoteFiles provider, and that the item's
 * title then returns to the start text.
 */
package app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.fenlerel.filemano.R;
import com.fenlerel.files.FileBrowserSettings;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.accounts.files.FileEntry;
import app.backup.BrowserTestSupport;
import app.backup.FileOps;

/**
 * Logcat recording (job 45): toggling USB autostart five times in the settings starts a recording
 * into a dump in Downloads; the item then reads "stop logging and send" and sends the dump to support.
 * The logcat process itself needs a device: on the JVM only the dump file and the hand-over run.
 */
@RunWith(RobolectricTestRunner.class)
public class LogcatRecordingTest {

    @Test
    public void fiveAutostartTogglesStartARecordingWhichIsSentAsAFile() throws Exception {
        BrowserTestSupport.finishOnboarding();
        // The feature is declared on the application's package manager before the browser is
        // built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The folder is created up front because the dump is expected directly inside it.
        downloads.mkdirs();
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.openUri(FileEntry.settingsUri, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the settings URI makes FileBrowserSettings the current fragment; the cast fails
        // if any other fragment is current.
        FileBrowserSettings s = (FileBrowserSettings) a.getCurrentFragment();

        // The main looper is drained after each click, so the handling of one toggle finishes
        // before the next click.
        for (int i = 0; i < 5; i++) {
            ((TwoStatePreference) s.findPreference("21")).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The file field is polled up to 100 times at 50 ms, about 5 s in all, before it is
        // asserted.
        for (int i = 0; i < 100 && LogcatRecorder.instance.file == null; i++)
            Thread.sleep(50);
        File dump = LogcatRecorder.instance.file;
        assertNotNull("a dump file is made", dump);
        assertEquals(downloads, dump.getParentFile());
        assertTrue(dump.getName().startsWith("logcat_"));

        // The looper is drained again before the item's title is read.
        shadowOf(Looper.getMainLooper()).idle();
        Preference logging = s.findPreference("22");
        assertNotNull(logging);
        assertEquals(s.getString(R.string.pref_stop_logging_and_send), String.valueOf(logging.getTitle()));
        // Earlier activity starts are consumed, so the next recorded start is the one made by this
        // click.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start opened before
        }
        logging.performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the dump is handed to a mail app", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must be present; it is compared below with the URI that FileOps makes for the
        // dump file.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        // the dump, handed over through the app's own provider
        assertEquals(FileOps.getOpenableUri(Uri.fromFile(dump), null), stream);
        assertEquals(a.getPackageName() + ".RemoteFiles", stream.getAuthority());
        // After sending, the item is looked up again by the same key, and its title must be the
        // start-logging text again.
        assertEquals(s.getString(R.string.pref_start_logging), String.valueOf(s.findPreference("22").getTitle()));
    }
}
