package app.cloud.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.accounts.files.FileEntry;
import app.about.OfflineFiles;
import app.connect.api.LoginController;
import app.connect.remote.RemoteApi;
import app.connect.remote.Result;
import app.core2.BaseApplication;
import connect.login.ConnectConfig;
import replacement.connect.ConnectServer;

/** The vendor drive's paged listing (CloudSearchLoader over DorleRia entries) against the replacement's FilesHandler. */
@RunWith(RobolectricTestRunner.class)
public class CloudSearchLoaderTest {
    ConnectServer server;
    String accountId;
    Files files;

    @Before
    public void signIn() throws Exception {
        server = new ConnectServer();
        server.pointApp();
        RemoteApi api = new RemoteApi(ConnectConfig.getApiAddress(), "test-app", "device-1", "en", null, null);
        Result<ApiToken> made = api.newCall(api.createService(Auth.class).registerWithName("ann@example.com", "secret1", "Ann")).executeSync(false);
        assertTrue(String.valueOf(made), made.isSuccess());
        assertTrue(server.state.validateEmail(server.lastMessageTo("ann@example.com")));

        LoginController login = (LoginController) BaseApplication.getLoginService();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ApiException> failure = new AtomicReference<>();
        login.connectManager.signIn("ann@example.com", "secret1", (error, noInternet) -> {
            failure.set(error);
            done.countDown();
        }, null);
        for (int i = 0; i < 400 && done.getCount() > 0; i++) { ShadowLooper.idleMainLooper(); done.await(50, TimeUnit.MILLISECONDS); } // answers come on the main looper
        assertEquals(0, done.getCount());
        ShadowLooper.idleMainLooper();
        assertNull(failure.get());
        accountId = login.getAccountId();
        files = DorleRiaAccount.create(accountId).client.getFiles();
    }

    @After
    public void stop() {
        server.stop();
        ConnectConfig.overrideProperties = null;
    }

    static List<String> names(List<FileEntry> entries) {
        List<String> l = new ArrayList<>();
        for (FileEntry e : entries) l.add(e == null ? null : e.getFileName());
        return l;
    }

    static void awaitPage(CloudSearchLoader loader) throws InterruptedException {
        for (int i = 0; i < 200 && loader.isSearching(); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(!loader.isSearching());
    }

    @Test
    public void signedInUsersDriveRootIsListed() throws Throwable {
        files.mkdir(FileId.root(accountId), "Docs");
        files.mkdir(FileId.root(accountId), "Music");
        Uri root = CloudUris.buildRootUri(accountId);
        assertTrue(OfflineFiles.findAccount(root) instanceof DorleRiaAccount);

        CloudSearchLoader loader = new CloudSearchLoader(root);
        loader.loadData2(loader.getStateCopy());
        awaitPage(loader);
        List<String> got = names(loader.collectEntries(false));
        got.sort(null);
        assertEquals(java.util.Arrays.asList("Docs", "Music"), got);
        assertTrue(loader.hasMorePages()); // the server gave no further cursor: the listing is complete
    }

    @Test
    public void aLongFolderComesInPagesUntilTheCursorEnds() throws Throwable {
        FileId big = files.mkdir(FileId.root(accountId), "Big");
        for (int i = 0; i < 101; i++) files.mkdir(big, "d" + i);
        Uri folder = CloudUris.toUri(big);
        // The paging rule alone: the drive account is put in the account list here (see the test above for the join).
        if (OfflineFiles.findAccount(folder) == null)
            com.fenlerel.office.AccountMethods.get().save(DorleRiaAccount.create(accountId));

        CloudSearchLoader loader = new CloudSearchLoader(folder);
        loader.loadData2(loader.getStateCopy());
        awaitPage(loader);
        assertEquals(100, loader.collectEntries(false).size());
        assertNotNull(loader.cursor);

        synchronized (loader) {
            loader.getState().visibleCount = 99; // the user scrolled to the bottom
            loader.startSearch();
        }
        awaitPage(loader);
        assertEquals(101, loader.collectEntries(false).size());
        assertNull(loader.cursor);
    }
}
