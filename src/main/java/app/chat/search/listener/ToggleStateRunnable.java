package app.chat.search.listener;

import com.fenlerel.office.chat.fragment.ContactSearchFragment;

/**
 * Applies a change between search running and stopped to the owning listener and its fragment.
 */
public final class ToggleStateRunnable implements Runnable {
    public final ContactSearchFragment.SearchStateListener owner;
    public final boolean flag;

    @Override
    public final void run() {
        ContactSearchFragment.SearchStateListener listener = this.owner;
        // reload when the state is first set, and again once it has been set and clears
        if (!listener.enabled && flag) {
            listener.fragment.resultsAdapter.setData(null);
            listener.fragment.refreshResults();
        }
        // Latches: after one true flag, enabled stays true, so every later false flag reloads.
        listener.enabled |= flag;
        ContactSearchFragment fragment = listener.fragment;
        // The fragment instance is the lock for searching.
        synchronized (fragment) {
            fragment.searching = flag;
        }
        if (listener.enabled && !flag) {
            listener.fragment.resultsAdapter.setData(null);
            listener.fragment.refreshResults();
        }
    }

    public ToggleStateRunnable(ContactSearchFragment.SearchStateListener owner, boolean running) {
        this.owner = owner;
        this.flag = running;
    }
}
