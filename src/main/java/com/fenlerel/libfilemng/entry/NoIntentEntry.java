/*
 * Entry with only a title and an icon: empty URI, no content, zero timestamp, and false for
 * writable, trashed, offline and selected. It serves as the base for rows that stand for no file.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class NoIntentEntry extends BaseEntry {

    private String name;

    public NoIntentEntry(String title, int iconResId) {
        // A null title is stored as an empty string, so getParentId never returns null.
        this.name = title != null? title: "";
        setIconResId(iconResId);
    }

    @Override
    public Uri getUri() {
        return Uri.EMPTY;
    }

    @Override
    public String getParentId() {
        return this.name;
    }

    @Override
    public boolean isOpenable() {
        // Openable only when getName equals "gopremium".
        return ("gopremium".equals(getName()));
    }

    @Override
    public boolean isRoot() {
        // True unless the instance is a NativeAdGridEntry. NativeAdListEntry overrides this to
        // return false.
        return !(this instanceof NativeAdGridEntry);
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public boolean isTrashed() {
        return false;
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public void loadEntry() {
    }

    @Override
    public InputStream openContent() throws FileNotFoundException {
        return null;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public boolean isSelected() {
        return false;
    }
}
