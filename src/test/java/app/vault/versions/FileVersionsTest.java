package app.vault.versions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.NorveTroSaver;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.backup.BrowserTestSupport;
import app.backup.FileOps;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.connect.api.StreamingFilesIO;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.main.filemng.fragment.ftp.FtpFileOutTest;
import app.ribbon.viewoptions.EntryViewHolder;
import files.FileService;

/**
 * File versions (tools job 20): "versions" on a vendor-drive file opens the versions screen, which
 * lists the file's revisions from the drive; restoring the older one makes it the file's content, and opens the file by an address another app reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FileVersionsTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    private static FileResult upload(FileService files, FileId folder, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return new StreamingFilesIO(files).scFileOnly(folder, "plan.txt", new UploadEntry("text/plain", new ByteArrayInputStream(bytes), bytes.length));
    }

    private static int revisions(FileService files, FileId file) {
        try {
            return files.listRevisions(file, null).execute().getItems().size();
        } catch (Throwable t) {
            return -1;
        }
    }

    @Test
    public void versionsScreenListsTheRevisionsAndRestoresTheOlderOne() throws Throwable {
        EulaUtils.accept();
        BrowserTestSupport.finishOnboarding();
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        FileService files = login.getFileService();
        FileId root = FileId.root(login.getAccountId());
        upload(files, root, "first");
        FileResult plan = upload(files, root, "second");
        Uri fileUri = FileOps.entryFromResult(plan).getUri();

        // the file's properties (and so "versions") are opened from the browser, the screen that
        // registers itself with the login as its action handler
        NorveTroBrowserWithDrawer caller = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        ShadowLooper.idleMainLooper();
        VersionsFragment.openVersions(caller, fileUri);
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertNotNull("the versions screen opens", open);
        NorveTroSaver saver = Robolectric.buildActivity(NorveTroSaver.class, open).setup().visible().get();
        ConnectServerRule.await(() -> saver.chooser != null && saver.chooser.currentFragment instanceof VersionsFragment);

        // the older revision's row (its size, 5, as the row describes it) is long-pressed, Restore version
        // tapped in its menu and Restore in the question that follows
        List<EntryViewHolder> rows = DirectoryChooserFragmentTest.shownRows(() -> saver.chooser.currentFragment, "plan.txt");
        assertEquals(2, rows.size());
        EntryViewHolder older = rows.stream().filter(r -> r.entry.getLastUsedTime() == 5).findFirst().orElse(null);
        assertNotNull(older);
        assertTrue(older.itemView.performLongClick());
        ShadowLooper.idleMainLooper();
        EntryMenuTest.tap(EntryMenuTest.popupRows(), "Restore version");
        ShadowLooper.idleMainLooper();
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        ConnectServerRule.await(() -> revisions(files, plan) == 3);
        try (InputStream in = files.openReadStream(plan, DataType.file, null, null)) {
            assertEquals("first", new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8));
        }
        // the restored file is then opened by an address that another app reads
        assertEquals("first", FtpFileOutTest.readOpened(saver));
    }
}
