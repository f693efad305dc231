/*
 * Sort orders for directory listings, with helpers that save and load a choice in
 * SharedPreferences.
 */
package com.fenlerel.libfilemng.fragment;

import android.content.SharedPreferences;

import com.fenlerel.android.ui.Debug;

public enum DirSort
{
    Name, Size, Type, Modified, Nothing;

    public static void saveSort(SharedPreferences prefs, String key, DirSort sort)
    {
        SharedPreferences.Editor e = prefs.edit();

        // A null sort removes the key. Otherwise ordinal + 1 is stored (Size as 2, for example),
        // so a stored value never equals the -1 absent marker.
        if(sort == null)
            e.remove(key);
        else
            e.putInt(key, 1 + sort.ordinal());
        e.commit();
    }

    public static DirSort loadSort(SharedPreferences prefs, String key, DirSort defaultSort)
    {
        int storedValue = prefs.getInt(key, -1);
        if(storedValue != -1)
        {
            int index = storedValue - 1;
            // A stored value outside 1 to 5 keeps the given default instead of picking a sort.
            if(Debug.check(index >= 0 && index < values().length))
                defaultSort = values()[index];
        }

        return defaultSort;
    }
}
