/*
 * Represents one folder inside a media library: a list row for a directory that holds matching
 * media files, with a count of those files and, for music, their total duration. `addSongToFolder`
 * builds these entries while songs are scanned, keyed by the parent folder URI. The count and
 * duration then feed `bindViews`, and `getMetadata` supplies the arguments used when the folder is
 * opened. A folder that is also a storage root takes that root's name and icon, and `isSelected`
 * returns false for it.
 */
package com.fenlerel.fc_common.library;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.backup.FileManagerUtils;
import app.ribbon.viewoptions.EntryViewHolder;
import app.accounts.files.FileCache;
import app.accounts.files.FileEntry;
import app.core.media.player.MusicPlayerState;

import java.io.File;
import java.util.Map;

public class LibraryFolderEntry extends SpecialEntry implements FileCache {

    /**
     * The directory behind this entry, returned as the cache file; `setCacheFile` replaces it
     * together with the name and URI.
     */
    private File file;
    private long lastModified;
    /**
     * Number of songs or files counted into this folder; it starts at 0 and grows by one per song
     * through `addSongToFolder` or `refresh`.
     */
    private int folderChildrenCount;
    /**
     * Sum of the songs' durations, shown as the description of a music row.
     */
    private long childrenSongsTotalDuration;

    /**
     * True when the entry was built with a root name; `isSelected` then returns false, which hides
     * Rename in the fragment's menu.
     */
    private boolean storageRoot;
    private LibraryType lib;

    public LibraryFolderEntry(@NonNull File dir, int iconId, @NonNull LibraryType lib, @Nullable String rootName) {
        // A supplied root name replaces the directory's own name; `rootName` being non-null is
        // also what marks the entry as a storage root.
        super(rootName != null ? rootName : dir.getName(), iconId, Uri.fromFile(dir), null);
        lastModified = dir.lastModified();
        setMakeIconWhite(false);
        // Music folders use the music category row layout, and every other library uses the
        // two-row file item.
        setPermissions(lib == LibraryType.audio ? R.layout.music_category_entry_layout : R.layout.file_list_item_two_rows);
        this.lib = lib;
        storageRoot = rootName != null;
        file = dir;
    }

    // Counts the song in the entry of its parent folder, creating that entry when it is missing
    public static void addSongToFolder(Map<Uri, FileEntry> folders, Map<Uri, FileEntry> storageRoots, FileEntry song, LibraryType lib) {
        Uri parentUri = song.getParentUri();
        FileEntry folder = folders.get(parentUri);
        if (folder != null) {
            // For an entry made by this method, `refresh` adds one to the count and `setSize` adds
            // the song's duration. For example, songs of 180000 and 240000 in one folder end with
            // a count of 2 and a total of 420000.
            folder.refresh();
            folder.setSize(song.getDuration());
            return;
        }

        String parentPath = parentUri.getPath();
        // A URI with no path cannot become a `File`, so the song is skipped and no folder entry is
        // created.
        if (Debug.checkSilently((parentPath == null) || parentPath.isEmpty())) {
            return;
        }

        File parentDir = new File(parentPath);
        // The storage-root map is keyed by the same URI, so a folder that is itself a root reuses
        // the root's icon and name.
        FileEntry root = storageRoots.get(parentUri);
        LibraryFolderEntry e;
        if (root != null)
            e = new LibraryFolderEntry(parentDir, root.getIcon(), lib, root.getName());
        else
            e = new LibraryFolderEntry(parentDir, R.drawable.ic_folder, lib, null);
        folders.put(parentUri, e);
        // The first song is counted here by hand, because this path returns before the
        // `refresh`/`setSize` branch above.
        e.folderChildrenCount++;
        long songSize = song.getDuration();
        e.childrenSongsTotalDuration += songSize;
    }

    @NonNull
    @Override
    public Bundle getExtras() {
        // Returns the arguments that `getMetadata` builds once and then caches.
        Bundle xargs = getMetadata();
        return xargs;
    }

    @Override
    public File getCacheFile() {
        return file;
    }

    @Override
    public void setSize(long size) {
        // Adds to the running total instead of replacing it, which lets `addSongToFolder`
        // accumulate durations one song at a time.
        childrenSongsTotalDuration += size;
    }

    @NonNull
    @Override
    public FileEntry getChild(int requestId) {
        // A Properties request gets this folder entry itself, while any other request gets a plain
        // directory entry for the same `File`, with its cache cleared.
        if (requestId == R.id.properties) {
            return this;
        }
        BaseEntry e = new FileListEntry(file);
        e.clearCache();
        return e;
    }

    @Override
    public void bindViews(EntryViewHolder h) {
        super.bindViews(h);
        if (h.getFileSize() != null) {
            int count = folderChildrenCount;
            // The count is passed twice: once to choose the plural form and once as the format
            // argument. Music folders say songs, and other libraries say files.
            String strCount = BaseApplication.getQuantityStringFormatted(lib == LibraryType.audio ?
                            R.plurals.music_folders_tab_songs_count_label : R.plurals.folders_tab_files_count,
                    count, count);

            // An empty formatted string hides the size field instead of leaving it blank.
            if (TextUtils.isEmpty(strCount)) {
                h.getFileSize().setVisibility(View.GONE);
            } else {
                h.getFileSize().setVisibility(View.VISIBLE);
                h.getFileSize().setText(strCount);
            }
        }

        if (lib != LibraryType.audio) {
            return;
        }

        // Music rows swap the size divider for a duration icon and show the summed song duration
        // as the description.
        ViewUtils.hideGone(h.getSizeDivider());
        if (h.getMusicDivider() != null) {
            h.getLocationImageView().setImageResource(R.drawable.ic_duration);
            h.getMusicDivider().setVisibility(View.VISIBLE);
            h.getLocationImageView().setVisibility(View.VISIBLE);
        }
        if (h.getDescription() != null) {
            h.getDescription().setText(FileManagerUtils.formatDurationOrPlaceholder(childrenSongsTotalDuration));
            h.getDescription().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh() {
        folderChildrenCount++;
    }

    @Override
    public void setCacheFile(File normalized) {
        file = normalized;
        name = normalized.getName();
        uri = Uri.fromFile(normalized);
        // The cached display name is dropped so the new directory name is picked up.
        clearCachedName();
    }

    @Override
    public boolean isSelected() {
        return !storageRoot;
    }

    @Override
    public int getIcon() {
        // The folder that the music player is currently playing from gets the player-indicator
        // icon in place of its normal icon.
        if (uri.equals(MusicPlayerState.defaultSource.getCurrentFolderUri()))
            return R.drawable.ic_player_indicator_folder;
        return super.getIcon();
    }

    @Override
    public long getTimestamp() {
        return lastModified;
    }

    @NonNull
    public Bundle getMetadata() {
        // The bundle is built on first call and reused afterwards, so later calls return the same
        // object.
        if (xargs != null)
            return xargs;

        xargs = new Bundle();
        // Marks the opened directory as a category folder, and the library's filter limits its
        // listing to that library's media.
        xargs.putBoolean("category_folders_tab_dir_open", true);
        xargs.putParcelable("fileVisibilityFilter", lib.filter);
        if (lib == LibraryType.audio) {
            xargs.putBoolean("disable-view-change", true);
            xargs.putSerializable("viewMode", DirViewMode.List);
            xargs.putSerializable("fileSort", DirSort.Name);
            xargs.putBoolean("fileSortReverse", false);
            // `MUSIC_DIR` is read by `LibraryFragment.openEntryDefault` to attach a breadcrumb
            // when the folder is opened.
            xargs.putBoolean("MUSIC_DIR", true);
        }
        // Image and video folders open in grid view, and music folders are locked to a name-sorted
        // list.
        if (lib == LibraryType.image || lib == LibraryType.video) {
            xargs.putSerializable("viewMode", DirViewMode.Grid);
        }
        xargs.putBoolean("view_mode_transient", true);
        return xargs;
    }
}
