/*
 * Wraps the ListOptions of a recycle bin listing. The no-argument constructor leaves the options
 * null.
 */
package com.fenlerel.connect.common.files;

/** A page of the recycle bin. */
public class ListBinsRequest {
    private ListOptions options;

    public ListBinsRequest() {
    }

    public ListBinsRequest(ListOptions options) {
        this.options = options;
    }

    public ListOptions getOptions() {
        return options;
    }

    public void setOptions(ListOptions options) {
        this.options = options;
    }
}
