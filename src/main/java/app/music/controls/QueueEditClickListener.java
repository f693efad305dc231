/*
 * Click handler that asks the queue fragment to open its file picker, calling openFilePicker and
 * nothing else.
 */
package app.music.controls;

import android.view.View;

import com.fenlerel.libfilemng.musicplayer.MusicQueueFragment;

public final class QueueEditClickListener implements View.OnClickListener {

    public final MusicQueueFragment fragment;

    public QueueEditClickListener(MusicQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.openFilePicker();
    }
}
