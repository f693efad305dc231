/*
 * Collapses the controller's menu, without animation, on any click of the view it is set on; the
 * controller ignores the click unless the menu is attached.
 */
package com.fenlerel.android.ui.fab;

import android.view.View;

public final class FabMenuClickListener implements View.OnClickListener {
    final FabMenuController controller;

    public FabMenuClickListener(FabMenuController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        controller.collapseIfAttached(false);
    }
}
