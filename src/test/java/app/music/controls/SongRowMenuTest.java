/*
 * Opens two.mp3's ⋮ menu in the Tracks listing, swipes its popup until the last item is on screen,
 * taps that item as Play next, and checks that the queue then holds two.mp3 alone.
 */
package app.music.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.libfilemng.musicplayer.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import account.settings.dialogs.AccountSettingsDialogTest;

/** The drawer's Music, Tracks: a song row's ⋮ fits the screen, and its last item, Play next, swiped into view and tapped, queues the song. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SongRowMenuTest {
    @Test
    public void playNextIsReachableInASongsMenu() throws Exception {
        DirFragment music = MusicLibraryTest.open(MusicLibraryTest.launchWithSongs("one.mp3", "two.mp3"), LibraryType.audio);
        music.requireActivity().findViewById(R.id.music_tracks_tab).performClick();
        assertTrue(FileListTapTest.row(() -> music, "two.mp3").getMenuIcon().performClick());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<TextView> rows = EntryMenuTest.popupRows();
        // The last row alone is handed to the tap below, with Play next's title.
        TextView last = rows.get(rows.size() - 1);
        View window = FileListTapTest.popupWithinScreen(last);
        int[] at = new int[2];
        ((View) last.getParent()).getLocationInWindow(at);
        // The swipe starts 10 px above the popup window's bottom edge, so it begins inside the
        // popup.
        AccountSettingsDialogTest.swipe(window, at[0] + 10, window.getHeight() - 10, 10);
        DirectoryChooserFragmentTest.onScreen(last);
        EntryMenuTest.tap(List.of(last), R.string.music_menu_play_next);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // No song was tapped to play first, so the queue holds this one song alone.
        assertEquals(1, MusicService.playlist.songs.size());
        assertEquals("two.mp3", MusicService.playlist.songs.get(0).getFileName());
    }
}
