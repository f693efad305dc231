/*
 * Mutable snapshot of one directory listing: loaded items and counts, paging bounds, a load error,
 * selected Uris and view mode. Callers read and write the fields directly.
 */
package com.fenlerel.libfilemng.fragment;

import android.net.Uri;

import java.util.List;
import java.util.Set;

public final class DirState implements Cloneable {
    public List<EntryHolder> items;
    public int totalCount;
    public int loadedCount;

    public int pageSize;
    public int pageIndex;
    public int pageCount;
    public int pageStart;
    public int pageEnd;
    public Throwable error;
    public Set<Uri> selectedUris;
    public DirViewMode viewMode;

    /**
     * Object.clone makes a shallow copy, so items and selectedUris stay shared with this state;
     * replace them on the copy rather than mutate them.
     */
    protected final DirState copy() throws CloneNotSupportedException {
        return (DirState) super.clone();
    }

}
