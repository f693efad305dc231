package com.fenlerel.connect.common.files;

/** Where a revision was made. */
public class RevisionMetadata {
    private String device;

    public RevisionMetadata() {
    }

    public RevisionMetadata(String device) {
        this.device = device;
    }

    public String getDevice() {
        return device;
    }
}
