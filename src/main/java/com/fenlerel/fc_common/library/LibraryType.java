package com.fenlerel.fc_common.library;

import android.annotation.SuppressLint;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.filters.ArchiveFilesFilter;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.SecuredFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.accounts.files.FileEntry;
import app.backup.MimeTypeInfo;

/**
 * The library categories: each ties a file filter to its label, empty-list message, icon, chart
 * colour and analytics name. The constant's name is the authority of its lib:// uri, so renaming a
 * constant changes its uri.
 */
public enum LibraryType {
    audio(new AudioFilesFilter(), R.string.music_folder, R.string.no_music_found, R.drawable.h_audio, 0xFFAB47BC, "music"),
    image(new ImageFilesFilter(), R.string.pictures_folder, R.string.no_pictures_found, R.drawable.h_image, 0xFF42A5F5, "images"),
    video(new VideoFilesFilter(), R.string.videos_folder, R.string.no_videos_found, R.drawable.h_video, 0xFFEF5350, "videos"),
    document(new DocumentsFilter(), R.string.documents_folder, R.string.no_documents_found, R.drawable.h_docs, 0xFF26A69A, "documents"),
    archive(new ArchiveFilesFilter(), R.string.archives_folder, R.string.no_archives_found, R.drawable.ic_category_archive, 0xFFFFA726, "archives"),
    apk(new ApkFilesFilter(), R.string.apk_folder, R.string.no_apk_files_found, R.drawable.ic_apk_colored, 0xFF66BB6A, "apks"),
    secured(new SecuredFilesFilter(), R.string.secured_files, R.string.no_secured_files_found_ext, R.drawable.ic_security, 0xFF78909C, "secured");

    /**
     * Other names of the categories.
     */
    public static final LibraryType AUDIO = audio;
    public static final LibraryType IMAGES = image;
    public static final LibraryType VIDEOS = video;
    public static final LibraryType DOCUMENTS = document;

    public final FileExtFilter filter;
    public final int labelRid;
    public final int emptyMessageRid;
    public final int iconRid;
    /**
     * The colour of the category in the storage chart.
     */
    public final int color;
    /**
     * The name the category is reported under.
     */
    public final String analyticsAction;
    /**
     * lib://&lt;name&gt;
     */
    public final Uri uri;

    /**
     * Every extension some category recognizes.
     */
    public static final Set<String> allExtensions;

    static {
        Set<String> exts = new HashSet<>();
        for (LibraryType lt : values()) {
            exts.addAll(lt.filter.getAllowedExts());
        }
        allExtensions = Collections.unmodifiableSet(exts);
    }

    LibraryType(FileExtFilter filter, int labelRid, int emptyMessageRid, int iconRid, int color, String analyticsAction) {
        this.filter = filter;
        this.labelRid = labelRid;
        this.emptyMessageRid = emptyMessageRid;
        this.iconRid = iconRid;
        this.color = color;
        this.analyticsAction = analyticsAction;
        this.uri = FileEntry.libUri.buildUpon().authority(name()).build();
    }

    /**
     * The category of a lib:// uri; IllegalArgumentException for any other uri.
     */
    @NonNull
    public static LibraryType fromUri(@NonNull Uri uri) {
        LibraryType t = getByUri(uri);
        if (t == null) {
            throw new IllegalArgumentException("Not a library uri: " + uri);
        }
        return t;
    }

    @NonNull
    public static LibraryType forUri(@NonNull Uri uri) {
        return fromUri(uri);
    }

    /**
     * The category of a lib:// uri; null for any other uri.
     */
    @Nullable
    public static LibraryType getByUri(@Nullable Uri uri) {
        if (uri == null || !"lib".equals(uri.getScheme()) || uri.getAuthority() == null) {
            return null;
        }
        for (LibraryType t : values()) {
            if (t.name().equals(uri.getAuthority())) {
                return t;
            }
        }
        return null;
    }

    /**
     * Label, icon and (as extra) the empty-list message of the category of a lib:// uri.
     */
    @NonNull
    public static MimeTypeInfo getTypeInfo(@NonNull Uri uri) {
        LibraryType t = fromUri(uri);
        MimeTypeInfo info = new MimeTypeInfo();
        info.labelRes = t.labelRid;
        info.iconRes = t.iconRid;
        info.extra = t.emptyMessageRid;
        return info;
    }

    @NonNull
    public static MimeTypeInfo getMimeTypeInfo(@NonNull Uri uri) {
        return getTypeInfo(uri);
    }

    /**
     * Android packages.
     */
    @SuppressLint("ParcelCreator")
    public static class ApkFilesFilter extends FileExtFilter {
        public static final Set<String> apkExtensions = setOf(new String[]{"apk", "xapk", "apks"});
        public static final Set<String> apkMimeTypes = setOf(new String[]{"application/vnd.android.package-archive"});

        @Override
        public Set<String> getAllowedExts() {
            return apkExtensions;
        }

        @Override
        public Set<String> getAllowedMimes() {
            return apkMimeTypes;
        }

        @Override
        public int getEmptyMessageRes() {
            return R.string.no_apk_files_found;
        }
    }
}
