/*
 * Touch listener for the queue hint: any touch hides the hint view, restores the status bar colour
 * saved in hintPosition and consumes the event by returning true.
 */
package app.music.controls;

import android.view.MotionEvent;
import android.view.View;

import app.about.utils.ActivityUtils;

import com.fenlerel.libfilemng.musicplayer.MusicQueueFragment;

public final class QueueHintTouchListener implements View.OnTouchListener {
    public final MusicQueueFragment fragment;

    public QueueHintTouchListener(MusicQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        fragment.hintView.setVisibility(View.GONE);
        ActivityUtils.setStatusBarColor(fragment.hintPosition, fragment.getLifecycleActivity());
        return true;
    }
}
