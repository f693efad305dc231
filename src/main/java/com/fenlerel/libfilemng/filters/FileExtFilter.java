package com.fenlerel.libfilemng.filters;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A file-type filter: the extensions (lower case, no dot) and MIME types (a full type, or a prefix
 * ending in "/") it lets through, and the message shown when a folder has none. Filters travel in
 * bundles as Parcelables; every subclass is parcelled through its Java serialization, so the one
 * CREATOR here serves all of them.
 */
public abstract class FileExtFilter implements Parcelable, Serializable {

    /**
     * getMatchIndex: no match.
     */
    public static final int NO_MATCH = -1;
    /**
     * getMatchIndex: the extension is allowed.
     */
    public static final int EXT_MATCH = 1;
    /**
     * getMatchIndex: the MIME type is allowed.
     */
    public static final int MIME_MATCH = 2;

    public abstract Set<String> getAllowedExts();

    public abstract Set<String> getAllowedMimes();

    public int getEmptyMessageRes() {
        return R.string.no_files_found;
    }

    /**
     * MIME types refused even when a prefix in getAllowedMimes lets them through.
     */
    public Set<String> getExcludedMimes() {
        return Collections.emptySet();
    }

    public final Set<String> getExtensions() {
        return getAllowedExts();
    }

    public final Set<String> getMimeTypes() {
        return getAllowedMimes();
    }

    public final Set<String> getExcludedMimeTypes() {
        return getExcludedMimes();
    }

    /**
     * EXT_MATCH when the extension (or the extension of a file name) is allowed, NO_MATCH otherwise.
     */
    public int getMatchIndex(@Nullable String extOrName) {
        if (extOrName == null) {
            return NO_MATCH;
        }
        String ext = extOrName;
        int dot = ext.lastIndexOf('.');
        if (dot >= 0) {
            ext = ext.substring(dot + 1);
        }
        Set<String> exts = getAllowedExts();
        return exts != null && exts.contains(ext.toLowerCase(Locale.US)) ? EXT_MATCH : NO_MATCH;
    }

    public final int matchIndex(@Nullable String extOrName) {
        return getMatchIndex(extOrName);
    }

    public boolean matches(@Nullable String extOrName) {
        return getMatchIndex(extOrName) != NO_MATCH;
    }

    /**
     * MIME_MATCH when the type is allowed (equal to an allowed type, or under an allowed prefix) and
     * not excluded.
     */
    public int getMimeMatchIndex(@Nullable String mime) {
        if (mime == null) {
            return NO_MATCH;
        }
        String m = mime.toLowerCase(Locale.US);
        if (getExcludedMimes().contains(m)) {
            return NO_MATCH;
        }
        Set<String> mimes = getAllowedMimes();
        if (mimes == null) {
            return NO_MATCH;
        }
        for (String allowed : mimes) {
            if (allowed.endsWith("/") ? m.startsWith(allowed) : allowed.equals(m)) {
                return MIME_MATCH;
            }
        }
        return NO_MATCH;
    }

    public boolean matchesMime(@Nullable String mime) {
        return getMimeMatchIndex(mime) != NO_MATCH;
    }

    @NonNull
    public static Set<String> setOf(@NonNull String[] items) {
        HashSet<String> s = new HashSet<>(items.length * 2);
        Collections.addAll(s, items);
        return Collections.unmodifiableSet(s);
    }

    /**
     * The union of the collections, lower-cased; null collections are skipped.
     */
    @NonNull
    public static Set<String> unionOf(@Nullable Collection<String>... sets) {
        HashSet<String> s = new HashSet<>();
        if (sets != null) {
            for (Collection<String> c : sets) {
                if (c == null) {
                    continue;
                }
                for (String item : c) {
                    if (item != null) {
                        s.add(item.toLowerCase(Locale.US));
                    }
                }
            }
        }
        return Collections.unmodifiableSet(s);
    }

    /**
     * Two filters are equal when both are null, or both let the same extensions and types through.
     */
    public static boolean equalFilters(@Nullable FileExtFilter a, @Nullable FileExtFilter b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.getClass() == b.getClass()
                && equalSets(a.getAllowedExts(), b.getAllowedExts())
                && equalSets(a.getAllowedMimes(), b.getAllowedMimes())
                && equalSets(a.getExcludedMimes(), b.getExcludedMimes());
    }

    public static boolean areEqual(@Nullable FileExtFilter a, @Nullable FileExtFilter b) {
        return equalFilters(a, b);
    }

    private static boolean equalSets(@Nullable Set<String> a, @Nullable Set<String> b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileExtFilter && equalFilters(this, (FileExtFilter) o);
    }

    @Override
    public int hashCode() {
        Set<String> exts = getAllowedExts();
        return getClass().hashCode() * 31 + (exts == null ? 0 : exts.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<FileExtFilter> CREATOR = new Creator<FileExtFilter>() {
        @Override
        public FileExtFilter createFromParcel(Parcel source) {
            return (FileExtFilter) source.readSerializable();
        }

        @Override
        public FileExtFilter[] newArray(int size) {
            return new FileExtFilter[size];
        }
    };
}
