package app.library;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.dialog.PropertiesDialogFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import app.music.controls.MusicLibraryTest;

/**
 * The drawer's Documents and Music list files outside their folder: a row's ⋮ › Properties shows the file's path in its
 * folder, not the name alone (memo.pdf and song.mp3, both in Music/). (A class of its own: the media store of MusicLibraryTest is made once a process.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryPropertiesTest {
    @Test
    public void aLibraryRowsPropertiesShowItsPath() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        NorveTroBrowserWithDrawer host = MusicLibraryTest.launchWithSongs("song.mp3", "memo.pdf");
        assertEquals(new File(folder, "memo.pdf").getPath(), PropertiesDialogFragmentTest.shownPath(MusicLibraryTest.open(host, LibraryType.document), "memo.pdf"));
        assertEquals(new File(folder, "song.mp3").getPath(), PropertiesDialogFragmentTest.shownPath(MusicLibraryTest.open(host, LibraryType.audio), "song.mp3"));
    }
}
