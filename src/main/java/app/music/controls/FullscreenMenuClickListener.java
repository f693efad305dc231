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
        // The popup is kept in controller.listener and shifted up by the button's measured height relative
        // to the anchor.
        (controller.listener = DirFragment.createPopupMenu(controller.host, R.menu.music_player_fullscreen_menu, null, controller.contextButton, new SongMenuHandler(controller)))
                .showRelativeTo(DirFragment.getPopupGravity(controller.contextButton), 0, -controller.contextButton.getMeasuredHeight(), false);
    }
}
