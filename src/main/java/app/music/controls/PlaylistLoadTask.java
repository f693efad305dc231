/*
 * Result task that loads a playlist for an entry in compute. In onPostExecute it either starts
 * playing that playlist or shows a long toast saying the playlist cannot be played.
 */
package app.music.controls;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.tasks.ResultTask;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.musicplayer.MusicPlayerLogic;

import java.util.List;

public class PlaylistLoadTask extends ResultTask {

    public final MusicPlayerLogic logic;
    public final FileEntry entry;
    public final Uri uri;

    public PlaylistLoadTask(MusicPlayerLogic logic, FileEntry entry, Uri uri) {
        this.logic = logic;
        this.entry = entry;
        this.uri = uri;
    }

    @Override
    public Object compute() {
        return MusicPlayerLogic.loadPlaylist(logic, entry, false);
    }

    @Override
    public void onPostExecute(Object o) {

        // Expects the List from loadPlaylist; a null list and an empty list both fall through to
        // the toast.
        List list = (List) o;

        if (list != null && !list.isEmpty()) {

            logic.playEntry(list, entry, uri, false, true);
            // refreshState runs only after playEntry has been called with the loaded list.
            logic.refreshState();

        } else {

            Context appContext = BaseApplication.get();
            Resources resources = appContext.getResources();

            String strPlaylistCanNotPlay = resources.getString(R.string.music_playlist_cannot_play);

            Toast.makeText(appContext, strPlaylistCanNotPlay, Toast.LENGTH_LONG).show();
        }
    }
}
