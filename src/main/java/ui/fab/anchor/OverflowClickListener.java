/*
 * Passes false to collapseMenu, so the menu closes without animation, and only when it is enabled
 * and expanded.
 */
package ui.fab.anchor;

import android.view.View;

/**
 * Collapses the opened fab menu on click
 */
public class OverflowClickListener implements View.OnClickListener {
    public final FabOverflowController controller;

    public OverflowClickListener(FabOverflowController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.collapseMenu(false);
    }
}
