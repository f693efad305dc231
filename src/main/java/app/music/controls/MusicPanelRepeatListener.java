/*
 * Click handler that switches the tab panel to tab 2 through updateTabs, with true as first
 * argument.
 */
package app.music.controls;

import android.view.View;

public final class MusicPanelRepeatListener implements View.OnClickListener {
    public final MusicTabsController panel;

    public MusicPanelRepeatListener(MusicTabsController panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        this.panel.updateTabs(true, 2);
    }
}
