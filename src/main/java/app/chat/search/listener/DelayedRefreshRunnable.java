/*
 * Runnable that, when run, reaches the fragment through the given
 * ContactSearchFragment.RefreshListener and asks it to refresh its search results.
 */
package app.chat.search.listener;

import com.fenlerel.office.chat.fragment.ContactSearchFragment;

public final class DelayedRefreshRunnable implements Runnable {
    public final ContactSearchFragment.RefreshListener owner;

    @Override
    public final void run() {
        ContactSearchFragment fragment = this.owner.fragment;
        fragment.refreshResults();
    }

    public DelayedRefreshRunnable(ContactSearchFragment.RefreshListener owner) {
        this.owner = owner;
    }
}
