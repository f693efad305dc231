/*
 * Runnable that applies a search-running flag to the fragment and reloads results around the
 * change. Once owner.enabled becomes true it stays true, because of the OR-assignment. After that,
 * every false flag clears the adapter data and refreshes.
 */
package app.chat.search.listener;

import com.fenlerel.office.chat.fragment.ContactSearchFragment;

public final class ToggleStateRunnable implements Runnable {
    public final ContactSearchFragment.SearchStateListener owner;
    public final boolean flag;

    @Override
    public final void run() {
        // reload when the state is first set, and again once it has been set and clears
        if (!owner.enabled && flag) {
            owner.fragment.resultsAdapter.setData(null);
            owner.fragment.refreshResults();
        }
        owner.enabled |= flag;
        ContactSearchFragment fragment = owner.fragment;
        // Writing searching under the fragment's monitor keeps it consistent with any other code
        // that synchronizes on the same fragment.
        synchronized (fragment) {
            fragment.searching = flag;
        }
        if (owner.enabled && !flag) {
            owner.fragment.resultsAdapter.setData(null);
            owner.fragment.refreshResults();
        }
    }

    public ToggleStateRunnable(ContactSearchFragment.SearchStateListener owner, boolean running) {
        this.owner = owner;
        this.flag = running;
    }
}
