/*
 * Item-selection listener bound to one ListView. When any item other than the first becomes
 * selected, it moves focus into the list.
 */
package com.fenlerel.libfilemng.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class DirFragment$11 implements android.widget.AdapterView.OnItemSelectedListener
{

    DirFragment$11(DirFragment dirfragment, ListView listview)
    {
        fragment = dirfragment;
        listView = listview;
    }

    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        // Position 0 is left alone. For other positions, descendant focusability is switched to
        // one mode around requestFocus and then set to another.
        if(i != 0)
        {
            listView.setDescendantFocusability(393216);
            listView.requestFocus();
            listView.setDescendantFocusability(262144);
        }
    }

    public final void onNothingSelected(AdapterView adapterview)
    {
    }

    final DirFragment fragment;
    final ListView listView;
}
