/*
 * Wraps a file entry as one row of the music play queue, copying its name, extension tag and
 * duration and keeping the original for most other queries. The queue slot comes from the
 * original's getAvailableSpace value and is stored in positionInQueue. getTimestamp returns it so
 * a sort by modified time lists rows in queue order, and isCached compares it with the current
 * song's entry to mark the row that is playing. URIs, thumbnails, favourites and quota are
 * forwarded to the original entry, while bindViews draws the extension, duration and a drag icon.
 */
package com.fenlerel.libfilemng.musicplayer;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.SpecialEntry;

import app.accounts.files.FileEntry;
import app.backup.FileManagerUtils;
import app.backup.UriOps;
import com.fenlerel.office.util.DialogUtils;
import app.ribbon.viewoptions.EntryViewHolder;
import app.share.picker.ViewUtils;

public class MusicQueueEntry extends SpecialEntry {

    private String name;
    private String ext;
    private long duration;
    private FileEntry originalEntry;

    public MusicQueueEntry(@NonNull FileEntry originalFileEntry) {
        // The superclass gets an openable URI built from the original entry rather than its raw
        // URI, while getUri still returns the original's URI.
        super(originalFileEntry.getName(), originalFileEntry.getIcon(),
                UriOps.getOpenableUri(originalFileEntry.getUri(), originalFileEntry), null);
        setPermissions(R.layout.music_category_entry_layout);
        name = originalFileEntry.getName();
        ext = originalFileEntry.getTag2();
        duration = originalFileEntry.getDuration();
        originalEntry = originalFileEntry;
        // Set from the original entry here because getTimestamp and isCached both read it.
        positionInQueue = originalFileEntry.getAvailableSpace();
        setMakeIconWhite(false);
    }

    @Override
    public String getAccountId() {
        return originalEntry.getAccountId();
    }

    @NonNull
    @Override
    public FileEntry getChild(int id) {
        // Only the properties action gets the original entry; every other id resolves to this
        // queue row.
        if (id == R.id.properties) {
            return originalEntry;
        } else {
            return this;
        }
    }

    @Override
    public void bindViews(EntryViewHolder holder) {
        super.bindViews(holder);
        // In auto-select mode only the base binding is applied.
        if (holder.owner.autoSelect)
            return;

        ViewUtils.hideGone(holder.getSizeDivider());
        // The upper-cased extension fills the size slot, e.g. "mp3" shows as "MP3". With an empty
        // or null extension the slot keeps whatever the base binding set.
        if (holder.getFileSize() != null && !TextUtils.isEmpty(ext)) {
            holder.getFileSize().setVisibility(View.VISIBLE);
            holder.getFileSize().setText(ext.toUpperCase());
        }

        if (holder.getMusicDivider() != null) {
            holder.getLocationImageView().setImageResource(R.drawable.ic_duration);
            holder.getMusicDivider().setVisibility(View.VISIBLE);
            holder.getLocationImageView().setVisibility(View.VISIBLE);
        }

        if (holder.getDescription() != null) {
            // A duration of 0 shows the placeholder --:-- instead of a formatted time.
            String timeText = (duration == 0) ? "--:--" : FileManagerUtils.formatDuration(duration);
            holder.getDescription().setText(timeText);
            holder.getDescription().setVisibility(View.VISIBLE);
        }

        if (holder.getMenuIcon() != null) {
            holder.getMenuIcon().setImageDrawable(DialogUtils.getDrawable(R.drawable.ic_drag));
            holder.getMenuIcon().setVisibility(View.VISIBLE);
            // The drag icon is shown but disabled.
            holder.getMenuIcon().setEnabled(false);
        }
    }

    @Nullable
    @Override
    public Bitmap loadThumbnail(int computedThumbSize, int maxThumbReadSize) {
        return originalEntry.getThumbnail(computedThumbSize, maxThumbReadSize);
    }

    @Override
    public boolean isFavorite() {
        return originalEntry.isFavorite();
    }

    @Override
    public boolean isCached() {
        // checks whether the currently playing song is this queue entry
        Song song = MusicService.getCurrentSong();
        // With no current song, or a song whose entry is null (Song.entry is transient), no row is
        // marked as playing.
        if(song == null)
            return false;
        FileEntry currentPlayedEntry = song.entry;
        if(currentPlayedEntry == null)
            return false;

        // Matching the queue slot as well as the base check means a file queued twice marks only
        // the row at the playing slot.
        return super.isCached() && positionInQueue == currentPlayedEntry.getAvailableSpace();
    }

    @Override
    public Uri getParentUri() {
        return originalEntry.getParentUri();
    }

    @Override
    public String getTitle() {
        return originalEntry.getTitle();
    }

    @Override
    public Uri getUri() {
        return originalEntry.getUri();
    }

    @Override
    public long getTimestamp() {
        return positionInQueue;
    }

    @Override
    public String getTag2() {
        return ext;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getQuotaUsed() {
        return originalEntry.getQuotaUsed();
    }
}
