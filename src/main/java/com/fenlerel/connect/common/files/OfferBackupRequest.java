/*
 * Carries the local files offered for backup, each as a local path and a content hash, plus a
 * skipUpload flag.
 */
package com.fenlerel.connect.common.files;

import java.util.ArrayList;
import java.util.List;

/** Local files offered for backup: path and content hash of each. */
public class OfferBackupRequest {
    public static class Item {
        private String localPath;
        private String hash;

        public Item() {
        }

        public Item(String localPath, String hash) {
            this.localPath = localPath;
            this.hash = hash;
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getHash() {
            return hash;
        }
    }

    private List<Item> items = new ArrayList<>();
    /**
     * This public field has no accessors, but the field-based JSON mapping still writes and reads
     * it.
     */
    public boolean skipUpload;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
