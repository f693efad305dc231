package app.chat.cache2;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the result of one sync run and hands it to the SyncManager's listeners, those that
 * also take part in AccountsHub first, in its priority order.
 */
public class SyncCallback {
    @NonNull
    public final SyncManager manager;

    public SyncCallback(@NonNull SyncManager manager) {
        this.manager = manager;
    }

    public void onSyncDone(@NonNull SyncManager.SyncThread thread, @NonNull SyncManager.SyncResult result) {
        final List<SyncManager.ChatsSyncListener> targets = new ArrayList<>();
        synchronized (manager) {
            // A run that was replaced or cancelled reports nothing.
            if (thread.cancelled || manager.syncThread != thread) {
                return;
            }
            manager.syncThread = null;
            manager.lastResult = result;
            targets.addAll(manager.listeners);
        }
        List<SyncManager.ChatsSyncListener> ordered = new ArrayList<>();
        AccountsHub hub = AccountsHub.instance;
        if (hub != null) {
            for (AccountsHub.AccountListener l : hub.getOrderedListeners()) {
                if (l instanceof SyncManager.ChatsSyncListener && targets.remove(l)) {
                    ordered.add((SyncManager.ChatsSyncListener) l);
                }
            }
        }
        ordered.addAll(targets);
        for (SyncManager.ChatsSyncListener listener : ordered) {
            listener.onAccountsSynced(result);
        }
    }
}
