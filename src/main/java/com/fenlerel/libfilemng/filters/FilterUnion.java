/*
 * Combines several extension filters into one: its allowed extensions and MIME types are the
 * unions of its members' sets, built on first request and then cached. A match query asks each
 * member in the order given and returns the first answer that is not NO_MATCH.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Lets through what any of its filters lets through.
 */
@SuppressLint("ParcelCreator")
public class FilterUnion extends FileExtFilter {
    /**
     * Every file kind the app knows: documents, pictures, music, videos and archives.
     */
    public static final FilterUnion ALL_FILTERS = new FilterUnion(new DocumentsFilter(), new ImageFilesFilter(),
            new AudioFilesFilter(), new VideoFilesFilter(), new ArchiveFilesFilter());

    /**
     * Never null: a null varargs array becomes an empty one, so every loop below simply runs zero
     * times.
     */
    private final FileExtFilter[] filters;
    /**
     * Transient caches filled lazily by the getters, so after deserialization they start null and
     * are rebuilt; member sets changed after the first call are not seen.
     */
    private transient Set<String> exts;
    private transient Set<String> mimes;

    public FilterUnion(FileExtFilter... filters) {
        this.filters = filters == null ? new FileExtFilter[0] : filters;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getAllowedExts() {
        if (exts == null) {
            List<Collection<String>> all = new ArrayList<>();
            for (FileExtFilter f : filters) {
                all.add(f.getAllowedExts());
            }
            exts = unionOf(all.toArray(new Collection[0]));
        }
        return exts;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getAllowedMimes() {
        if (mimes == null) {
            List<Collection<String>> all = new ArrayList<>();
            for (FileExtFilter f : filters) {
                all.add(f.getAllowedMimes());
            }
            mimes = unionOf(all.toArray(new Collection[0]));
        }
        return mimes;
    }

    @Override
    public int getMatchIndex(@Nullable String extOrName) {
        for (FileExtFilter f : filters) {
            // First match wins: with image then audio filters, "a.png" returns the image filter's
            // index and later members are never asked.
            int i = f.getMatchIndex(extOrName);
            if (i != NO_MATCH) {
                return i;
            }
        }
        return NO_MATCH;
    }

    @Override
    public int getMimeMatchIndex(@Nullable String mime) {
        for (FileExtFilter f : filters) {
            int i = f.getMimeMatchIndex(mime);
            if (i != NO_MATCH) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public List<FileExtFilter> getFilters() {
        return Collections.unmodifiableList(java.util.Arrays.asList(filters));
    }
}
