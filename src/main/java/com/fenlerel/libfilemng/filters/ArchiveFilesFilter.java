/*
 * Lets archives through by extension, taken lower-cased from FileUtils2.ARCHIVE_EXTENSIONS, or by
 * an exact MIME type from a fixed list of zip, rar, 7z, tar and gzip types.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import com.fenlerel.filemano.R;

import java.util.Set;

import app.files.FileUtils2;

/**
 * Archives (the extensions the app lists as archives).
 */
@SuppressLint("ParcelCreator")
public class ArchiveFilesFilter extends FileExtFilter {
    public static final Set<String> archiveExtensions = unionOf(FileUtils2.ARCHIVE_EXTENSIONS);
    /**
     * None of these types ends in "/", so FileExtFilter.getMimeMatchIndex accepts only whole
     * matches, compared against the lower-cased type.
     */
    public static final Set<String> archiveMimeTypes = setOf(new String[]{"application/zip", "application/x-zip-compressed",
            "application/rar", "application/x-rar-compressed", "application/vnd.rar", "application/x-7z-compressed",
            "application/x-tar", "application/gzip", "application/x-gzip"});

    @Override
    public Set<String> getAllowedExts() {
        return archiveExtensions;
    }

    @Override
    public Set<String> getAllowedMimes() {
        return archiveMimeTypes;
    }

    @Override
    public int getEmptyMessageRes() {
        return R.string.no_archive_files;
    }
}
