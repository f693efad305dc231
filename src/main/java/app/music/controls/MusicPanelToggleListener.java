/*
 * Click handler that switches the tab panel to tab 1 through updateTabs, with true as first
 * argument.
 */
package app.music.controls;

import android.view.View;

public final class MusicPanelToggleListener implements View.OnClickListener {
    public final MusicTabsController panel;

    public MusicPanelToggleListener(MusicTabsController panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        this.panel.updateTabs(true, 1);
    }
}
