/*
 * Submenu that is itself a two-row menu, so its own items and nested submenus come from the same
 * factory methods. It keeps the item it hangs from and returns it from getItem. The header and
 * icon setters store nothing and only return this submenu, so chained calls still work.
 */
package com.fenlerel.android.ui.tworowsmenu.submenus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.fenlerel.android.ui.menu.MenuItemImpl;

public final class TwoRowsSubMenu extends TwoRowsMenuFactory implements SubMenu
{
    protected TwoRowsSubMenu(Context context, MenuItemImpl menuItemImpl)
    {
        super(context);
        // Kept as passed, so it may be any MenuItemImpl, not only a two-row item.
        item = menuItemImpl;
    }

    MenuItemImpl item;

    @Override
    public final MenuItem getItem ()
    {
        return item;
    }

    @Override
    public final SubMenu setHeaderTitle (int id)
    {
        return this;
    }

    @Override
    public final SubMenu setHeaderTitle (CharSequence charSequence)
    {
        return this;
    }

    @Override
    public final SubMenu setHeaderIcon (int id)
    {
        return this;
    }

    @Override
    public final SubMenu setHeaderIcon (Drawable drawable)
    {
        return this;
    }

    @Override
    public final SubMenu setHeaderView (View view)
    {
        return this;
    }

    @Override
    public final void clearHeader()
    {
    }

    @Override
    public final SubMenu setIcon (int i)
    {
        return this;
    }

    @Override
    public final SubMenu setIcon (Drawable drawable)
    {
        return this;
    }
}
