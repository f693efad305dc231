/*
 * Adds a SparseArray cache from item id to item on top of BaseMenu, filled on every add and
 * consulted first by findItem. Misses are remembered by storing the shared emptyItem sentinel
 * under the id, so repeated lookups of a missing id skip the list scan; a later add with that id
 * overwrites the sentinel. clear empties both list and cache, and removals delete the matching
 * keys.
 */
package app.menu;

import android.content.Context;
import android.util.SparseArray;
import android.view.MenuItem;

public class CachedMenu extends BaseMenu {

    public SparseArray<MenuItemImpl2> itemCache = new SparseArray<>();

    /**
     * Sentinel compared by identity; it is never placed in items.
     */
    public final MenuItemImpl2 emptyItem;

    public CachedMenu(Context context) {
        super(context);

        emptyItem = new MenuItemImpl2(context);
    }

    @Override
    public MenuItemImpl2 add(int titleRes) {
        MenuItemImpl2 item = super.add(titleRes);
        itemCache.put(item.getItemId(), item);
        return item;
    }

    @Override
    public MenuItemImpl2 addItemWithIds(int groupId, int itemId, int order, int titleRes) {
        MenuItemImpl2 item = super.addItemWithIds(groupId, itemId, order, titleRes);
        itemCache.put(itemId, item);
        return item;
    }

    @Override
    public MenuItemImpl2 addItemWithTitle(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl2 item = super.addItemWithTitle(groupId, itemId, order, title);
        itemCache.put(itemId, item);
        return item;
    }

    @Override
    public void clear() {
        super.clear();
        itemCache.clear();
    }

    @Override
    public MenuItemImpl2 add( CharSequence title) {
        MenuItemImpl2 item = super.add(title);
        itemCache.put(item.getItemId(), item);
        return item;
    }

    @Override
    public MenuItemImpl2 findItem(int id) {
        // we will store dummy item to avoid lookups each time a findItem(...) is called and
        // the item is missing
        MenuItemImpl2 item = itemCache.get(id);
        // A cached sentinel means an earlier lookup already missed, so null is returned without
        // scanning.
        if (emptyItem == item) {
            return null;
        } else if (item == null) {
            // Cache miss: fall back to the depth-first scan and cache a hit, which may be an item
            // inside a submenu.
            item = super.findItem(id);
            if (item != null) {
                itemCache.put(id, item);
            }
        }
        if (item == null) {
            // Example: findItem(7) with no id 7 stores emptyItem under 7, and the next findItem(7)
            // returns null at the sentinel check.
            itemCache.put(id, emptyItem);
        }
        return item;
    }

    @Override
    public void removeGroup(int groupId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGroupId() == groupId) {
                // The cache key is dropped before the item leaves the list, while items.get(i)
                // still names it.
                itemCache.remove(items.get(i).getItemId());
                items.remove(i--);
            }
        }
    }

    @Override
    public void removeItem(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemId() == id) {
                itemCache.remove(id);
                items.remove(i);
                break;
            }
        }
    }

    @Override
    public void setGroupDividerEnabled(boolean groupDividerEnabled) {
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        // Calls the superclass method directly, so the cache write happens only here.
        MenuItemImpl2 item = super.addItemWithTitle(groupId, itemId, order, title);
        itemCache.put(itemId, item);
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        MenuItemImpl2 item = super.addItemWithIds(groupId, itemId, order, titleRes);
        itemCache.put(itemId, item);
        return item;
    }
}
