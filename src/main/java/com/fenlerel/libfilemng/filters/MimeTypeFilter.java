package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Lets through the files of one MIME type ("image/png"), or of a family ("image/*"); "*&#47;*" or
 * no type lets everything through. Extensions are those the system maps to the type.
 */
@SuppressLint("ParcelCreator")
public class MimeTypeFilter extends FileExtFilter {
    @Nullable
    private final String mimeType;

    public MimeTypeFilter(@Nullable String mimeType) {
        // Locale.US keeps the lowercasing independent of the device language.
        this.mimeType = mimeType == null ? null : mimeType.toLowerCase(Locale.US);
    }

    private boolean matchesAll() {
        return mimeType == null || mimeType.isEmpty() || "*/*".equals(mimeType) || "*".equals(mimeType);
    }

    @Override
    public Set<String> getAllowedExts() {
        if (matchesAll()) {
            return Collections.emptySet();
        }
        if (!mimeType.endsWith("/*")) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            return ext == null ? Collections.<String>emptySet() : Collections.singleton(ext);
        }
        return Collections.emptySet();
    }

    @Override
    public Set<String> getAllowedMimes() {
        if (matchesAll()) {
            return Collections.emptySet();
        }
        Set<String> s = new HashSet<>();
        s.add(mimeType.endsWith("/*") ? mimeType.substring(0, mimeType.length() - 1) : mimeType);
        return s;
    }

    /**
     * An extension matches when the system's type for it falls under this filter's type.
     */
    @Override
    public int getMatchIndex(@Nullable String extOrName) {
        if (matchesAll()) {
            return EXT_MATCH;
        }
        if (extOrName == null) {
            return NO_MATCH;
        }
        String ext = extOrName;
        // Only the text after the last dot counts, so "a.tar.gz" gives "gz"; with no dot the whole
        // string is used as the extension.
        int dot = ext.lastIndexOf('.');
        if (dot >= 0) {
            ext = ext.substring(dot + 1);
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return getMimeMatchIndex(type) != NO_MATCH ? EXT_MATCH : NO_MATCH;
    }

    @Override
    public int getMimeMatchIndex(@Nullable String mime) {
        if (matchesAll()) {
            return MIME_MATCH;
        }
        return super.getMimeMatchIndex(mime);
    }
}
