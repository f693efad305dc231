/*
 * Lets sound files through by a fixed extension list or by any MIME type under audio/, and names
 * the message for a folder with no music.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import com.fenlerel.filemano.R;

import java.util.Set;

/**
 * Music and other sound files.
 */
@SuppressLint("ParcelCreator")
public class AudioFilesFilter extends FileExtFilter {
    public static final Set<String> audioExtensions = setOf(new String[]{"mp3", "m4a", "aac", "wav", "ogg", "oga", "flac",
            "amr", "mid", "midi", "opus", "wma", "3ga", "mka"});
    /**
     * The trailing slash makes this a prefix, so audio/mpeg or audio/ogg match in
     * FileExtFilter.getMimeMatchIndex.
     */
    public static final Set<String> audioMimeTypes = setOf(new String[]{"audio/"});
    public static final AudioFilesFilter INSTANCE = new AudioFilesFilter();

    @Override
    public Set<String> getAllowedExts() {
        return audioExtensions;
    }

    @Override
    public Set<String> getAllowedMimes() {
        return audioMimeTypes;
    }

    @Override
    public int getEmptyMessageRes() {
        return R.string.no_music_files;
    }
}
