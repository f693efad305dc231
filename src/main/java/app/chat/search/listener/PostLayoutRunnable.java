/*
 * Runnable posted to the main handler after the actions grid is first configured; it keeps a
 * reference to the search fragment.
 */
package app.chat.search.listener;

import com.fenlerel.office.chat.fragment.ContactSearchFragment;

public final class PostLayoutRunnable implements Runnable {
    public final ContactSearchFragment fragment;

    @Override
    public final void run() {
    }

    public PostLayoutRunnable(ContactSearchFragment fragment) {
        this.fragment = fragment;
    }
}
