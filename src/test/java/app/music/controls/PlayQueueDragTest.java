/*
 * Holds b.mp3's row in a three-song queue and drags it down, then checks that the on-screen row
 * order and the service's playlist both read a, c, b while the mini player still shows a.
 */
package app.music.controls;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.libfilemng.musicplayer.MusicQueueFragment;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.ribbon.viewoptions.EntryViewHolder;

/** The play queue of a.mp3 to c.mp3 with a.mp3 playing: b.mp3 held and moved below c.mp3 plays after it; a.mp3 plays on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayQueueDragTest {
    @After
    public void stop() {
        MusicService.stopAndClear();
    }

    @Test
    public void aHeldSongMovesInTheQueue() throws Exception {
        MusicQueueFragment queue = PlayQueueSwipeTest.playQueue("a.mp3", "a.mp3", "b.mp3", "c.mp3");

        // The 600 ms hold makes this a drag rather than a swipe; dy 1.5 moves the finger down one
        // and a half row heights in ten steps, with no sideways motion.
        PlayQueueSwipeTest.finger(queue, "b.mp3", 600, 0, 1.5f);
        List<EntryViewHolder> rows = DirectoryChooserFragmentTest.shownRows(() -> queue, "b.mp3");
        // Sorted by top edge so the names read in on-screen order, top to bottom.
        rows.sort(Comparator.comparingInt(r -> r.itemView.getTop()));
        List<String> shown = new ArrayList<>(), played = new ArrayList<>();
        rows.forEach(r -> shown.add(r.entry.getName()));
        for (Song s : MusicService.playlist.songs)
            played.add(s.getFileName());
        assertEquals("[a.mp3, c.mp3, b.mp3]", shown.toString());
        // The play order must match what the list shows.
        assertEquals(shown, played);
        assertEquals("a", ((TextView) queue.requireActivity().findViewById(R.id.title_controller)).getText().toString());
    }
}
