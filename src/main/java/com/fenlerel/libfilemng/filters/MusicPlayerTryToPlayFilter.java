/*
 * Lists the audio files the music player attempts: a fixed extension set and the "audio/" MIME
 * entry, both static and shared by every instance.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import com.fenlerel.filemano.R;

import java.util.Set;

/**
 * The files the music player tries to play: the formats Android's media player decodes.
 */
@SuppressLint("ParcelCreator")
public class MusicPlayerTryToPlayFilter extends FileExtFilter {
    /**
     * Returned as it is by getAllowedExts, so every instance exposes this one shared set.
     */
    public static final Set<String> playableExtensions = setOf(new String[]{"mp3", "m4a", "aac", "wav", "ogg", "oga",
            "flac", "amr", "mid", "midi", "opus", "3ga", "mka", "xmf", "rtttl", "imy", "ota"});
    public static final Set<String> playableMimeTypes = setOf(new String[]{"audio/"});

    @Override
    public Set<String> getAllowedExts() {
        return playableExtensions;
    }

    @Override
    public Set<String> getAllowedMimes() {
        return playableMimeTypes;
    }

    @Override
    public int getEmptyMessageRes() {
        return R.string.no_music_files;
    }
}
