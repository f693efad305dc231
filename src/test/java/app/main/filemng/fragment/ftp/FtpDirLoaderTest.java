/*
 * Checks that the FTP folder loader lists a folder on a local fake FTP server. The fake file
 * system holds `/data` with one text file and one subfolder, and a single account is set up. The
 * server's control port is left for the system to choose and read back after start. The loader is
 * run directly on the test thread and must return no error and exactly those two names.
 */
package app.main.filemng.fragment.ftp;

import static org.junit.Assert.*;

import android.net.Uri;

import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.NetworkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Browse an FTP folder: FtpDirLoader logs in to a server on loopback (MockFtpServer) and lists one folder. */
@RunWith(RobolectricTestRunner.class)
public class FtpDirLoaderTest {
    /**
     * One fake server per test instance; it is stopped after each test so the port is released.
     */
    private final FakeFtpServer server = new FakeFtpServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listsTheFilesAndFoldersOfAServerFolder() throws Throwable {
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/data/sub"));
        fs.add(new org.mockftpserver.fake.filesystem.FileEntry("/data/a.txt", "some text"));
        server.setFileSystem(fs);
        // The account's home is the root, so the loader's absolute path `/data` resolves as given.
        server.addUserAccount(new UserAccount("user", "pw", "/"));
        // Port 0 lets the system pick a free port, which is read back once the server has started.
        server.setServerControlPort(0);
        server.start();
        int port = server.getServerControlPort();

        FtpServer ps = new FtpServer(NetworkServer.Type.FTP, "127.0.0.1", port, "user", "pw", false, "UTF-8",
                "loopback", FtpServer.ConnectionMode.Passive, FtpServer.EncryptionMode.Explicit);
        // `loadInBackground` is called directly, so loading runs synchronously here and the result
        // is ready on return.
        LoadResult r = new FtpDirLoader(Uri.parse("ftp://127.0.0.1:" + port + "/data"), ps).loadInBackground();
        // The stack trace of any error becomes the failure message, so a failed login or listing
        // shows its cause.
        assertNull(android.util.Log.getStackTraceString(r.error), r.error);
        Set<String> names = new HashSet<>();
        for (FileEntry e : r.allEntries) names.add(e.getName());
        // Comparing sets ignores listing order and requires exactly the file and the subfolder,
        // nothing more.
        assertEquals(new HashSet<>(java.util.Arrays.asList("a.txt", "sub")), names);
    }
}
