/*
 * Supplies the extensions and MIME types configured for "VideoPlayer" under "filetypes-fc". The
 * extension set is kept as Component returns it, while the MIME set passes through unionOf.
 * Neither getter returns videoFileExtensions.
 */
package com.fenlerel.libfilemng.filters;

import com.fenlerel.office.Component;

import java.util.Set;

public class VideoPlayerFilesFilter extends FileExtFilter {

    public static final Set<String> videoFileExtensions = setOf(new String[]{"mp4", "avi", "mkv", "m4v", "ts", "3gp"});
    public static final Set<String> playerExtensions = Component.getConfigSet("filetypes-fc", "VideoPlayer", "exts");
    public static final Set<String> playerMimeTypes = unionOf(Component.getConfigSet("filetypes-fc", "VideoPlayer", "mimes"));

    @Override
    public Set<String> getAllowedExts() {
        return playerExtensions;
    }

    @Override
    public Set<String> getAllowedMimes() {
        return playerMimeTypes;
    }

}
