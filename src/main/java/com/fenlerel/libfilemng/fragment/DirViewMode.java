/*
 * Display states of a directory view. Only List and Grid have isValid set; the others mark
 * pull-to-refresh, error, loading and empty states. A chosen mode is persisted by its arrIndex.
 */
package com.fenlerel.libfilemng.fragment;

import android.content.SharedPreferences;

import com.fenlerel.android.ui.Debug;

public enum DirViewMode
{
    /**
     * Saved preferences depend on these arrIndex numbers, so changing one makes stored values load
     * as a different mode or as none.
     */
    PullToRefresh(false, -4), Error(false, -3), Loading(false, -2), Empty(false, -1), List(true,
            0), Grid(true, 1);

    private DirViewMode(boolean valid, int arrIndex)
    {
        this.isValid = valid;
        this.arrIndex = arrIndex;
    }

    public final boolean isValid;
    
    @Deprecated
    public final int arrIndex;

    public static void saveViewMode(SharedPreferences prefs, String key, DirViewMode viewMode)
    {
        SharedPreferences.Editor e = prefs.edit();

        if(viewMode == null)
            e.remove(key);
        else
            e.putInt(key, viewMode.arrIndex);
        e.commit();
    }

    /**
     * Returns the mode whose arrIndex equals the stored int, or the default when the key is
     * absent. Returns null when a stored value matches no mode.
     */
    public static DirViewMode loadViewMode(SharedPreferences prefs, String key, DirViewMode defaultViewMode)
    {
        int storedArrIndex = prefs.getInt(key, -1);
        if(storedArrIndex != -1)
        {
            for(DirViewMode dvm : DirViewMode.values())
            {
                if(dvm.arrIndex == storedArrIndex)
                {
                    return dvm;
                }
            }
            Debug.check(false);
            defaultViewMode = null;
        }
        return defaultViewMode;
    }
}
