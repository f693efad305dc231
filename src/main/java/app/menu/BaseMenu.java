/*
 * Provides a list-backed Menu whose items are MenuItemImpl2 objects kept in insertion order in
 * items. Every add path builds an item through createItem, sets its ids, order and title, and
 * appends it; addSubMenu then attaches a SubMenu from createSubMenu to that item. Lookups, group
 * operations and removal scan the list, and findItem also descends into submenus depth-first.
 * Shortcuts, intent options and action performing are inert and return false or 0.
 */
package app.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.core.internal.view.SupportMenu;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMenu implements SupportMenu {

    /**
     * Copy-on-write list: for-each loops iterate a snapshot, so they tolerate concurrent changes,
     * while the index loops below read the live list.
     */
    public CopyOnWriteArrayList<MenuItemImpl2> items = new CopyOnWriteArrayList<>();
    public Context context;

    public BaseMenu(Context context) {
        this.context = context;
    }
    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return addItemWithIds(groupId, itemId, order, titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return addItemWithTitle(groupId, itemId, order, title);
    }

    @Override
    public MenuItemImpl2 add(int titleRes) {
        MenuItemImpl2 item = createItem(context);
        item.setTitle(titleRes);
        items.add(item);
        return item;
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        // Goes through the overridable add so a subclass such as CachedMenu also records the item
        // before the submenu is attached.
        MenuItemImpl2 item = add(titleRes);
        SubMenu subMenu = createSubMenu(context, item);
        item.subMenu = subMenu;
        return subMenu;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        MenuItemImpl2 item = add(title);
        SubMenu subMenu = createSubMenu(context, item);
        item.subMenu = subMenu;
        return subMenu;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        MenuItemImpl2 item = addItemWithIds(groupId, itemId, order, titleRes);
        SubMenu subMenu = createSubMenu(context, item);
        item.subMenu = subMenu;
        return subMenu;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl2 item = addItemWithTitle(groupId, itemId, order, title);
        SubMenu subMenu = createSubMenu(context, item);
        item.subMenu = subMenu;
        return subMenu;
    }

    /**
     * Order is stored on the item only; items keep insertion order and are not sorted by it.
     */
    public MenuItemImpl2 addItemWithIds(int groupId, int itemId, int order, int titleRes) {
        MenuItemImpl2 item = createItem(context);
        item.setGroupId(groupId);
        item.setItemId(itemId);
        item.setOrder(order);
        item.setTitle(titleRes);
        items.add(item);
        return item;
    }

    public MenuItemImpl2 addItemWithTitle(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl2 item = createItem(context);
        item.setGroupId(groupId);
        item.setItemId(itemId);
        item.setOrder(order);
        item.setTitle(title);
        items.add(item);
        return item;
    }

    @Override
    public void clear() {
        // Clears each submenu first, recursively for nested ones, and drops tags before the list
        // is emptied.
        for (MenuItemImpl2 item : items) {
            SubMenu subMenu = item.subMenu;
            if (subMenu != null) {
                subMenu.clear();
                item.subMenu = null;
            }
            item.setTag(null);
        }
        items.clear();
    }

    @Override
    public void close() {
    }

    @Override
    public MenuItemImpl2 add(CharSequence name) {
        MenuItemImpl2 item = createItem(context);
        item.setTitle(name);
        items.add(item);
        return item;
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName componentName, Intent[] intents, Intent intent, int flags, MenuItem[] menuItems) {
        return 0;
    }

    public MenuItemImpl2 createItem(Context context) {
        return new MenuItemImpl2(context);
    }

    public SubMenu createSubMenu(Context context, MenuItemImpl2 item) {
        return new SubMenuImpl(this.context, item);
    }

    @Override
    public MenuItemImpl2 findItem(int id) {
        // Top-level items are checked in order, and a submenu is searched right after its owning
        // item, so when ids repeat the first match in this depth-first walk wins.
        for (MenuItemImpl2 item : items) {
            if (item.getItemId() == id) {
                return item;
            } else if (item.hasSubMenu()) {
                // The cast holds when the submenu is a BaseMenu subclass such as SubMenuImpl,
                // whose inherited findItem returns MenuItemImpl2.
                MenuItemImpl2 subitem = (MenuItemImpl2) item.getSubMenu().findItem(id);
                if (subitem != null) {
                    return subitem;
                }
            }
        }

        return null;
    }

    @Override
    public MenuItem getItem(int position) {
        // Throws IndexOutOfBoundsException when position is outside 0 to size() - 1.
        return items.get(position);
    }

    public MenuItemImpl2 getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public boolean hasVisibleItems() {
        for (MenuItem item : items) {
            // Only top-level items count; a visible item inside a submenu does not make this true.
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent keyEvent, int flags) {
        return false;
    }

    @Override
    public void removeGroup(int groupId) {
        // Only top-level items are matched. After a removal idx is stepped back so the element
        // shifted into that slot is checked; with groups [1, 1, 2], removeGroup(1) removes index 0
        // twice and keeps the group 2 item.
        for (int idx = 0; idx < items.size(); idx++) {
            if (items.get(idx).getGroupId() == groupId) {
                items.remove(idx--);
            }
        }
    }

    @Override
    public void removeItem(int id) {
        // Removes only the first top-level item with this id; submenus are not searched.
        for (int idx = 0; idx < items.size(); idx++) {
            if (items.get(idx).getItemId() == id) {
                items.remove(idx);
                break;
            }
        }
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {

    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        // Affects top-level items only; items inside submenus keep their state.
        for (int idx = 0; idx < items.size(); idx++) {
            if (items.get(idx).getGroupId() == group) {
                items.get(idx).setEnabled(enabled);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (int idx = 0; idx < items.size(); idx++) {
            if (items.get(idx).getGroupId() == group) {
                items.get(idx).setVisible(visible);
            }
        }
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }

    @Override
    public int size() {
        return items.size();
    }
}
