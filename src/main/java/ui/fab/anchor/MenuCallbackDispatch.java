/*
 * Each static method has an empty body and ignores its arguments, so a call neither invokes the
 * callback nor touches the menu or item.
 */
package ui.fab.anchor;

import android.view.Menu;
import android.view.MenuItem;

import com.fenlerel.android.ui.fab.MSFloatingActionsMenu;

/**
 * No-op helpers for menu listener callbacks
 */
public final class MenuCallbackDispatch {
    public static void dispatchCreateMenu(MSFloatingActionsMenu.MenuListener callback, Menu menu) {}
    public static void dispatchMenuOpened(MSFloatingActionsMenu.MenuListener callback, Menu menu) {}
    public static void dispatchMenuClosed(MSFloatingActionsMenu.MenuListener callback, Menu menu) {}
    public static void dispatchMenuItemSelected(MSFloatingActionsMenu.MenuListener callback, MenuItem item) {}
}
