/*
 * Builds each file request on ops(), the session user's local store, whereas the Box SDK's file
 * requests go to Box's servers.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Box Android Content SDK: the file requests.
 */
public class BoxApiFile extends BoxApi {
    public BoxApiFile(BoxSession session) {
        super(session);
    }

    public BoxRequestsFile.GetFileInfo getInfoRequest(String id) {
        return new BoxRequestsFile.GetFileInfo(ops(), id);
    }

    public BoxRequestsFile.UpdateFile getUpdateRequest(String id) {
        return new BoxRequestsFile.UpdateFile(ops(), id);
    }

    public BoxRequestsFile.UploadFile getUploadRequest(InputStream in, String name, String folderId) {
        return new BoxRequestsFile.UploadFile(ops(), in, name, folderId);
    }

    public BoxRequestsFile.UploadNewVersion getUploadNewVersionRequest(InputStream in, String id) {
        return new BoxRequestsFile.UploadNewVersion(ops(), in, id);
    }

    public BoxRequestsFile.DownloadFile getDownloadRequest(OutputStream out, String id) {
        return new BoxRequestsFile.DownloadFile(ops(), out, id);
    }

    public BoxRequestsFile.DownloadThumbnail getDownloadThumbnailRequest(OutputStream out, String id) {
        return new BoxRequestsFile.DownloadThumbnail(ops(), out, id);
    }

    public BoxRequestsFile.DeleteFile getDeleteRequest(String id) {
        return new BoxRequestsFile.DeleteFile(ops(), id);
    }
}
