/*
 * Holds one playable track as a serializable record: the URI the player opens, the display title
 * and artist, a pre-formatted duration string, the file name and the extension. A Song built from
 * a file entry also keeps the entry and its URI, while one built from raw values leaves both
 * unset. The entry field is transient, so after deserialization only the stored strings and URIs
 * remain, and equals then compares content URIs alone.
 */
package com.fenlerel.libfilemng.musicplayer;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.UriHolder;

import app.backup.FileManagerUtils;
import app.backup.UriOps;
import app.accounts.files.FileEntries;
import app.accounts.files.FileEntry;
import com.fenlerel.office.util.DialogUtils;

import java.io.Serializable;

public class Song implements Serializable {
    private static final long serialVersionUID = -503661578390801338L;

    /**
     * Holds the URI passed to the player: an openable URI for entry-built songs, or the given
     * content or HTTP URI.
     */
    private final UriHolder contentOrHttpUriHolder = new UriHolder();
    private String title;
    private String artist;
    public transient FileEntry entry;
    private final UriHolder entryUriHolder = new UriHolder();

    /**
     * Kept as the string from FileManagerUtils.formatDuration, not as a number.
     */
    private String duration;

    /**
     * Keeps the file name of the song
     */
    @NonNull
    private String fileName;
    private String extension;

    public Song(final FileEntry entry) {
        this.contentOrHttpUriHolder.uri = UriOps.getOpenableUri(null, entry);
        this.title = entry.getTitle();
        // The artist field gets the entry's account ID. If it or the title is empty, the title
        // becomes the file name without its extension and the artist is cleared.
        this.artist = entry.getAccountId();
        this.duration = FileManagerUtils.formatDuration(entry.getDuration());
        if (TextUtils.isEmpty(this.title) || TextUtils.isEmpty(this.artist)) {
            this.title = FileEntries.getNameWithoutExtension(entry);
            this.artist = null;
        }
        this.fileName = entry.getName();
        this.entry = entry;
        this.entryUriHolder.uri = entry.getUri();
        this.extension = entry.getTag2();
    }

    public Song(Uri contentOrHttpUri, String itemTitle, String itemArtist, long itemDuration, String fileName,
                String extension) {
        contentOrHttpUriHolder.uri = contentOrHttpUri;
        title = itemTitle;
        duration = FileManagerUtils.formatDuration(itemDuration);
        this.fileName = fileName;
        artist = itemArtist;
        this.extension = extension;
    }

    public String getArtist() {
        return artist;
    }

    @NonNull
    public Uri getContentUri() {
        return contentOrHttpUriHolder.uri;
    }

    @Nullable
    public Uri getEntryUri() {
        // Null for songs built from raw values, since only the entry constructor sets it.
        return entryUriHolder.uri;
    }

    public String getExtension() {
        return extension;
    }

    public String getFileName() {
        return fileName;
    }

    public static boolean hasKnownExtension(String ext) {
        // A match index of -1 means the filter does not recognise the extension.
        return MusicPlayerLogic.musicTryToPlayFilter.getMatchIndex(ext) != -1;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Song))
            return false;
        Song other = (Song) o;
        FileEntry otherEntry = other.entry;
        FileEntry thisEntry = this.entry;

        boolean isTheSameUri = DialogUtils.urisEqual(contentOrHttpUriHolder.uri, other.contentOrHttpUriHolder.uri);

        // When either song has no entry, for example after deserialization, equality rests on the
        // content URIs alone.
        if(otherEntry == null || thisEntry == null) {
            return isTheSameUri;
        }

        // When both entries are present, the same URI queued at two slots gives two unequal songs,
        // because their getAvailableSpace values differ.
        return (isTheSameUri && otherEntry.getAvailableSpace() == thisEntry.getAvailableSpace());
    }

    @Override
    public int hashCode() {
        // Derived from the content URI holder only, so the entry and its slot play no part.
        return contentOrHttpUriHolder.hashCode();
    }

    public String getTitle() {
        return title;
    }
}
