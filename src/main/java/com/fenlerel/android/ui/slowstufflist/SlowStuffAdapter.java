/*
 * Extends a list adapter with a view factory that takes an extra deferred flag, plus a hook that
 * takes back views for recycling.
 */
package com.fenlerel.android.ui.slowstufflist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface SlowStuffAdapter extends ListAdapter
{
    View getDeferredView(int position, View convertView, ViewGroup parent, boolean deferred);
    void recycleView(View convertView);
}
