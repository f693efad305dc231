package com.box.androidsdk.content.models;

import java.util.Date;
import java.util.EnumSet;

/**
 * Stand-in for the Box Android Content SDK: a file or folder with the fields the app asks for
 * (id, name, modified_at, parent, permissions, size).
 */
public abstract class BoxItem extends BoxCollaborationItem {
    public enum Permission {
        CAN_DOWNLOAD, CAN_UPLOAD, CAN_RENAME, CAN_DELETE, CAN_SHARE, CAN_PREVIEW
    }

    private final String name;
    private final BoxFolder parent;
    private final Long size;
    private final Date modifiedAt;
    private final EnumSet<Permission> permissions;

    protected BoxItem(String id, String name, BoxFolder parent, Long size, Date modifiedAt, EnumSet<Permission> permissions) {
        super(id);
        this.name = name;
        this.parent = parent;
        this.size = size;
        this.modifiedAt = modifiedAt;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public BoxFolder getParent() {
        return parent;
    }

    public Long getSize() {
        return size;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public EnumSet<Permission> getPermissions() {
        return permissions;
    }
}
