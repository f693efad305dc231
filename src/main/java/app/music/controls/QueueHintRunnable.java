/*
 * Runnable that shows the queue hint overlay once. It acts only when the preference flag is unset
 * and the playlist has songs. It then shows the hint view, stores the flag, darkens the status bar
 * and installs a touch listener that undoes the overlay and the colour.
 */
package app.music.controls;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import app.about.utils.ActivityUtils;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.musicplayer.MusicQueueFragment;
import com.fenlerel.libfilemng.musicplayer.MusicService;

import java.util.Objects;

public final class QueueHintRunnable implements Runnable {
    public final MusicQueueFragment fragment;

    public QueueHintRunnable(MusicQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(fragment);
        SharedPreferences prefs = MusicQueueFragment.queuePrefs;
        if (!prefs.getBoolean("music_queue_hint_shown", false) && !MusicService.playlist.songs.isEmpty()) {
            // The current status bar colour is saved in hintPosition so the touch listener can
            // restore it later.
            fragment.hintPosition = ActivityUtils.getStatusBarColor(fragment.getLifecycleActivity());
            fragment.hintView = fragment.getLifecycleActivity().findViewById(R.id.music_queue_hint);
            fragment.hintView.setVisibility(View.VISIBLE);
            // The flag is written before the user dismisses the hint, so later runs skip it even
            // if it was never tapped.
            prefs.edit().putBoolean("music_queue_hint_shown", true).apply();
            float[] hsv = new float[3];
            Color.colorToHSV(fragment.hintPosition, hsv);
            // Only the brightness value is scaled to 60%, e.g. 1.0 becomes 0.6, darkening the bar
            // while hue and saturation stay the same.
            hsv[2] *= 0.6f;
            ActivityUtils.setStatusBarColor(Color.HSVToColor(hsv), fragment.getLifecycleActivity());
            fragment.hintView.setOnTouchListener(new QueueHintTouchListener(fragment));
        }
    }
}
