/*
 * Accepts a fixed list of six video extensions plus the "video/" MIME entry, and reports
 * no_video_files as its empty-list message. INSTANCE is a shared filter, so callers need not build
 * their own.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import com.fenlerel.filemano.R;

import java.util.Set;

/**
 * Silences the lint check that asks for a CREATOR field on this subclass.
 */
@SuppressLint("ParcelCreator")
public class VideoFilesFilter extends FileExtFilter {
    public static final Set<String> videoExtensions = setOf(new String[]{"mp4", "avi", "mkv", "wmv", "amv", "mts"});
    public static final Set<String> videoMimeTypes = setOf(new String[]{"video/"});
    public static final VideoFilesFilter INSTANCE = new VideoFilesFilter();

    @Override
    public Set<String> getAllowedExts() {
        return videoExtensions;
    }

    @Override
    public Set<String> getAllowedMimes() {
        return videoMimeTypes;
    }

    @Override
    public int getEmptyMessageRes() {
        return R.string.no_video_files;
    }
}
