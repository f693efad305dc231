/*
 * Lightweight entry for a recent-files list, built either from stored values or copied from an
 * existing FileEntry, so most getters return fields without touching the file. Content is opened
 * through FileOps on demand, and loadEntry drops the uri from RecentFilesStore.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import androidx.annotation.NonNull;

import app.backup.FileOps;
import app.recents.RecentFilesStore;
import app.accounts.files.FileEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class SimpleRecentFileEntry extends BaseLockableEntry {

    private Uri uri;
    private String name;
    private String fileName;
    private String mimeType;
    private boolean _isDir;
    private String _ext;
    private long _size;
    private long _timestamp;

    public SimpleRecentFileEntry(Uri uri, String name, String ext, long size,
                                 long timestamp, boolean isDir, boolean isShared, String mimeType) {
        this.uri = uri;
        _isDir = isDir;
        _size = size;
        this.name = name;
        _timestamp = timestamp;
        this.isShared = isShared;
        this.mimeType = mimeType;

        // Uses the file name FileOps extracts from the uri when there is one, else the stored
        // name.
        String fileName = FileOps.getFileName(uri);
        this.fileName = fileName != null ? fileName : name;

        // Example: ext "fc" or "FC" passes the case-insensitive check and becomes null, so the tag
        // from super.getTag2() is used instead.
        if ((ext != null) && ext.toLowerCase(Locale.ENGLISH).equals("FC".toLowerCase(Locale.ENGLISH)))
            ext = null;
        _ext = ext != null ? ext : super.getTag2();
    }

    public SimpleRecentFileEntry(FileEntry recentFC, long time) {
        uri = recentFC.getUri();
        name = recentFC.getName();
        // The time argument, not the entry's own timestamp, becomes _timestamp, and the size comes
        // from getQuotaUsed.
        fileName = recentFC.getParentId();
        _isDir = recentFC.isRoot();
        _ext = recentFC.getTag2();
        _size = recentFC.getQuotaUsed();
        _timestamp = time;
        mimeType = recentFC.getMimeType();
        isShared = recentFC.isSynced();
    }

    @Override
    public boolean isRoot() {
        return _isDir;
    }

    @Override
    public boolean isWritable() {
        // Content uris are never writable. Other uris are writable unless
        // FileOps.isOtherDorleRiaAccount matches them.
        if ("content".equals(FileOps.getSchemeOf(uri)))
            return false;

        return !FileOps.isOtherDorleRiaAccount(uri);
    }

    @Override
    public void loadEntry() {
        RecentFilesStore.removeUri(uri);
    }

    @Override
    public boolean isTrashed() {
        return true;
    }

    @Override
    public String getParentId() {
        return fileName;
    }

    @Override
    public String getDisplayName2() {
        // Pinned entries use the inherited display name; others show the stored name.
        if (isPinned())
            return super.getDisplayName2();

        return name;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isBookmarkAccount() {
        return true;
    }

    @Override
    public InputStream openContent() throws IOException {
        // An IOException passes through as is; any other exception is wrapped in an IOException.
        try {
            return FileOps.openInputStream3(uri);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public long getTimestamp() {
        return _timestamp;
    }

    @NonNull
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public long getLastUsedTime() {
        // Returns the stored size.
        return _size;
    }

    @Override
    public String getTag2() {
        return _ext;
    }
}
