/*
 * The connect server rule provides the account server. The test signs in an email account and
 * uploads "note.txt" into that account's root through StreamingFilesIO. It then starts the host
 * from the launcher intent, empties its started-activity queue and calls openSharedFile with a
 * FileId built from the upload result's account and key. It polls until an activity starts and
 * checks that the intent views the file with its type and name. The file must come through the
 * app's own RemoteFiles provider authority.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.connect.api.StreamingFilesIO;
import app.core2.BaseApplication;
import files.FileService;

/**
 * A cloud file opened by its id (a shared file): its details are loaded from the vendor drive and
 * the file is handed on to be viewed through the app's provider.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenSharedFileTest {
    /**
     * As a JUnit rule it is set up before and torn down after the test.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void aFileOpenedByItsIdIsViewed() throws Throwable {
        BrowserTestSupport.finishOnboarding();
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // signIn's result must be null for the test to go on signed in.
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        FileService files = login.getFileService();
        byte[] text = "shared text".getBytes(StandardCharsets.UTF_8);
        // The upload length is the UTF-8 byte count: "shared text" is 11 ASCII characters, so 11
        // bytes.
        FileResult note = new StreamingFilesIO(files).scFileOnly(FileId.root(login.getAccountId()), "note.txt",
                new UploadEntry("text/plain", new ByteArrayInputStream(text), text.length));
        NorveTroBrowserWithDrawer host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                BrowserTestSupport.launchIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains activities started during setup, so the next one read is the file viewer.
        while (shadowOf(host).getNextStartedActivity() != null) {
        }

        host.openSharedFile(new FileId(note.getAccount(), note.getKey()), null, false);

        Intent started = null;
        // The file's details are loaded from the server, so the loop polls up to 100 times, 50 ms
        // apart.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("text/plain", started.getType());
        assertEquals("note.txt", started.getStringExtra("com.fenlerel.office.OfficeIntent.FILE_NAME"));
        // The data authority is the package name plus ".RemoteFiles", so the file is served by the
        // app's own provider.
        assertEquals(host.getPackageName() + ".RemoteFiles", started.getData().getAuthority());
    }
}
