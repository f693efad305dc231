/*
 * Lists the sort orders a directory can use and stores the chosen one in preferences as its
 * ordinal plus one. A separate reverse flag is kept too, under keys built from "default_sort" or
 * "default_sort_reverse" plus a per-location suffix.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import prefs.sync.PrefsHelper;
import prefs.sync.PrefsUtil;

public enum DirSort {
    Name,
    Size,
    Type,
    Modified,
    Nothing,
    Created,
    Deleted,
    Shared,
    Artist,
    Recent,
    BackupDir;

    public static DirSort loadSort(PrefsHelper prefsHelper,
                                   String prefKey, @Nullable DirSort def) {
        // -1 means nothing is stored. Stored ids start at 1, so 3 maps to index 2, Type. A value
        // outside 1..values().length fails Debug.check and def is returned.
        int sortId = prefsHelper.getInt2(prefKey, -1);
        if (sortId == -1) {
            return def;
        }

        int i = sortId - 1;
        boolean b = i >= 0 && i < values().length;
        if (Debug.check(b)) {
            return values()[i];
        }

        return def;
    }

    public static boolean loadReverse(PrefsHelper prefsHelper,
                                      Uri uri, boolean def) {
        // Reads the key that saveSort writes when the suffix is the uri string.
        return prefsHelper.getBoolean2("default_sort_reverse" + uri, def);
    }

    public static DirSort loadDefaultSort(PrefsHelper prefsHelper,
                                          Uri currentUri,
                                          @Nullable DirSort def) {
        return loadSort(prefsHelper, "default_sort" + currentUri, def);
    }

    public static void saveSort(PrefsHelper prefsHelper,
                                @NonNull String prefSuffix, @NonNull DirSort sort, boolean reverse) {
        // Name is stored as 1 and BackupDir as 11, matching the minus one in loadSort, so
        // reordering or inserting constants changes what stored ids mean.
        int sortId = sort.ordinal() + 1;

        StringBuilder prefKey = new StringBuilder();
        prefKey.append("default_sort");
        prefKey.append(prefSuffix);
        prefsHelper.putInt(prefKey.toString(), sortId);

        String key = "default_sort_reverse" + prefSuffix;
        // The reverse flag goes through the helper's prefix when it has one. Otherwise it goes
        // into the global prefs under the helper's prefixed key.
        if (prefsHelper.prefix != null) {
            PrefsUtil.putBoolean2(prefsHelper.prefix, key, reverse);
        } else {
            PrefsUtil.putBoolean3(PrefsHelper.globalPrefs(), prefsHelper.prefixedKey(key), reverse);
        }
    }
}
