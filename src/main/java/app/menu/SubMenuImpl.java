/*
 * Implements SubMenu as a BaseMenu that remembers the item it hangs from; its item list, lookup
 * and removal come from BaseMenu.
 */
package app.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class SubMenuImpl extends BaseMenu implements SubMenu {

    /**
     * Returned by getItem; BaseMenu's addSubMenu methods pass the item that just gained this
     * submenu.
     */
    public MenuItemImpl2 item;

    public SubMenuImpl(Context context, MenuItemImpl2 item) {
        super(context);
        this.item = item;
    }

    /**
     * Header and icon setters here store nothing and only return this for chaining.
     */
    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        return this;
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
    public SubMenu setHeaderView(View view) {
        return this;
    }

    @Override
    public void clearHeader() {
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        return this;
    }

    @Override
    public MenuItem getItem() {
        return item;
    }

    @Override
    public void setGroupDividerEnabled(boolean groupDividerEnabled) {
    }
}
