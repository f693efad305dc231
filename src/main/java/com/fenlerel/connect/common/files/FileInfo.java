/*
 * Adds to FileId the attributes of a file entry: a directory flag, creation and modification
 * dates, two access strings, a size and a MIME type. All are plain fields with getters and
 * setters; the user-taking constructor layers sample values over FileId's sample id.
 */
package com.fenlerel.connect.common.files;

import java.io.Serializable;
import java.util.Date;

public class FileInfo extends FileId implements Serializable {

    /**
     * Defaults to false, so an entry counts as a file until setDir(true) is called.
     */
    private boolean isDir;

    private Date created;
    private Date modified;

    private String accessOwn;
    private String accessParent;

    private long size;

    private String contentType;

    public FileInfo() {}

    public FileInfo(String user) {
        super(user);
        size = 100;
        // Sample creation time four hours before now: 1000 × 60 × 60 × 4 = 14,400,000 ms, which
        // fits in int arithmetic.
        created = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 4);
        modified = new Date();
        contentType = "image/jpg";
    }

    public String getAccessOwn() {
        return accessOwn;
    }

    public String getAccessParent() {
        return accessParent;
    }

    public String getContentType() {
        return contentType;
    }

    public Date getCreated() {
        return created;
    }

    public Date getModified() {
        return modified;
    }

    public long getSize() {
        return size;
    }

    public boolean isDir() {

        return isDir;
    }

    public void setAccessOwn(String accessOwn) {
        this.accessOwn = accessOwn;
    }

    public void setAccessParent(String accessParent) {
        this.accessParent = accessParent;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
