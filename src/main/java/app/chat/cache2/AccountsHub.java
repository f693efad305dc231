package app.chat.cache2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The parties that consume synced accounts, ordered by priority (lower first). SyncCallback hands
 * each sync result to them in that order.
 */
public class AccountsHub {
    public static volatile AccountsHub instance;

    public final ArrayList<AccountListener> listeners = new ArrayList<>();

    public interface AccountListener {
        int getPriority();
    }

    /**
     * A copy of the listeners sorted by priority, taken under the hub's lock.
     */
    public synchronized List<AccountListener> getOrderedListeners() {
        List<AccountListener> copy = new ArrayList<>(listeners);
        Collections.sort(copy, new Comparator<AccountListener>() {
            @Override
            public int compare(AccountListener a, AccountListener b) {
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
        return copy;
    }
}
