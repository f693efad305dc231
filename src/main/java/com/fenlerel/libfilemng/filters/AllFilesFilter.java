package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Set;

/**
 * Lets every file through; it lists no extensions or types because it needs none.
 */
@SuppressLint("ParcelCreator")
public class AllFilesFilter extends FileExtFilter {
    public static final AllFilesFilter INSTANCE = new AllFilesFilter();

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
        return EXT_MATCH;
    }

    @Override
    public int getMimeMatchIndex(@Nullable String mime) {
        return MIME_MATCH;
    }

    /**
     * No filter at all also counts as all files.
     */
    public static boolean isAllFilesFilter(@Nullable FileExtFilter filter) {
        return filter == null || filter instanceof AllFilesFilter;
    }

    public static boolean isAllFiles(@Nullable FileExtFilter filter) {
        return isAllFilesFilter(filter);
    }
}
