package com.fenlerel.connect.common.files;

/** A page of the files shared by or with the account. */
public class ListSharedFilesRequest {
    private ListOptions options;

    public ListSharedFilesRequest() {
    }

    public ListSharedFilesRequest(ListOptions options) {
        this.options = options;
    }

    public ListOptions getOptions() {
        return options;
    }

    public void setOptions(ListOptions options) {
        this.options = options;
    }
}
