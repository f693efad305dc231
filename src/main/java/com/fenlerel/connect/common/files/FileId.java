/*
 * Identifies a file by account and key, optionally carrying a parent id and a display name.
 * Equality and hash use only account and key, so ids naming the same file under different parents
 * or names compare equal. buildVisiblePath walks the parent chain to the top and joins names
 * without adding separators. root(account) yields the id with a null key.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.io.Example;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

@Example("")
public class FileId implements Serializable {

    private String account;
    private String key; // identifies the file within the account
    private FileId parent;
    private String name;

    public FileId() {
    }

    /**
     * Sample id: the account is the user plus a fixed suffix, and the key is a random UUID that
     * differs per call.
     */
    public FileId(String user) {
        account = user + "@test.com";
        key = UUID.randomUUID().toString();
        parent = null;
        name = null;
    }

    public FileId(String account, String key) {
        this.account = account;
        this.key = key;
    }

    public FileId(String account, String key, FileId parent, String name) {
        this(account, key);
        this.parent = parent;
        this.name = name;
    }

    public static FileId root(String account) {
        return new FileId(account, null, null, null);
    }

    public String buildVisiblePath() {

        // Example: names "a/", "b/" and "c" from top to bottom give "a/b/c"; a null name at the
        // top is skipped, and names join as given, so separators must be part of them.
        if (getParent() == null) {
            return name;
        }
        String parentPath = getParent().buildVisiblePath();
        return parentPath == null ? name : parentPath + name;
    }

    public boolean equals(Object o) {
        boolean r = false;
        if (o instanceof FileId) {
            FileId f = (FileId) o;
            // Both accounts must be non-null and equal, and keys must be both null or equal;
            // parent and name play no part.
            r = (account != null) && (f.account != null)
                    && account.equals(f.account) &&
                    ((key == null) && (f.key == null) || (key != null && key.equals(f.key)));
        }
        return r;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal ids hash alike.
        return Objects.hash(account, key);
    }

    public String getAccount() {
        return account;
    }

    public String getKey() {
        // An empty key is reported as null, but equals and hashCode read the raw field, so an
        // empty key and a null key differ there.
        return "".equals(key) ? null : key;
    }

    public String getName() {
        return name;
    }

    public FileId getParent() {
        return parent;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(FileId parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return "FileId{" +
                "account='" + account + '\'' +
                ", key='" + key + '\'' +
                ", parent=" + parent +
                ", name='" + name + '\'' +
                '}';
    }
}
