package com.box.androidsdk.content.models;

import java.util.List;

/**
 * Stand-in for the Box Android Content SDK: one page of a listing and the size of the whole.
 */
public class BoxIterator<E extends BoxJsonObject> extends BoxJsonObject {
    private final List<E> entries;
    private final long fullSize;

    public BoxIterator(List<E> entries, long fullSize) {
        this.entries = entries;
        this.fullSize = fullSize;
    }

    public List<E> getEntries() {
        return entries;
    }

    public Long fullSize() {
        return fullSize;
    }

    public int size() {
        return entries.size();
    }
}
