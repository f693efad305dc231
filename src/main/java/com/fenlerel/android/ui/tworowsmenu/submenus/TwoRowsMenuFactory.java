/*
 * Plugs the two-row variants into the caching menu base, which calls these overrides when it
 * builds entries: each submenu is a TwoRowsSubMenu around the given item.
 */
package com.fenlerel.android.ui.tworowsmenu.submenus;

import android.content.Context;
import android.view.SubMenu;

import com.fenlerel.android.ui.menu.CachingMenu;
import com.fenlerel.android.ui.menu.MenuItemImpl;

public class TwoRowsMenuFactory extends CachingMenu
{
    public TwoRowsMenuFactory(Context context)
    {
        super(context);
    }

    @Override
    public final SubMenu createSubMenu( Context context,
                                            MenuItemImpl item )
    {
        return new TwoRowsSubMenu( context,
                                   item );
    }
    @Override
    public final MenuItemImpl newItem(Context context)
    {
        // Each new item is a two-row item, which starts enabled.
        return new TwoRowsMenuItem(context);
    }
}
