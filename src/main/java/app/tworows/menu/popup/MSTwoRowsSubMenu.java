/*
 * A submenu that is itself a two-rows popup menu and keeps the item it hangs from, which getItem
 * returns. Its header and icon setters ignore their arguments and return this, so chained header
 * calls compile but change nothing, and clearHeader has no effect.
 */
package app.tworows.menu.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import app.menu.MenuItemImpl2;

public class MSTwoRowsSubMenu extends MSTwoRowsPopupMenu implements SubMenu {

    public MenuItemImpl2 wrappedItem;

    public MSTwoRowsSubMenu(Context context, MenuItemImpl2 item) {
        super(context);
        wrappedItem = item;
    }

    @Override
    public MenuItem getItem() {
        return wrappedItem;
    }

    @Override
    public void clearHeader() {
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        return this;
    }

    /**
     * This does not forward to wrappedItem, so the item's own icon is left as it was.
     */
    @Override
    public SubMenu setIcon(Drawable icon) {
        return this;
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        return this;
    }
}
