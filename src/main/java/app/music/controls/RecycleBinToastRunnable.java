/*
 * Shared stateless runnable that shows a long toast with the playlist recycle bin message, using
 * the application context, so no activity is needed.
 */
package app.music.controls;

import android.widget.Toast;

import app.core2.BaseApplication;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.filters.MusicPlayerTryToPlayFilter;
import com.fenlerel.libfilemng.musicplayer.MusicPlayerLogic;

public final class RecycleBinToastRunnable implements Runnable {
    public static final RecycleBinToastRunnable INSTANCE = new RecycleBinToastRunnable();

    @Override
    public final void run() {
        MusicPlayerTryToPlayFilter filter = MusicPlayerLogic.musicTryToPlayFilter;
        Toast.makeText(BaseApplication.get(), BaseApplication.get().getResources().getString(R.string.music_playlist_recycle_bin_message), Toast.LENGTH_LONG).show();
    }
}
