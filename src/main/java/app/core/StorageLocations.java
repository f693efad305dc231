package app.core;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.accounts.files.FileEntry;

/**
 * Files opened in the browser from the picker (FileSaver.isFromPicker) while the app runs; each
 * file is kept once, by its URI.
 */
public final class StorageLocations {

    public static final StorageLocations instance = new StorageLocations();

    private final List<FileEntry> entries = new ArrayList<>();

    private StorageLocations() {
    }

    public synchronized void add(@NonNull FileEntry entry) {
        Uri uri = entry.getUri();
        for (FileEntry e : entries) {
            if (e.getUri().equals(uri)) {
                return;
            }
        }
        entries.add(entry);
    }

    @NonNull
    public synchronized List<FileEntry> getEntries() {
        return new ArrayList<>(entries);
    }
}
