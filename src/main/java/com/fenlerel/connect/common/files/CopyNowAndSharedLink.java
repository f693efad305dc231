/*
 * Pairs the FileResult of a copy with the public share link made for it; the fields are set only
 * by the constructor or by field-based JSON reading.
 */
package com.fenlerel.connect.common.files;

/** The copy made and the public link to it. */
public class CopyNowAndSharedLink {
    private FileResult fileResult;
    private String publicShareLink;

    public CopyNowAndSharedLink() {
    }

    public CopyNowAndSharedLink(FileResult fileResult, String publicShareLink) {
        this.fileResult = fileResult;
        this.publicShareLink = publicShareLink;
    }

    public FileResult getFileResult() {
        return fileResult;
    }

    public String getPublicShareLink() {
        return publicShareLink;
    }
}
