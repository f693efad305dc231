/*
 * Static helpers over a MenuActionListener that return fixed values: 0 for flags and group, and
 * false for enabled. They leave the listener, host and menu they are given untouched.
 */
package e.k.navigation.open;

import android.view.Menu;

public final class MenuItemUtils {
    public static void attachMenu(MenuHost.MenuActionListener menuActionListener, MenuHost menuHost) {
    }

    public static int getMenuFlags(MenuHost.MenuActionListener menuActionListener) {
        return 0;
    }

    public static int getMenuGroup(MenuHost.MenuActionListener menuActionListener) {
        return 0;
    }

    public static boolean isMenuEnabled(MenuHost.MenuActionListener menuActionListener) {
        return false;
    }

    public static void onMenuOpened(MenuHost.MenuActionListener menuActionListener) {
    }

    public static void setupMenu(MenuHost.MenuActionListener menuActionListener, Menu menu) {
    }
}
