package com.box.androidsdk.content.models;

/**
 * Stand-in for the Box Android Content SDK: an item that can be shared (the base of BoxItem).
 */
public abstract class BoxCollaborationItem extends BoxEntity {
    protected BoxCollaborationItem(String id) {
        super(id);
    }
}
