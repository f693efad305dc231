/*
 * A CachedMenu whose factories return MSTwoRowsMenuItem for items and MSTwoRowsSubMenu for
 * submenus, the submenu wrapping the item it belongs to.
 */
package app.tworows.menu.popup;

import android.content.Context;
import android.view.SubMenu;

import app.menu.CachedMenu;
import app.menu.MenuItemImpl2;

public class MSTwoRowsPopupMenu extends CachedMenu {

    public MSTwoRowsPopupMenu(Context ctx) {
        super(ctx);
    }

    @Override
    public MenuItemImpl2 createItem(Context ctx) {
        return new MSTwoRowsMenuItem(ctx);
    }

    @Override
    public SubMenu createSubMenu(Context ctx, MenuItemImpl2 item) {
        return new MSTwoRowsSubMenu(ctx, item);
    }

}
