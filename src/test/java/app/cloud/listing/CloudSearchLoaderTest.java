/*
 * Tests CloudSearchLoader and the drive account against the local server, each after a sign-in
 * that also marks the network online. load runs the loader's first load on a worker thread and
 * rethrows its failure; awaitPage polls until the loader stops searching and then idles the main
 * looper. names turns entries into file names, and cachedUnder counts the rows cached under a uri
 * off the main thread. The tests cover the root listing, a root reload dropping the cached
 * listing, paging through a folder of 101 entries, the server's sort by size, and a recursive name
 * search.
 */
package app.cloud.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.libfilemng.FilesystemManager;
import com.fenlerel.login.ILogin;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;
import com.fenlerel.office.onlineDocs.accounts.SearchResultPage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.accounts.files.FileEntry;
import app.about.OfflineFiles;
import app.offline.CloudCache;
import files.FileService;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.connect.api.StreamingFilesIO;
import app.core2.BaseApplication;

/**
 * The vendor drive's paged listing (CloudSearchLoader over DorleRia entries) against the replacement's FilesHandler,
 * and the cleanup of its cached listing.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSearchLoaderTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /**
     * Filled by signIn for each test; the tests build folders and uris from them.
     */
    String accountId;
    FileService files;

    @Before
    public void signIn() throws Exception {
        // A validated Wi-Fi network: the loader fetches pages only on line (NetworkUtils reads
        // BaseApplication.get(), the first application of the run).
        ConnectServerRule.online(BaseApplication.get());
        connect.emailAccount("ann@example.com");

        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        // The account id names the drive root that the tests build uris from.
        accountId = login.getAccountId();
        files = login.getFileService(); // the signed-in user's session
    }

    static List<String> names(List<FileEntry> entries) {
        List<String> l = new ArrayList<>();
        // A null entry stays null in the list, so a gap shows in an assertion.
        for (FileEntry e : entries) l.add(e == null ? null : e.getFileName());
        return l;
    }

    /** The first load, off the main thread as the app's loaders run (the cache is a database). */
    static void load(CloudSearchLoader loader) throws Throwable {
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                // The load is given a copy of the loader's state.
                loader.loadData2(loader.getStateCopy());
            } catch (Throwable e) {
                error.set(e);
            }
        });
        t.start();
        // Waits up to 10 s; a failure on the worker is rethrown here.
        t.join(10000);
        if (error.get() != null)
            throw error.get();
    }

    static void awaitPage(CloudSearchLoader loader) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 s), then idles the main looper so results
        // posted there are applied.
        for (int i = 0; i < 200 && loader.isSearching(); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(!loader.isSearching());
    }

    @Test
    public void signedInUsersDriveRootIsListed() throws Throwable {
        files.mkdir(FileId.root(accountId), "Docs").get();
        files.mkdir(FileId.root(accountId), "Music").get();
        Uri root = CloudUris.buildRootUri(accountId);
        // The root uri resolves to the drive account.
        assertTrue(OfflineFiles.findAccount(root) instanceof DorleRiaAccount);

        CloudSearchLoader loader = new CloudSearchLoader(root);
        load(loader);
        awaitPage(loader);
        List<String> got = names(loader.collectEntries(false));
        // Sorted, so the check does not depend on the server's order.
        got.sort(null);
        assertEquals(java.util.Arrays.asList("Docs", "Music"), got);
        assertTrue(loader.hasMorePages()); // the server gave no further cursor: the listing is complete
    }

    @Test
    public void aRootReloadDropsTheCachedListing() throws Throwable {
        ((LoginController) BaseApplication.getLoginService()).connectManager.loginCallback =
                new ILogin.ActionHandler() {}; // as the resumed launcher does (LoginController.addListener)
        files.mkdir(FileId.root(accountId), "Docs").get();
        Uri root = CloudUris.buildRootUri(accountId);
        CloudSearchLoader loader = new CloudSearchLoader(root);
        load(loader);
        awaitPage(loader);
        List<FileEntry> listed = loader.collectEntries(false);
        // The listing is stored on a worker, since the cache is a database; it holds one row, for
        // Docs.
        Thread store = new Thread(() -> CloudCache.getInstance().storeEntries(root, listed, true));
        store.start();
        store.join(10000);
        assertEquals(1, cachedUnder(root));

        FilesystemManager.get().reloadRoot(); // as the browser's start and the sign-in's data sync do
        // Polls for up to about 10 s until no cached row is left under the root.
        for (int i = 0; i < 200 && cachedUnder(root) > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, cachedUnder(root));
    }

    /** The cached rows listed under uri, read off the main thread as Room wants. */
    static int cachedUnder(Uri uri) throws InterruptedException {
        AtomicReference<Integer> n = new AtomicReference<>(-1);
        // Stays -1 if the worker has not finished within 10 s.
        Thread t = new Thread(() -> n.set(CloudCache.getInstance().dao.getByParentUri(uri.toString()).size()));
        t.start();
        t.join(10000);
        return n.get();
    }

    @Test
    public void aLongFolderComesInPagesUntilTheCursorEnds() throws Throwable {
        FileId big = (FileId) files.mkdir(FileId.root(accountId), "Big").get();
        // 101 subfolders: the first page holds 100 and leaves a cursor, and the second brings the
        // last one.
        for (int i = 0; i < 101; i++) files.mkdir(big, "d" + i).get();
        Uri folder = CloudUris.toUri(big);
        // The paging rule alone: the drive account is put in the account list here (see the test above for the join).
        if (OfflineFiles.findAccount(folder) == null)
            com.fenlerel.office.AccountMethods.get().save(DorleRiaAccount.create(accountId));

        CloudSearchLoader loader = new CloudSearchLoader(folder);
        load(loader);
        awaitPage(loader);
        assertEquals(100, loader.collectEntries(false).size());
        assertNotNull(loader.cursor);

        // The state change and the next search happen under the loader's lock.
        synchronized (loader) {
            loader.getState().visibleCount = 99; // the user scrolled to the bottom
            loader.startSearch();
        }
        awaitPage(loader);
        assertEquals(101, loader.collectEntries(false).size());
        // The cursor is null once the last page is in.
        assertNull(loader.cursor);
    }

    @Test
    public void theChosenSortIsTheServersOrder() throws Throwable {
        FileId docs = (FileId) files.mkdir(FileId.root(accountId), "Docs").get();
        StreamingFilesIO io = new StreamingFilesIO(files);
        // Contents of 2, 6 and 1 bytes, so by size, descending, the order is b.txt, a.txt, c.txt.
        for (String[] f : new String[][]{{"a.txt", "12"}, {"b.txt", "123456"}, {"c.txt", "1"}})
            io.scFileOnly(docs, f[0], new UploadEntry("text/plain", new ByteArrayInputStream(f[1].getBytes()), f[1].length()));
        Uri folder = CloudUris.toUri(docs);
        if (OfflineFiles.findAccount(folder) == null)
            com.fenlerel.office.AccountMethods.get().save(DorleRiaAccount.create(accountId));

        CloudSearchLoader loader = new CloudSearchLoader(folder);
        loader.getState().sort = DirSort.Size;
        loader.getState().showHidden = true; // descending
        load(loader);
        awaitPage(loader);
        assertEquals(java.util.Arrays.asList("b.txt", "a.txt", "c.txt"), names(loader.collectEntries(false)));
    }

    @Test
    public void aDeepSearchFindsNamesBelowTheFolder() throws Throwable {
        FileId docs = (FileId) files.mkdir(FileId.root(accountId), "Docs").get();
        FileId old = (FileId) files.mkdir(docs, "Old Plans").get();
        StreamingFilesIO io = new StreamingFilesIO(files);
        io.scFileOnly(old, "plan.txt", new UploadEntry("text/plain", new ByteArrayInputStream(new byte[1]), 1));
        io.scFileOnly(docs, "notes.txt", new UploadEntry("text/plain", new ByteArrayInputStream(new byte[1]), 1));
        Uri root = CloudUris.buildRootUri(accountId);
        // Found from the root uri, so the search below runs through the drive account itself.
        DorleRiaAccount account = (DorleRiaAccount) OfflineFiles.findAccount(root);

        // Upper-case "PLAN" matches both "Old Plans" and "plan.txt" inside it, so the match
        // ignores case and reaches two levels below the root; notes.txt is left out. A null cursor
        // asks for the first page.
        SearchResultPage found = account.searchRecursiveByName(root, "PLAN", (String) null);
        List<String> got = names(found.entries);
        assertEquals(java.util.Arrays.asList("Old Plans", "plan.txt"), got);
        // One page holds every match.
        assertNull(found.nextCursor);
        // The folder's entry carries the same uri as its FileId, and its title is read from that
        // uri.
        assertEquals(CloudUris.toUri(old), found.entries.get(0).getUri());
        assertEquals("Old Plans", CloudUris.getDisplayTitle(found.entries.get(0).getUri()));
    }
}
