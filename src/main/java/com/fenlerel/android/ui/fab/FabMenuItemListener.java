/*
 * Handles a menu item pick: the controller collapses the menu with animation, then the item is
 * stored as its selection and forwarded to the controller's own item listener if one is set.
 */
package com.fenlerel.android.ui.fab;

import android.view.MenuItem;

public final class FabMenuItemListener implements MSFloatingActionsMenu.OnMenuItemSelectedListener {
    final FabMenuController controller;

    public FabMenuItemListener(FabMenuController controller) {
        this.controller = controller;
    }

    @Override
    public final void onItemSelected3(MenuItem item) {
        controller.collapseIfAttached(true);
        controller.selectedItem = item;

        if (controller.menuItemListener != null)
            controller.menuItemListener.onItemSelected3(item);
    }
}
