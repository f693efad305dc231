/*
 * Stores the loaded list on the manager before forwarding it, so later loadItems calls get the
 * cache at once. A null list from a failed load leaves the cache empty, so the next call reloads.
 */
package app.anon;

import com.fenlerel.monetization.OurAppsItem;

import java.util.ArrayList;

public final class ItemsCallbackWrapper implements OurAppsManager.ItemsListener {
    public final OurAppsManager manager;
    public final OurAppsManager.ItemsListener listener;

    public ItemsCallbackWrapper(OurAppsManager ourAppsManager, OurAppsManager.ItemsListener itemsListener) {
        this.manager = ourAppsManager;
        this.listener = itemsListener;
    }

    @Override
    public final void onItemsLoaded(ArrayList<OurAppsItem> loadedItems) {
        OurAppsManager ourAppsManager = this.manager;
        OurAppsManager.ItemsListener itemsListener = this.listener;
        ourAppsManager.items = loadedItems;
        itemsListener.onItemsLoaded(loadedItems);
    }
}
