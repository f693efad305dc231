package app.music.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.backup.ReadOnlyProvider;
import app.navdrawer.NavDrawerHostTest;
import app.ribbon.viewoptions.EntryViewHolder;

/**
 * The drawer's Music lists the songs that the media store holds on the storage, with the mini player below the list;
 * while the store fails, a library says so in words. (One test in its own class: the app keeps the storage path of its process's start.)
 */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    /** The system media store: its files in an SQLite table, queried with the caller's SQL as MediaStore does. */
    public static class MediaStoreDb extends ReadOnlyProvider {
        public static final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("files", projection, selection, args, null, null, sort);
        }
    }

    /** The launcher over a media store that holds these songs of Music/ on the storage, untagged. */
    public static NorveTroBrowserWithDrawer launchWithSongs(String... names) throws Exception {
        storeSongs(names);
        return NavDrawerHostTest.launch();
    }

    /** A media store that holds these songs of Music/ on the storage, untagged. */
    public static void storeSongs(String... names) throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(music.mkdirs());
        MediaStoreDb.db.execSQL("CREATE TABLE files (_data TEXT, title TEXT, artist TEXT, duration INTEGER)");
        for (String name : names) {
            File song = new File(music, name);
            Files.write(song.toPath(), new byte[]{1, 2, 3});
            MediaStoreDb.db.execSQL("INSERT INTO files VALUES (?, NULL, NULL, 65000)", new Object[]{song.getPath()});
        }
        Robolectric.setupContentProvider(MediaStoreDb.class, MediaStore.AUTHORITY);
    }

    /** Taps the drawer's entry of that library; the listing, once loaded and laid out. */
    public static DirFragment open(NorveTroBrowserWithDrawer a, LibraryType library) throws InterruptedException {
        NavDrawerHostTest.tap(a, library.uri);
        DirFragment listing = (DirFragment) a.getCurrentFragment();
        for (int i = 0; i < 200 && listing.getDirLoader().getLoadResult() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the result's delivery and layout
        return listing;
    }

    /** The mini player shows its title and buttons below the list, which ends where the player's panel begins. */
    public static void playerBelowTheList(NorveTroBrowserWithDrawer a, DirFragment listing) {
        View panel = a.findViewById(R.id.layoutSongTitle);
        DirectoryChooserFragmentTest.onScreen(a.findViewById(R.id.title_controller), a.findViewById(R.id.pause), panel);
        int[] list = new int[2], player = new int[2];
        listing.recyclerView.getLocationInWindow(list);
        panel.getLocationInWindow(player);
        assertTrue("no row shown", listing.recyclerView.getChildCount() > 0 && listing.recyclerView.getChildAt(0).getHeight() > 0);
        assertTrue("the player covers the list", list[1] + listing.recyclerView.getHeight() <= player[1]);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDrawersMusicListsTheSongsOnStorage() throws Exception {
        NorveTroBrowserWithDrawer a = launchWithSongs("song.mp3");

        DirFragment music = open(a, LibraryType.audio);
        playerBelowTheList(a, music);   // primed with the listing's songs, nothing playing
        EntryViewHolder row = FileListTapTest.row(() -> music, "song.mp3");
        assertNotNull("no row for song.mp3", row);
        assertEquals("song.mp3", row.getLabel().getText().toString());
        // a row of a normal height (not its views stacked), its name inside it
        assertTrue(row.itemView.getHeight() + " px", row.itemView.getHeight() <= 80 * row.itemView.getResources().getDisplayMetrics().density);
        NavDrawerHostTest.nameInside(row.itemView);
        assertEquals(View.GONE, music.emptyView.getVisibility());

        MediaStoreDb.db.execSQL("DROP TABLE files");   // the store's query fails
        DirFragment videos = open(a, LibraryType.video);
        assertEquals(View.VISIBLE, videos.emptyView.getVisibility());
        assertEquals(a.getString(R.string.cannot_access_account), videos.emptyText.getText().toString());
        assertTrue(videos.emptyText.getHeight() > 0);
    }
}
