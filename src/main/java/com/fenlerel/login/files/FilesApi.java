/*
 * Declares the file operations a login client can call: uploads, listings, copy, move and delete,
 * sharing, revisions, download links, streams and bin storage queries. Three methods, uploadFile,
 * uploadRevision and openStream2, return their result directly and may throw IOException; every
 * other method returns its result wrapped in an AsyncValue. Many parameters also carry a name
 * through @Param alongside their Java name.
 */
package com.fenlerel.login.files;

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

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public interface FilesApi {
    FileResult uploadFile(FileId fileId, UploadEntry uploadEntry) throws IOException;

    /**
     * Takes a description and a binary flag next to the upload entry, which uploadFile does not.
     */
    FileResult uploadRevision(FileId fileId, String description, UploadEntry entry, boolean binary) throws IOException;

    AsyncValue<FilesStorage> getFilesStorage();

    AsyncValue<Boolean> exists(FileId path);

    /**
     * Accepts a FileFilter in addition to ListOptions, which listChildren and listAllFiles lack;
     * listAllFiles also takes no starting FileId.
     */
    AsyncValue<Pager<FileResult>> listFiles(final FileId fileId, final FileFilter filter, final ListOptions options);

    AsyncValue<FileResult> copyFile(@Param("src") FileId src, @Param("dst") FileId dst, Files.DeduplicateStrategy strategy);

    AsyncValue<Pager<FileResult>> listChildren(final FileId fileId, final ListOptions options);

    AsyncValue<Void> shareFile(@Param("id") FileId id, @Param("group") Long group, @Param("access") String access);

    AsyncValue<FileResult> createFolder(@Param("parent") FileId parent, @Param("name") String name);

    AsyncValue<FileResult> getRevision(@Param("id") FileId id, @Param("revision") String description, @Param("stream-type") DataType streamType);

    AsyncValue<String> getDownloadUrl(@Param("id") FileId id, String contentType, DataType streamType, @Param("expires") Date expires);

    AsyncValue<Pager<FileResult>> listAllFiles(final ListOptions options);

    AsyncValue<StreamCreateResponse> createStream(@Param("request") StreamCreateRequest request);

    AsyncValue<Storage.BinBlob> getBinBlob(final String blobId);

    AsyncValue<Storage.BinPagedResult> getBinPage(final String updateId, Integer page);

    AsyncValue<Storage.BinUpdateResult> updateBin(final String kind, Long size);

    AsyncValue<Storage.BinUpdateResult> updateBinEntry(final String entryId, final String status, Long size);

    /**
     * Returns a plain InputStream rather than an AsyncValue, so the caller holds the open stream
     * and is responsible for closing it.
     */
    InputStream openStream2(FileId id, DataType streamType) throws IOException;

    AsyncValue<Details> getDetails(@Param("id") FileId id);

    AsyncValue<FileResult> moveFile(@Param("src") FileId src, @Param("dst") FileId dst, @Param("strategy") Files.DeduplicateStrategy strategy);

    AsyncValue<Boolean> checkAccess(FileId path, String access);

    AsyncValue<FileResult> deleteFile(@Param("id") FileId id);
}
