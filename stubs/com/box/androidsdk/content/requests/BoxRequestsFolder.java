/*
 * Each request only holds its arguments until send, which hands them to BoxStandInOps on the
 * calling thread rather than sending a call to the Box service.
 */
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxStandInOps;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;

/**
 * Stand-in for the Box Android Content SDK: the folder requests, over the local store.
 */
public final class BoxRequestsFolder {
    private BoxRequestsFolder() {
    }

    public static class GetFolderInfo extends BoxRequest<BoxFolder, GetFolderInfo> {
        final BoxStandInOps ops;
        final String id;

        public GetFolderInfo(BoxStandInOps ops, String id) {
            this.ops = ops;
            this.id = id;
        }

        @Override
        public BoxFolder send() throws BoxException {
            return ops.getFolder(id);
        }
    }

    public static class UpdateFolder extends BoxRequest<BoxItem, UpdateFolder> {
        final BoxStandInOps ops;
        final String id;
        String name;

        public UpdateFolder(BoxStandInOps ops, String id) {
            this.ops = ops;
            this.id = id;
        }

        public UpdateFolder setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public BoxItem send() throws BoxException {
            return name != null ? ops.rename(id, name) : ops.getFolder(id);
        }
    }

    public static class GetFolderItems extends BoxRequest<BoxIteratorItems, GetFolderItems> {
        final BoxStandInOps ops;
        final String id;
        int offset = 0;
        int limit = 100;

        public GetFolderItems(BoxStandInOps ops, String id) {
            this.ops = ops;
            this.id = id;
        }

        public GetFolderItems setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public GetFolderItems setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        @Override
        public BoxIteratorItems send() throws BoxException {
            return ops.listItems(id, offset, limit);
        }
    }

    public static class CreateFolder extends BoxRequest<BoxFolder, CreateFolder> {
        final BoxStandInOps ops;
        final String parentId;
        final String name;

        public CreateFolder(BoxStandInOps ops, String parentId, String name) {
            this.ops = ops;
            this.parentId = parentId;
            this.name = name;
        }

        @Override
        public BoxFolder send() throws BoxException {
            return ops.createFolder(parentId, name);
        }
    }

    public static class DeleteFolder extends BoxRequest<Void, DeleteFolder> {
        final BoxStandInOps ops;
        final String id;

        public DeleteFolder(BoxStandInOps ops, String id) {
            this.ops = ops;
            this.id = id;
        }

        @Override
        public Void send() throws BoxException {
            ops.delete(id, true);
            return null;
        }
    }
}
