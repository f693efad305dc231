/*
 * Implements the files API for one user by delegating to the Files and Storage services on that
 * user's client. Most methods invoke one service method and return it through toCallback, so the
 * caller chooses between a blocking get and a callback load. Upload and stream opening instead run
 * synchronously through a FilesIOAdapter built over this instance and may throw IOException. Bin
 * methods go to the Storage service rather than Files.
 */
package com.fenlerel.connect.client.common;

import connect.login.ConnectUser;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.api.Storage;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.FilesStorage;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.login.AsyncValue;
import com.fenlerel.login.files.FilesApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public final class FileApi extends ConnectRequestBase implements FilesApi {
    public FileApi(ConnectUser client) {
        super(client);
    }

    /**
     * Looked up from the client on every call, not cached in a field.
     */
    private Files filesService() {
        return connection.client.getApi(Files.class);
    }

    private Storage storageService() {
        return connection.client.getApi(Storage.class);
    }

    @Override
    public final FileResult uploadThumbnail(FileId uri, UploadEntry source) throws IOException {
        // A new adapter per call, built over this facade; the thumbnail path passes no revision
        // id.
        FilesIOAdapter adapter = new FilesIOAdapter(this);
        return adapter.scThumbOnly(uri, null, source);
    }

    @Override
    public final FileResult uploadRevision(FileId uri, String revisionId, UploadEntry source,
                                           boolean overwrite) throws IOException {
        FilesIOAdapter adapter = new FilesIOAdapter(this);
        // Same adapter path for file content, passing the revision id and overwrite flag through
        // unchanged.
        return adapter.scFileOnly(uri, revisionId, source, overwrite);
    }

    @Override
    public final AsyncValue<FileResult> createFolder(@Param("parent") FileId id, @Param("name") String name) {
        // As with every toCallback method here, the request is fixed by the arguments given now,
        // and later get or load calls reuse it.
        return toCallback(filesService().mkdir(id, name));
    }

    @Override
    public final AsyncValue<FilesStorage> getFilesStorage() {
        return toCallback(filesService().accountStorage());
    }

    @Override
    public final AsyncValue<FileResult> commitStream(@Param("id") FileId uri, @Param("revision") String revisionId,
            @Param("stream-type") DataType type) {
        return toCallback(filesService().streamCommit(uri, revisionId, type));
    }

    @Override
    public final AsyncValue<Details> getDetails(@Param("id") FileId id) {
        return toCallback(filesService().details(id));
    }

    @Override
    public final AsyncValue<String> getDownloadUrl(@Param("id") FileId uri, String revisionId, DataType streamType,
                                                   @Param("expires") Date expirationTime) {
        // The revision id and stream type are passed with the expiry date, and the URL comes back
        // as a plain string.
        return toCallback(filesService().url(uri, revisionId, streamType, expirationTime));
    }

    @Override
    public final AsyncValue<StreamCreateResponse> createStream(@Param("request") StreamCreateRequest request) {
        return toCallback(filesService().streamCreate(request));
    }

    @Override
    public final AsyncValue<Pager<FileResult>> searchFiles(FileId folderId, FileFilter filter,
            ListOptions options) {
        // Search applies a filter within a folder, while listChildren below lists the folder with
        // only paging options.
        return toCallback(filesService().search(folderId, filter, options));
    }
    
    @Override
    public final AsyncValue<Pager<FileResult>> listChildren(FileId uri, ListOptions options) {
        return toCallback(filesService().list(uri, options));
    }

    @Override
    public final AsyncValue<Void> shareFile(FileId uri, Long groupId, String comment) {
        // Shares the file to a group id with a comment; the result carries no value.
        return toCallback(filesService().shareToGroup(uri, groupId, comment));
    }

    @Override
    public final AsyncValue<Pager<FileResult>> listSharedFiles(ListOptions options) {
        return toCallback(filesService().listShared(options));
    }

    @Override
    public final AsyncValue<FileResult> moveFile(@Param("src") FileId uriFrom, @Param("dst") FileId uriTo, Files.DeduplicateStrategy deduplicateStrategy) {
        // Move and copy use different service calls but take the same deduplicate strategy
        // argument.
        return toCallback(filesService().moveTo(uriFrom, uriTo, deduplicateStrategy));
    }

    @Override
    public final AsyncValue<FileResult> getFileResult(@Param("id") FileId uri) {
        return toCallback(filesService().fileResult(uri));
    }

    @Override
    public final AsyncValue<FileResult> copyFile(@Param("src") FileId uriFrom, @Param("dst") FileId uriTo,
                                                 @Param("strategy") Files.DeduplicateStrategy deduplicateStrategy) {
        return toCallback(filesService().copyNow(uriFrom, uriTo, deduplicateStrategy));
    }

    @Override
    public final AsyncValue<Boolean> renameFile(FileId uri, String newName) {
        return toCallback(filesService().fileRename(uri, newName));
    }

    @Override
    public final AsyncValue<Boolean> deleteFile(FileId uri) {
        // Delete passes null as the service call's second argument.
        return toCallback(filesService().fileDelete(uri, null));
    }

    @Override
    public final AsyncValue<Storage.BinBlob> getBinBlob(String binKey) {
        return toCallback(storageService().binGet(binKey));
    }

    @Override
    public final AsyncValue<Storage.BinPagedResult> getBinPage(String binKey, Integer page) {
        // The page number is passed as an Integer, and the third list argument as null.
        return toCallback(storageService().binList(binKey, page, null));
    }

    @Override
    public final AsyncValue<Storage.BinUpdateResult> deleteBin(String binKey, Long binVersion) {
        // Both bin changes carry a version number from the caller and return a BinUpdateResult.
        return toCallback(storageService().binDelete(binKey, binVersion));
    }

    @Override
    public final AsyncValue<Storage.BinUpdateResult> updateBinEntry(String entryKey, String value, Long expectedVersion) {
        return toCallback(storageService().binPut(entryKey, value, expectedVersion));
    }

    @Override
    public final InputStream openStream2(FileId uri, DataType type) throws IOException {
        FilesIOAdapter adapter = new FilesIOAdapter(this);
        // Opens the stream synchronously through a new adapter, with null as the third argument.
        return adapter.openStream(uri, type, null);
    }
}
