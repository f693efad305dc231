/*
 * Holds a conversion job's state as the server reports it: id, status, error type and details, the
 * engine used and the supported ones, and where the result lies, as drive file ids (single files
 * or a zip) and download URLs. Every list and map getter returns an empty collection instead of
 * null, while single values such as uploadUrl or zipFileId can stay null.
 */
package com.fenlerel.connect.common.fc;

import com.fenlerel.connect.common.files.FileId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** State of a conversion job and, once finished, where its result is. */
public class FileConvertStatus {
    private String id;
    private FileConvertStatusType status;
    private FileConvertErrorType error;
    private String errorDetails;
    private String engine;
    private List<String> supportedEngines = new ArrayList<>();
    private Map<String, String> failovers = new HashMap<>();
    private String uploadUrl;
    private FileId zipFileId;
    private List<FileId> fileIds = new ArrayList<>();
    private String zipDownloadUrl;
    private List<String> downloadUrls = new ArrayList<>();

    public String getId() {
        return id;
    }

    public FileConvertStatusType getStatus() {
        return status;
    }

    public FileConvertErrorType getError() {
        return error;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public String getEngine() {
        return engine;
    }

    public List<String> getSupportedEngines() {
        // The empty list is new on each call, so adding to it changes nothing stored here.
        return supportedEngines != null ? supportedEngines : new ArrayList<String>();
    }

    public Map<String, String> getFailovers() {
        return failovers != null ? failovers : new HashMap<String, String>();
    }

    /** Where to PUT the source bytes, when the source is not a drive file. */
    public String getUploadUrl() {
        return uploadUrl;
    }

    public FileId getZipFileId() {
        return zipFileId;
    }

    public List<FileId> getFileIds() {
        return fileIds != null ? fileIds : new ArrayList<FileId>();
    }

    public String getZipDownloadUrl() {
        return zipDownloadUrl;
    }

    public List<String> getDownloadUrls() {
        return downloadUrls != null ? downloadUrls : new ArrayList<String>();
    }
}
