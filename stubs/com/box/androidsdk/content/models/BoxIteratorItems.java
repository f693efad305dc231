package com.box.androidsdk.content.models;

import java.util.List;

/**
 * Stand-in for the Box Android Content SDK: a page of items.
 */
public class BoxIteratorItems extends BoxIterator<BoxItem> {
    public BoxIteratorItems(List<BoxItem> entries, long fullSize) {
        super(entries, fullSize);
    }
}
