package com.fenlerel.connect.common.fc;

import com.fenlerel.connect.common.files.FileId;

import java.util.Set;

/**
 * A conversion: either of a drive file (srcId, result saved under dstParentId) or of a file the
 * client uploads to the job's upload URL.
 */
public class FileConvertRequest {
    private FileId srcId;
    private FileId dstParentId;
    private String srcFormat;
    private String dstFormat;
    private Set<String> testFlags;

    public FileId getSrcId() {
        return srcId;
    }

    public void setSrcId(FileId srcId) {
        this.srcId = srcId;
    }

    public FileId getDstParentId() {
        return dstParentId;
    }

    public void setDstParentId(FileId dstParentId) {
        this.dstParentId = dstParentId;
    }

    public String getSrcFormat() {
        return srcFormat;
    }

    public void setSrcFormat(String srcFormat) {
        this.srcFormat = srcFormat;
    }

    public String getDstFormat() {
        return dstFormat;
    }

    public void setDstFormat(String dstFormat) {
        this.dstFormat = dstFormat;
    }

    public Set<String> getTestFlags() {
        return testFlags;
    }

    public void setTestFlags(Set<String> testFlags) {
        this.testFlags = testFlags;
    }
}
