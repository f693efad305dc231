/*
 * Folder requests here run on ops(), a local store, whereas the Box SDK sends them to Box's
 * servers.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFolder;

/**
 * Stand-in for the Box Android Content SDK: the folder requests.
 */
public class BoxApiFolder extends BoxApi {
    public BoxApiFolder(BoxSession session) {
        super(session);
    }

    public BoxRequestsFolder.GetFolderInfo getInfoRequest(String id) {
        return new BoxRequestsFolder.GetFolderInfo(ops(), id);
    }

    public BoxRequestsFolder.UpdateFolder getUpdateRequest(String id) {
        return new BoxRequestsFolder.UpdateFolder(ops(), id);
    }

    public BoxRequestsFolder.GetFolderItems getItemsRequest(String id) {
        return new BoxRequestsFolder.GetFolderItems(ops(), id);
    }

    public BoxRequestsFolder.CreateFolder getCreateRequest(String parentId, String name) {
        return new BoxRequestsFolder.CreateFolder(ops(), parentId, name);
    }

    public BoxRequestsFolder.DeleteFolder getDeleteRequest(String id) {
        return new BoxRequestsFolder.DeleteFolder(ops(), id);
    }
}
