/*
 * Tests of LibraryLoader2, both called directly and through the launched file manager.
 * topLevelListsTheInternalStorageRoot adds a primary volume to Robolectric's StorageManager, opens
 * the library cache, and loads the audio library's top level on a worker thread through load. The
 * signed-in test signs up through the connect server rule, fills the drive with files and a
 * folder, and then taps the Cloud drive row in the drawer's Documents and Music libraries.
 */
package com.fenlerel.fc_common.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import account.settings.dialogs.SignInCustomDialog;
import account.settings.dialogs.SignInDialogsTest;
import app.accounts.files.FileEntry;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.connect.api.StreamingFilesIO;
import app.core2.BaseApplication;
import app.music.controls.MusicLibraryTest;
import app.ribbon.viewoptions.EntryViewHolder;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import files.FileService;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;

/**
 * The music library tab: its top level lists the device's internal storage as a root (the root's own
 * listing comes from the media store, which Robolectric does not provide). Signed in, a library's Cloud
 * drive source lists the drive's files of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryLoader2Test {
    /**
     * Provides the account server used by emailAccount, online, launch and await in the signed-in
     * test.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /** Loaders run off the main thread, as the loader manager runs them. */
    private static LoadResult load(Uri uri) throws Exception {
        // Each call builds a fresh loader and DirState; the results are sorted by name.
        final LibraryLoader2 loader = new LibraryLoader2(uri, true);
        final DirState state = new DirState();
        state.sort = DirSort.Name;
        // get blocks until loadData2 returns. A failure inside call reaches the caller wrapped in
        // an ExecutionException.
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            return ex.submit(new Callable<LoadResult>() {
                @Override
                public LoadResult call() throws Exception {
                    // Callable may only throw Exception, so Exceptions pass through unchanged and
                    // any other Throwable is wrapped in a RuntimeException.
                    try {
                        return loader.loadData2(state);
                    } catch (Exception e) {
                        throw e;
                    } catch (Throwable t) {
                        throw new RuntimeException(t);
                    }
                }
            }).get();
        } finally {
            // Runs even when get throws, so the worker thread is always let go.
            ex.shutdown();
        }
    }

    @Test
    public void topLevelListsTheInternalStorageRoot() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File music = new File(storage, "Music");
        // song.mp3 only gives Music a file; the root's own listing is not checked, since it comes
        // from the media store.
        music.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(music, "song.mp3"))) {
            out.write(new byte[]{1, 2, 3});
        }
        // The device's internal storage volume, which Robolectric's StorageManager lacks.
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // The volume is primary, not removable, emulated and mounted, at the same path as external
        // storage, so its root matches the file path built below.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", storage, "Internal storage",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsRemovable(false).setIsEmulated(true).build());
        LibraryFragment.openCache(LibraryType.audio.uri, "test");

        LoadResult top = load(LibraryType.audio.uri);
        assertNull(top.error);
        assertNotNull(top.allEntries);
        List<Uri> uris = new ArrayList<>();
        for (FileEntry e : top.allEntries)
            uris.add(e.getUri());
        // The expected child is the audio URI plus one segment "local:" + path + "/". appendPath
        // encodes the slashes and colon, so the whole path stays a single segment, and the
        // trailing slash must match.
        String root = storage.getPath() + "/";
        Uri rootUri = LibraryType.audio.uri.buildUpon().appendPath("local:" + root).build();
        assertTrue(uris + " lacks " + rootUri, uris.contains(rootUri));

    }

    /**
     * Signed in through the drawer's form, with a.txt, Trips/b.txt and an empty folder Letters.pdf on the drive: the
     * drawer's Documents lists its sources, and the Cloud drive's row, tapped, lists both files and not the folder;
     * Music's, with no song there, says so.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void signedInTheCloudDrivesRowListsTheDrivesDocuments() throws Throwable {
        // Creates the account and puts the app online before launching; the sign-in form is then
        // filled in the drawer, and the test waits until it is both signed in and closed.
        connect.emailAccount("ann@example.test");
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        SignInCustomDialog form = SignInDialogsTest.signIn(a, "ann@example.test", "secret1");
        ConnectServerRule.await(() -> BaseApplication.getLoginService().isSignedIn() && !form.isShowing());
        LoginController login = (LoginController) BaseApplication.getLoginService();
        FileService files = login.getFileService();
        FileId root = FileId.root(login.getAccountId());
        StreamingFilesIO io = new StreamingFilesIO(files);
        // One-byte a.txt goes in the drive's root and b.txt inside the folder Trips, so a match on
        // b.txt shows that nested files are listed too.
        io.scFileOnly(root, "a.txt", new UploadEntry("text/plain", new ByteArrayInputStream(new byte[1]), 1));
        io.scFileOnly((FileId) files.mkdir(root, "Trips").get(), "b.txt", new UploadEntry("text/plain", new ByteArrayInputStream(new byte[1]), 1));
        // A folder with a document's extension, to show that folders are left out however they are
        // named.
        files.mkdir(root, "Letters.pdf").get();
        // The row's label is the cloud title followed by the tap-to-load text in brackets.
        String drive = a.getString(R.string.fenlerel_cloud_title) + " (" + a.getString(R.string.tap_to_load) + ")";

        MusicLibraryTest.open(a, LibraryType.document);
        // performClick returns false when the row has no click listener, so the assertion fails on
        // a row that cannot be tapped.
        assertTrue(DirectoryChooserFragmentTest.compactRow(DirectoryChooserFragmentTest.shownRows(a::getCurrentFragment, drive), drive).itemView.performClick());
        // Waits for b.txt to show, then requires compact rows for both files.
        List<EntryViewHolder> rows = DirectoryChooserFragmentTest.shownRows(a::getCurrentFragment, "b.txt");
        DirectoryChooserFragmentTest.compactRow(rows, "a.txt");
        DirectoryChooserFragmentTest.compactRow(rows, "b.txt");
        assertTrue("the folder Letters.pdf is listed", rows.stream().noneMatch(r -> "Letters.pdf".equals(r.entry.getName())));

        DirFragment music = MusicLibraryTest.open(a, LibraryType.audio);
        assertTrue(DirectoryChooserFragmentTest.compactRow(DirectoryChooserFragmentTest.shownRows(a::getCurrentFragment, drive), drive).itemView.performClick());
        // Waits until a new fragment replaces the Music library and its loader holds a result.
        ToolbarMenuTest.until(() -> a.getCurrentFragment() != music && ((DirFragment) a.getCurrentFragment()).getDirLoader().getLoadResult() != null);
        DirFragment none = (DirFragment) a.getCurrentFragment();
        // After the result arrives, 100 ms more on the main looper lets it be delivered and laid
        // out before the empty text is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // the result's delivery and layout
        assertEquals(a.getString(R.string.no_music_found), none.emptyText.getText().toString());
        // Checks that the no-music message lies on the screen, not merely that its text is set.
        DirectoryChooserFragmentTest.onScreen(none.emptyText);
    }
}
