/*
 * Reads controller.menuListener again on every callback, so the listener can be swapped or cleared
 * at any time; while it is null, callbacks are dropped. An item selection also starts an animated
 * collapse and stores the item in the controller, where the overlay's hide animation later picks
 * it up.
 */
package ui.fab.anchor;

import android.view.Menu;
import android.view.MenuItem;

import com.fenlerel.android.ui.fab.MSFloatingActionsMenu;

/**
 * Forwards menu callbacks to the controller's menu listener
 */
public class MenuCallbackForwarder implements MSFloatingActionsMenu.MenuListener {
    public final FabOverflowController controller;

    public MenuCallbackForwarder(FabOverflowController controller) {
        this.controller = controller;
    }

    @Override
    public void onMenuReady(Menu menu) {
        MSFloatingActionsMenu.MenuListener temp = controller.menuListener;
        if (temp != null) {
            temp.onMenuReady(menu);
        }
    }

    @Override
    public void onMenuSyncing(Menu menu) {
        MSFloatingActionsMenu.MenuListener temp = controller.menuListener;
        if (temp != null) {
            temp.onMenuSyncing(menu);
        }
    }

    @Override
    public void onMenuInflating(Menu menu) {
        MSFloatingActionsMenu.MenuListener temp = controller.menuListener;
        if (temp != null) {
            temp.onMenuInflating(menu);
        }
    }

    @Override
    public void onFabMenuItemSelected(MenuItem item) {
        // If the menu is not enabled and expanded, nothing collapses and the stored item waits for
        // a later fade-out or reset.
        controller.collapseMenu(true);
        controller.selectedItem = item;
        MSFloatingActionsMenu.MenuListener temp = controller.menuListener;
        if (temp != null) {
            temp.onFabMenuItemSelected(item);
        }
    }

}
