/*
 * Exposes one node of an opened RAR archive as a read-only entry. Size and time come from the
 * node's header, and content is streamed through the shared Archive.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;

import app.jalrevia.UriNode;
import app.backup.FileOps;
import app.accounts.files.FileEntry;

import java.io.IOException;
import java.io.InputStream;

public class RarFileEntry extends BaseEntry {
    private Archive archive;
    private UriNode rarFile;

    public RarFileEntry(Archive fileTree, UriNode rarFile) {
        this.archive = fileTree; this.rarFile = rarFile;
    }

    @Override
    public boolean isRoot() {
        return rarFile.isDirectory;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public void loadEntry() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isTrashed() {
        return true;
    }

    @Override
    public String getParentId() {
        return rarFile.segment;
    }

    @Override
    public InputStream openContent() throws IOException {
        // Any RarException while switching volume or opening the stream yields null instead of an
        // exception.
        try {
            // Selecting the current volume again re-reads its headers and spoils the entry's.
            if (archive.getVolume() != rarFile.sourceInfo)
                archive.setVolume(rarFile.sourceInfo);
            return archive.getInputStream(rarFile.provider);
        }
        catch (RarException e) {
            return null;
        }
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public long getTimestamp() {
        // Falls back to 0 when the node has no header or the header has no modification time.
        return rarFile.provider != null && rarFile.provider.getMTime() != null ? rarFile.provider.getMTime().getTime() : 0;
    }

    @Override
    public Uri getUri() {
        return Uri.withAppendedPath(rarFile.parent.buildUri(), rarFile.segment);
    }

    @Override
    public Uri getParentUri() {
        // A node with an empty segment maps to the file root uri; any other node takes the parent
        // of the uri built by getUri.
        return rarFile.segment.isEmpty() ? FileEntry.rootUri : FileOps.getParentUri(getUri());
    }

    @Override
    public long getLastUsedTime() {
        // Directories report 0; files report the header's full unpacked size.
        return rarFile.isDirectory ? 0 : rarFile.provider.getFullUnpackSize();
    }
}
