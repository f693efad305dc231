/*
 * Describes picture files with a fixed extension set and the "image/" MIME entry, both static and
 * shared by every instance, including INSTANCE.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import com.fenlerel.filemano.R;

import java.util.Set;

/**
 * Pictures.
 */
@SuppressLint("ParcelCreator")
public class ImageFilesFilter extends FileExtFilter {
    /**
     * The formats every Android device decodes.
     */
    public static final Set<String> IMAGE_BASE_EXTS = setOf(new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp"});
    /**
     * The base formats plus further ones such as heic and dng, so this set always contains
     * IMAGE_BASE_EXTS.
     */
    public static final Set<String> imageExtensions = unionOf(IMAGE_BASE_EXTS, setOf(new String[]{"heic", "heif", "wbmp", "ico", "dng"}));
    public static final Set<String> imageMimeTypes = setOf(new String[]{"image/"});
    public static final ImageFilesFilter INSTANCE = new ImageFilesFilter();

    @Override
    public Set<String> getAllowedExts() {
        return imageExtensions;
    }

    @Override
    public Set<String> getAllowedMimes() {
        return imageMimeTypes;
    }

    @Override
    public int getEmptyMessageRes() {
        return R.string.no_image_files;
    }
}
