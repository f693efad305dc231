/*
 * Models a local audio file as a list entry whose display name and extension come from the file
 * name and can be overridden by tag data. The constructor splits the name into a base name and a
 * dot-less extension. setMusicInfo may then swap the base name for tag text. bindViews fills list
 * rows with the uppercase extension and the formatted duration. getRealEntry hands back a plain
 * prepared FileListEntry for the same file.
 */
package com.fenlerel.fc_common.library;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import app.backup.FileManagerUtils;
import app.files.FileUtils2;
import app.ribbon.viewoptions.EntryViewHolder;
import app.share.picker.ViewUtils;

import java.io.File;

public class LibraryLocalMusicEntry extends FileListEntry {
    private String title;
    private String artist;
    private long duration;
    /**
     * Base name shown by getDisplayName; starts as the file name minus its extension and may be
     * replaced by tag text in setMusicInfo.
     */
    private String nameNoExt;
    /**
     * Extension without its leading dot, or empty when the name has none.
     */
    private String ext;

    public LibraryLocalMusicEntry(File f) {
        super(f);

        setLayoutResId(R.layout.music_category_entry_layout);

        // Calls the superclass because this class's getDisplayName returns nameNoExt, which is
        // still null here.
        String name = super.getDisplayName();
        ext = FileUtils2.getExtensionWithDot(name);
        // Example: for "song.mp3", if the helper returns ".mp3", then nameNoExt is "song" and ext
        // becomes "mp3".
        nameNoExt = name.substring(0, name.length() - ext.length());
        // Guard needed because substring(1) on an empty string would throw.
        if (!ext.isEmpty())
            ext = ext.substring(1);
    }

    @Override
    public void bindViews(EntryViewHolder h) {
        super.bindViews(h);
        // Grid rows keep only the superclass binding, with no extension or duration.
        if (h.owner.viewMode == DirViewMode.Grid) {
            return;
        }

        ViewUtils.hide(h.getDescriptionView());

        // With an empty extension the view keeps whatever text it already had.
        if ((h.getExtensionView() != null) && (!TextUtils.isEmpty(ext)))
            h.getExtensionView().setText(ext.toUpperCase());

        if (h.getDurationContainer() != null) {
            h.getDurationIcon().setImageResource(R.drawable.ic_duration);

            h.getDurationContainer().setVisibility(View.VISIBLE);
            h.getDurationIcon().setVisibility(View.VISIBLE);
        }

        if (h.getDurationView() != null) {
            // Stays 0 until setMusicInfo is called.
            long duration = this.duration;
            String durationStr = FileManagerUtils.formatDuration(duration);
            h.getDurationView().setText(durationStr);
            h.getDurationView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }


    /**
     * The raw tag values are stored even when empty or "<unknown>". A known title with an unknown
     * artist yields the title alone; an unknown title leaves the name from the file unchanged.
     */
    public void setMusicInfo(String artist, String title, long duration) {
        this.artist = artist;
        this.title = title;
        this.duration = duration;

        // show "artist - title" only when the tags are known
        if ((!TextUtils.isEmpty(title)) && (!title.equals("<unknown>"))) {
            if ((!TextUtils.isEmpty(artist)) && (!artist.equals("<unknown>")))
                nameNoExt = artist + " - " + title;
            else
                nameNoExt = title;
        }
    }

    @Override
    public boolean hasLargeIcon() {
        return false;
    }

    @Override
    public String getExtension() {
        return ext;
    }

    @Override
    public String getDisplayName() {
        return nameNoExt;
    }

    @NonNull
    public BaseEntry getRealEntry(int flags) {
        // A new FileListEntry is built instead of this one, so the tag-based name and the music
        // layout are not carried over.
        BaseEntry entry = new FileListEntry(_file);
        entry.prepare();
        return entry;
    }
}
