/*
 * The full record returned for a file: FileInfo's attributes plus a description, a thumbnail flag,
 * users, sharing info, a parent id, the revision count and head revision id, a public-share flag
 * and a deletion time. The user-taking constructor fills sample values for most of these, while
 * root(account) builds a bare writable directory entry. FileResult declares its own parent field
 * and accessors, and these replace FileId's for virtual calls.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.io.Example;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Example("")
public class FileResult extends FileInfo implements Serializable {

    public static final String KEY_NAME = "name";
    public static final String KEY_CONTENT_TYPE = "contentType";

    private String description;

    private boolean hasThumbnail;

    /**
     * Starts empty; the user-taking constructor adds two sample users.
     */
    private List<User> users = new ArrayList<>();

    private ShareInfo shareInfo;

    /**
     * Hides FileId's parent field: FileId's four-argument constructor and toString use the other
     * one, while getParent calls see this one.
     */
    private FileId parent;

    // revision history
    private int numRevisions;
    private String headRevision;

    /** Whether a public link to the file exists. */
    private boolean publiclyShared;
    /** When the file went to the bin; null while it is not deleted. */
    private java.util.Date deleted;


    public FileResult() {
    }

    /**
     * Sample record: FileInfo's sample data, then an empty ShareInfo, a fixed description, two
     * revisions with a random head id, and two users.
     */
    public FileResult(String user) {
        super(user);
        shareInfo = new ShareInfo();
        description = "some description";
        numRevisions = 2;
        headRevision = UUID.randomUUID().toString();

        initUsers(user);
    }

    private void initUsers(String user) {
        // Loops i = 1..2, adding User("1") and User("2").
        for (int i = 1; i <= 2; i++) {
            users.add(new User(String.valueOf(i)));
        }
    }

    /**
     * Runs the no-argument constructor, so no sample data: a writable directory with key "" (which
     * getKey reports as null) and null name and parent.
     */
    public static FileResult root(String account) {
        FileResult root = new FileResult();
        root.setAccount(account);
        root.setDir(true);
        root.setKey("");
        root.setAccessOwn("write");
        root.setAccessParent("write");
        return root;
    }

    public boolean isPubliclyShared() {
        return publiclyShared;
    }

    public void setPubliclyShared(boolean publiclyShared) {
        this.publiclyShared = publiclyShared;
    }

    public java.util.Date getDeleted() {
        return deleted;
    }

    public void setDeleted(java.util.Date deleted) {
        this.deleted = deleted;
    }

    public String getDescription() {
        return description;
    }

    public String getHeadRevision() {
        return headRevision;
    }

    public int getNumRevisions() {
        return numRevisions;
    }

    /**
     * Overrides FileId.getParent, so FileId.buildVisiblePath on a FileResult follows this field.
     */
    public FileId getParent() {
        return parent;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public List<User> getUsers() {
        return users;
    }

    public boolean isHasThumbnail() {
        return hasThumbnail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasThumbnail(boolean hasThumbnail) {
        this.hasThumbnail = hasThumbnail;
    }

    public void setHeadRevision(String headRevision) {
        this.headRevision = headRevision;
    }

    public void setNumRevisions(int numRevisions) {
        this.numRevisions = numRevisions;
    }

    public void setParent(FileId parent) {
        this.parent = parent;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * Sharing state of one file: two flags, plus the public link.
     */
    public static class ShareInfo implements Serializable {

        private boolean isShared;
        private boolean isShareInherited;
        /** The public link of a publicly shared file; null otherwise. */
        private String publicShareLink;

        public ShareInfo() {
        }

        public ShareInfo(boolean isShared, boolean isShareInherited) {
            this.isShared = isShared;
            this.isShareInherited = isShareInherited;
        }

        public String getPublicShareLink() {
            return publicShareLink;
        }

        public void setPublicShareLink(String publicShareLink) {
            this.publicShareLink = publicShareLink;
        }

        public boolean isShareInherited() {
            return isShareInherited;
        }

        public boolean isShared() {
            return isShared;
        }

        public void setShareInherited(boolean shareInherited) {
            isShareInherited = shareInherited;
        }

        public void setShared(boolean shared) {
            isShared = shared;
        }
    }

}
