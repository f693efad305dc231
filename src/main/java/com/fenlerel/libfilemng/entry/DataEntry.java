/*
 * Entry for a bare URI with no backing file. Its name is the URI's last path segment, openContent
 * yields the URI's authority encoded as UTF-8 bytes, and loadEntry always throws an IOException.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataEntry extends BaseEntry {

    private Uri uri;

    public DataEntry(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void loadEntry() throws IOException {
        throw new IOException();
    }

    @NonNull
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getParentId() {
        // Uri.getLastPathSegment returns null when the URI has no path segments.
        return uri.getLastPathSegment();
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public boolean isReadable() {
        return false;
    }

    @Override
    public boolean isTrashed() {
        return true;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public InputStream openContent() throws IOException {
        return new ByteArrayInputStream(uri.getAuthority().getBytes("UTF-8"));
    }
}
