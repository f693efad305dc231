/*
 * Placeholder entry with no file behind it. It has an empty URI, the given name or an empty
 * string, a zero timestamp and a null content stream, and loadEntry does nothing.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class DummyEntry extends BaseEntry {

    private final String dummyName;

    public DummyEntry(String dummyName) {
        this.dummyName = dummyName;
    }

    /**
     * Unlike the named constructor, this one passes 0 to the base constructor, sets the grid
     * layout id to 0 and uses an empty name.
     */
    public DummyEntry() {
        super(0);
        setGridLayoutResId(0);
        this.dummyName = "";
    }

    @Override
    public Uri getUri() {
        // because this entry doesn't point to a real file
        return Uri.EMPTY;
    }

    @Override
    public String getParentId() {
        return this.dummyName;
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
        return false;
    }

    @Override
    public void loadEntry() {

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
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isOffline()
    {
        return false;
    }

    @Override
    public InputStream openContent() throws IOException {
        // Callers must handle a null stream from this entry.
        return null;
    }
}
