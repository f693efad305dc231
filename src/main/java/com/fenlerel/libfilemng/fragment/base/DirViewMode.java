/*
 * Defines the directory display modes and stores a chosen mode in preferences as its integer
 * arrIndex. The four negative-index constants are marked invalid, and only List and Grid are
 * valid. fromPreference turns a stored int back into the constant with the same arrIndex.
 * saveToPreference writes that int, or deletes the key when given null, so both calls must use the
 * same key name.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import prefs.sync.PrefsHelper;
import prefs.sync.PrefsUtil;
import app.backup.DirActionModeController;

public enum DirViewMode
{
    /* invalid modes */
    PullToRefresh(false, -4),
    Error(false, -3),
    Loading(false, -2),
    Empty(false, -1),

    /* valid modes */
    List(true,  0),
    Grid(true,  1);

    /**
     * True only for List and Grid, the two modes with a non-negative arrIndex.
     */
    public final boolean isValid;
    @Deprecated
    final public int arrIndex;

    DirViewMode(boolean isValid, int arrIndex)
    {
        this.isValid = isValid;
        this.arrIndex = arrIndex;
    }

    public static DirViewMode loadModeForUri(PrefsHelper prefs,
                                             Uri uri, @Nullable DirViewMode defaultMode)
    {
        DirActionModeController.ViewModeResolver resolver =
                DirActionModeController.viewModeResolver;
        // The key is the literal prefix followed by the Uri's string form, so each location keeps
        // its own saved mode.
        return fromPreference(prefs, "default_view_mode" + uri, defaultMode);
    }

    public static DirViewMode fromPreference(PrefsHelper prefs, String name, @Nullable DirViewMode defaultMode)
    {
        int val = prefs.getInt2(name, -1);
        // -1 is also the default passed to getInt2, so a missing key returns defaultMode. Empty's
        // arrIndex is -1 too, so a stored Empty reads back as absent.
        if (val == -1)
            return defaultMode;
        DirViewMode[] dirViewModes = values();
        for (int i = 0, dirViewModesLength = dirViewModes.length; i < dirViewModesLength; i++)
        {
            DirViewMode mode = dirViewModes[i];
            // This is a linear search over all six constants. For example, a stored 1 returns Grid
            // and a stored -2 returns Loading.
            if (mode.arrIndex == val)
                return mode;
        }
        // A value that matches no constant trips the debug check and returns null rather than
        // defaultMode.
        Debug.check(false);
        return null;
    }

    public static void saveToPreference(PrefsHelper prefs, String name, DirViewMode val)
    {
        if (val == null)
        {
            // With a prefix set, the key is removed under that prefix. Otherwise the key is first
            // prefixed by the helper and then removed from the global preferences.
            if (prefs.prefix != null)
                PrefsUtil.removePref(prefs.prefix, name);
            else
            {
                name = prefs.prefixedKey(name);
                PrefsUtil.removePref(PrefsHelper.globalPrefs(), name);
            }
        }
        else
            prefs.putInt(name, val.arrIndex);
    }
}
