package app.music.controls;

import android.view.View;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

public final class FullscreenMenuClickListener implements View.OnClickListener {
    public final MusicController controller;

    public FullscreenMenuClickListener(MusicController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // The popup is kept in r.listener and shifted up by the button's measured height relative
        // to the anchor.
        MusicController r = this.controller;
        (r.listener = DirFragment.createPopupMenu(r.host, R.menu.music_player_fullscreen_menu, null, r.contextButton, new SongMenuHandler(r)))
                .showRelativeTo(DirFragment.getPopupGravity(r.contextButton), 0, -r.contextButton.getMeasuredHeight(), false);
    }
}
