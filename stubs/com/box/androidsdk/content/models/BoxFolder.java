package com.box.androidsdk.content.models;

import java.util.Date;
import java.util.EnumSet;

/**
 * Stand-in for the Box Android Content SDK: a folder; "0" is the root.
 */
public class BoxFolder extends BoxItem {
    public static final String TYPE = "folder";

    public BoxFolder(String id, String name, BoxFolder parent, Long size, Date modifiedAt, EnumSet<Permission> permissions) {
        super(id, name, parent, size, modifiedAt, permissions);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
