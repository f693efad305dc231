/*
 * Serves a fixed text body from a local NanoHTTPD server and sends the app a VIEW intent for it,
 * resolved to the one activity that accepts it. One test grants storage, lets the screen start
 * FileDownloadService, runs that service by hand and polls until the file exists and the screen
 * finishes. The other test denies the permission request and checks that no download start was
 * recorded. The server is started in each setup and stopped after each test.
 */
package app.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.download.FileDownloadService;
import app.eula.EulaUtils;
import fi.iki.elonen.NanoHTTPD;

/**
 * An http(s) file handed to the app (a browser's VIEW of a link with its type): the app's download screen takes
 * it, the download service saves it in Downloads and the screen closes; without storage access the screen just
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileActivityTest {
    private NanoHTTPD server;
    private Intent view;

    @Before
    public void link() throws Exception {
        EulaUtils.accept();
        // Port 0 lets the system pick a free port, which is read back with getListeningPort for
        // the link; every request gets the same plain-text body.
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, "text/plain", "minutes of the meeting");
            }
        };
        // The second argument, false, starts the server's listener as a non-daemon thread.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        view = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setDataAndType(
                Uri.parse("http://127.0.0.1:" + server.getListeningPort() + "/minutes.txt"), "text/plain");
        // The intent is resolved the way the system would resolve it. Exactly one activity must
        // accept it, and the intent is then made explicit for that component.
        List<ResolveInfo> takers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(1, takers.size());
        view.setClassName(takers.get(0).activityInfo.packageName, takers.get(0).activityInfo.name);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aLinkIsDownloadedAndTheScreenCloses() throws Exception {
        StorageTestSupport.grantStorage();
        DownloadFileActivity screen = Robolectric.buildActivity(DownloadFileActivity.class, view).setup().get();
        Intent download = downloadStarted();
        assertNotNull("the download service was not started", download);
        // Robolectric records a service start but does not run it, so the recorded intent is fed
        // to a service built here; startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(FileDownloadService.class, download).create().startCommand(0, 1);

        File saved = null;
        // Each pass sleeps 20 ms and drains the main looper. The 300 passes give about 6 s for
        // exactly one file whose name starts with minutes to exist while the screen is finishing.
        for (int i = 0; i < 300 && (saved == null || !screen.isFinishing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = FileDownloadService.downloadDir.listFiles((dir, name) -> name.startsWith("minutes"));
            saved = files != null && files.length == 1 ? files[0] : null;
        }
        assertNotNull(saved);
        // The saved bytes, decoded as UTF-8, must equal the server's body exactly.
        assertEquals("minutes of the meeting", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertTrue("the screen stays after the download", screen.isFinishing());
    }

    @Test
    public void withoutStorageAccessTheScreenClosesAndNothingIsDownloaded() {
        DownloadFileActivity screen = Robolectric.buildActivity(DownloadFileActivity.class, view).setup().get();
        // Without grantStorage, the screen asks for the permission during setup. The recorded
        // request supplies the request code and the permissions that are echoed back with a
        // denial.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("storage access was not asked for", asked);
        // the user taps "Deny"
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        assertNull(downloadStarted());
    }

    /**
     * Consumes the recorded service starts and returns the first one aimed at FileDownloadService,
     * or null once the queue is empty; a later call sees only starts made after it.
     */
    private static Intent downloadStarted() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (FileDownloadService.class.getName().equals(i.getComponent().getClassName()))
                return i;
        return null;
    }
}
