/*
 * Click handler that writes the fragment's current selection into the shared static
 * selectionCache, passing true, and only then calls proceed, so the cache is filled before the
 * fragment moves on.
 */
package app.chat.search.listener;

import android.view.View;

import com.fenlerel.office.chat.fragment.ContactSearchFragment;

public final class SearchClickListener implements View.OnClickListener {
    public final ContactSearchFragment fragment;

    @Override
    public final void onClick(View view) {
        ContactSearchFragment.selectionCache.store(fragment.selection, true);
        fragment.proceed();
    }

    public SearchClickListener(ContactSearchFragment fragment) {
        this.fragment = fragment;
    }
}
