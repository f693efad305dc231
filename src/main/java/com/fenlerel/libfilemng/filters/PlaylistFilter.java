/*
 * Supplies the playlist extensions and MIME types from the "MusicPlayerPlaylist" entry of the
 * "filetypes-fc" configuration. Both sets are built once in static initializers, and every call
 * returns those same sets.
 */
package com.fenlerel.libfilemng.filters;

import com.fenlerel.office.Component;

import java.util.Set;

public class PlaylistFilter extends FileExtFilter {
    public static final Set<String> playlistExtensions = unionOf(Component.getConfigSet("filetypes-fc", "MusicPlayerPlaylist", "exts"));
    public static final Set<String> playlistMimeTypes = unionOf(Component.getConfigSet("filetypes-fc", "MusicPlayerPlaylist", "mimes"));

    @Override
    public Set<String> getAllowedExts() {
        return playlistExtensions;
    }

    @Override
    public Set<String> getAllowedMimes() {
        return playlistMimeTypes;
    }
}
