package com.fenlerel.connect.common.files;

import java.util.Date;

/** A file another account shared with this one: the file, who shared it, and when. */
public class SharedFileResult {
    private FileResult fileResult;
    private String sharedBy;
    private Date sharedOn;

    public FileResult getFileResult() {
        return fileResult;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public Date getSharedOn() {
        return sharedOn;
    }
}
