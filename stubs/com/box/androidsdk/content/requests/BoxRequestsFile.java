/*
 * Each request only holds its arguments until send, which hands them to BoxStandInOps on the
 * calling thread rather than sending a call to the Box service.
 */
package com.box.androidsdk.content.requests;


import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxStandInOps;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Box Android Content SDK: the file requests, over the local store.
 */
public final class BoxRequestsFile {
    private BoxRequestsFile() {
    }

    public static class GetFileInfo extends BoxRequest<BoxFile, GetFileInfo> {
        final BoxStandInOps ops;
        final String id;

        public GetFileInfo(BoxStandInOps ops, String id) {
            this.ops = ops;
            this.id = id;
        }

        @Override
        public BoxFile send() throws BoxException {
            return ops.getFile(id);
        }
    }

    public static class UpdateFile extends BoxRequest<BoxItem, UpdateFile> {
        final BoxStandInOps ops;
        final String id;
        String name;

        public UpdateFile(BoxStandInOps ops, String id) {
            this.ops = ops;
            this.id = id;
        }

        public UpdateFile setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public BoxItem send() throws BoxException {
            return name != null ? ops.rename(id, name) : ops.getFile(id);
        }
    }

    public static class UploadFile extends BoxRequest<BoxFile, UploadFile> {
        final BoxStandInOps ops;
        final InputStream in;
        final String name;
        final String folderId;

        public UploadFile(BoxStandInOps ops, InputStream in, String name, String folderId) {
            this.ops = ops;
            this.in = in;
            this.name = name;
            this.folderId = folderId;
        }

        @Override
        public BoxFile send() throws BoxException {
            return ops.upload(in, name, folderId);
        }
    }

    public static class UploadNewVersion extends BoxRequest<BoxFile, UploadNewVersion> {
        final BoxStandInOps ops;
        final InputStream in;
        final String id;

        public UploadNewVersion(BoxStandInOps ops, InputStream in, String id) {
            this.ops = ops;
            this.in = in;
            this.id = id;
        }

        @Override
        public BoxFile send() throws BoxException {
            return ops.uploadNewVersion(in, id);
        }
    }

    public static class DownloadFile extends BoxRequest<BoxFile, DownloadFile> {
        final BoxStandInOps ops;
        final OutputStream out;
        final String id;

        public DownloadFile(BoxStandInOps ops, OutputStream out, String id) {
            this.ops = ops;
            this.out = out;
            this.id = id;
        }

        /**
         * Here send returns the BoxFile that the store gives back, while the SDK's download
         * requests return a BoxDownload.
         */
        @Override
        public BoxFile send() throws BoxException {
            return ops.download(id, out);
        }
    }

    /**
     * A PNG of the image file, scaled to fit maxWidth x maxHeight.
     */
    public static class DownloadThumbnail extends BoxRequest<BoxFile, DownloadThumbnail> {
        final BoxStandInOps ops;
        final OutputStream out;
        final String id;
        int maxWidth = 320;
        int maxHeight = 320;

        public DownloadThumbnail(BoxStandInOps ops, OutputStream out, String id) {
            this.ops = ops;
            this.out = out;
            this.id = id;
        }

        public DownloadThumbnail setMaxWidth(int w) {
            maxWidth = w;
            return this;
        }

        public DownloadThumbnail setMaxHeight(int h) {
            maxHeight = h;
            return this;
        }

        @Override
        public BoxFile send() throws BoxException {
            return ops.thumbnail(id, out, maxWidth, maxHeight);
        }
    }

    public static class DeleteFile extends BoxRequest<Void, DeleteFile> {
        final BoxStandInOps ops;
        final String id;

        public DeleteFile(BoxStandInOps ops, String id) {
            this.ops = ops;
            this.id = id;
        }

        @Override
        public Void send() throws BoxException {
            ops.delete(id, false);
            return null;
        }
    }
}
