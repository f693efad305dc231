/*
 * Holds the server's answer for each file offered for backup: its local path and hash, a Type
 * telling whether a stored copy exists with the same hash, with another hash, or not at all, and
 * drive file and parent ids. Items have no setters and are filled through their fields by JSON
 * reading.
 */
package com.fenlerel.connect.common.files;

import java.util.ArrayList;
import java.util.List;

/** For each offered file: already backed up with the same hash, with another hash, or not found. */
public class OfferBackupResponse {
    public enum Type {
        SAMEHASH, DIFFHASH, NOTFOUND
    }

    public static class Item {
        private String localPath;
        private String hash;
        private Type type;
        private FileId fileId;
        private FileId parentId;

        public Item() {
        }

        public Item(String localPath, String hash, Type type, FileId fileId, FileId parentId) {
            this.localPath = localPath;
            this.hash = hash;
            this.type = type;
            this.fileId = fileId;
            this.parentId = parentId;
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getHash() {
            return hash;
        }

        public Type getType() {
            return type;
        }

        public FileId getFileId() {
            return fileId;
        }

        public FileId getParentId() {
            return parentId;
        }
    }

    /**
     * Unlike most list getters in these beans, getItems does not replace a null list with an empty
     * one.
     */
    private List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }
}
