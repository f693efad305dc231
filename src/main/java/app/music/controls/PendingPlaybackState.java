/*
 * Mutable record of a path list and a song entry, plus flag, count and retry counters that all
 * start at zero.
 */
package app.music.controls;

import java.util.List;

import app.accounts.files.FileEntry;

public class PendingPlaybackState {
    public final List<String> paths;
    public final FileEntry song;
    public long flags;
    public int count;
    public int retries;

    public PendingPlaybackState(List<String> paths, FileEntry song) {
        this.paths = paths;
        this.song = song;
        this.flags = 0L;
        this.count = 0;
        this.retries = 0;
    }

    public void addFlag(int flag) {
        // The int widens to long with sign extension, so a negative flag also sets the upper 32
        // bits; flag 4 sets only bit 2.
        flags |= (long) flag;
    }

    public void incrementRetries() {
        this.retries++;
    }
}
