/*
 * Text watcher that turns each edit of a search field into the fragment's search query.
 */
package com.fenlerel.libfilemng.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class DirFragment$13 implements TextWatcher
{

    public final void afterTextChanged(Editable s)
    {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // On every change the query is first stored on the fragment and then applied through
        // setSearchQuery.
        fragment.searchQuery = String.valueOf(s);
        fragment.setSearchQuery(fragment.searchQuery);
    }

    DirFragment$13(DirFragment dirfragment)
    {
        fragment = dirfragment;
    }

    final DirFragment fragment;
}
