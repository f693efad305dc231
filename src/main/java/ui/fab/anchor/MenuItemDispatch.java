package ui.fab.anchor;

import android.view.MenuItem;

/**
 * No-op helper for menu item selection listeners
 */
public final class MenuItemDispatch {
    /**
     * Both arguments are ignored, and null is accepted.
     */
    public static void dispatchItemSelected(FabOverflowController.MenuItemSelectListener listener, MenuItem item) {}
}
