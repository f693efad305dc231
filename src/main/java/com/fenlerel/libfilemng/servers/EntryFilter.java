package com.fenlerel.libfilemng.servers;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.filters.FileExtFilter;

import java.io.File;

import app.accounts.files.FileEntry;
import app.files.misc.FileFilters;

/**
 * Which items a listing shows, by the rules of app.files.misc.FileFilters: no "." and "..", no
 * hidden names unless hidden files are shown, no app-internal folders, and for files the type
 * filter when one is given.
 */
public final class EntryFilter {
    private EntryFilter() {
    }

    public static boolean accept(@Nullable String name, boolean isDirectory) {
        return FileFilters.isNameVisible(name, isDirectory, null, false);
    }

    public static boolean accept(@Nullable FileEntry entry) {
        return FileFilters.passesBasicChecks(entry, false);
    }

    public static boolean accept(@Nullable File file) {
        return file != null && FileFilters.isVisibleFile(file);
    }

    public static boolean isVisible(@Nullable File file) {
        return accept(file);
    }

    public static boolean shouldShow(@Nullable File file) {
        return accept(file);
    }

    public static boolean matchesFile(@Nullable File file) {
        return accept(file);
    }

    /**
     * A name starting with a dot.
     */
    public static boolean isHiddenFile(@Nullable File file) {
        return file != null && file.getName().startsWith(".");
    }

    /**
     * Folders always match (they lead to matching files); files must pass the type filter.
     */
    public static boolean matches(@Nullable FileEntry entry, @Nullable FileExtFilter filter) {
        if (entry == null) {
            return false;
        }
        if (entry.isDirectory()) {
            return true;
        }
        return FileFilters.passesFilter(entry, filter, false);
    }

    public static boolean accepts(@Nullable FileEntry entry, @Nullable FileExtFilter filter) {
        return matches(entry, filter);
    }
}
