/*
 * Refuses every file by extension or name, and its type sets are empty, so a chooser using it
 * shows only folders.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Set;

/**
 * Lets no file through (a chooser that picks folders only).
 */
@SuppressLint("ParcelCreator")
public class FalseFilter extends FileExtFilter {
    @Override
    public Set<String> getAllowedExts() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getAllowedMimes() {
        return Collections.emptySet();
    }

    @Override
    public int getMatchIndex(@Nullable String extOrName) {
        // The MIME check needs no override: with no allowed types the base method also returns
        // NO_MATCH.
        return NO_MATCH;
    }
}
