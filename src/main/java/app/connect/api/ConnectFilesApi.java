/*
 * Implements FileService on the remote files API for one connected user. Almost every method
 * builds a Files service through filesApi() and passes the call through wrap from BaseApi,
 * returning the ResultHolder unchanged. Streaming work (reads, uploads and versioned commits) goes
 * through a fresh StreamingFilesIO that takes this object as its FileService. Its stream create
 * and commit calls therefore come back through the wrappers below and are run with call().
 */
package app.connect.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileOpProgress;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.FilesStorage;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.SharedFileResult;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.files.io.FilesIOUtil;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.filemano.R;
import com.fenlerel.office.exceptions.DummyMessageThrowable;

import app.core2.BaseApplication;
import app.login.ResultHolder;
import connect.login.ConnectUser;
import files.FileService;
import files.StreamCallback;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * No state of its own beyond what BaseApi holds, so each method is independent and can be called
 * in any order.
 */
public class ConnectFilesApi extends BaseApi implements FileService {
    public ConnectFilesApi(ConnectUser apiClient) {
        super(apiClient);
    }

    /**
     * Permanent delete, separate from fileDelete; it is not part of the FileService overrides.
     */
    public ResultHolder<Boolean> filePermanentDelete(@NonNull FileId fileId) {
        return wrap(filesApi().filePermanentDelete(fileId));
    }

    @Override
    public ResultHolder<Boolean> exists(@NonNull FileId fileId) {
        return wrap(filesApi().exists(fileId));
    }

    @Override
    public ResultHolder<FilesStorage> accountStorage() {
        return wrap(filesApi().accountStorage());
    }

    /**
     * A new StreamingFilesIO is made per call and opens the stream for the given data type.
     * contentFileName is a builder the stream logic may fill in.
     */
    @Override
    public FilesIOUtil.CloudReadStream openReadStream(FileId fileId, DataType dataType, String promise, StringBuilder contentFileName) throws Throwable {
        StreamingFilesIO streamingFilesIO = new StreamingFilesIO(this);
        return streamingFilesIO.openStream(fileId, dataType, promise, contentFileName);
    }

    /**
     * The nativeId argument is not forwarded to the remote call.
     */
    @Override
    public ResultHolder<Void> clearBackup(@Nullable String nativeId) {
        return wrap(filesApi().clearBackup(null));
    }

    /**
     * copy returns a Long, while copyNow returns the resulting FileResult and copyNowAndShare also
     * returns a shared link.
     */
    @Override
    public ResultHolder<Long> copy(@Param("src") FileId fileId, @Param("dst") FileId fileId2, @Param("strategy") Files.DeduplicateStrategy deduplicateStrategy) {
        return wrap(filesApi().copy(fileId, fileId2, deduplicateStrategy));
    }

    @Override
    public ResultHolder<FileResult> copyNow(@Param("src") FileId fileId, @Param("dst") FileId fileId2, @Param("strategy") Files.DeduplicateStrategy deduplicateStrategy) {
        return wrap(filesApi().copyNow(fileId, fileId2, deduplicateStrategy));
    }

    @Override
    public ResultHolder<CopyNowAndSharedLink> copyNowAndShare(@Param("src") FileId fileId, @Param("dst") FileId fileId2, @Param("strategy") Files.DeduplicateStrategy deduplicateStrategy, @Param("share") @Nullable String share) {
        return wrap(filesApi().copyNowAndShare(fileId, fileId2, deduplicateStrategy, share));
    }

    @Override
    public ResultHolder<Details> details(@Param("id") FileId fileId) {
        return wrap(filesApi().details(fileId));
    }

    /**
     * The accept argument is not forwarded to the remote call.
     */
    @Override
    public ResultHolder<Boolean> fileDelete(FileId fileId, String accept) {
        return wrap(filesApi().fileDelete(fileId, null));
    }

    @Override
    public ResultHolder<FileResult> fileRenameWithResult(FileId fileId, String name) {
        return wrap(filesApi().fileRenameWithResult(fileId, name));
    }

    @Override
    public ResultHolder<FileResult> fileResult(@Param("id") FileId fileId) {
        return wrap(filesApi().fileResult(fileId));
    }

    @Override
    public ResultHolder<FileResult> forceModified(FileId fileId, @Nullable Date date) {
        return wrap(filesApi().forceModified(fileId, date));
    }

    /**
     * Upload goes through the inherited scThumbOnly of a new StreamingFilesIO, with this object
     * serving its remote calls.
     */
    @Override
    public FileResult uploadFile(FileId targetId, String promise, UploadEntry entry) throws Throwable {
        StreamingFilesIO streamingFilesIO = new StreamingFilesIO(this);
        return streamingFilesIO.scThumbOnly(targetId, promise, entry);
    }

    /**
     * Two paths. If a stream was already created (streamResponse is set), the bytes are uploaded
     * and committed straight away. Otherwise a new version stream is requested first and then
     * uploaded.
     */
    @Override
    public FileResult commitUpload(FileService.FileParams fileParams) throws Throwable {
        StreamingFilesIO streamingFilesIO = new StreamingFilesIO(this);
        StreamCreateResponse streamCreateResponse = fileParams.streamResponse;
        if (streamCreateResponse != null) {
            return streamingFilesIO.uploadAndCommit(streamCreateResponse, fileParams.entry);
        }
        streamingFilesIO.log("building stream request", fileParams.name, fileParams.strategy, fileParams.revision);
        // The request targets the destination folder, with the entry's content type, the user id
        // and the expiration taken from the params.
        StreamCreateRequest streamCreateRequestForRecreateFile = StreamCreateRequest.forFile(fileParams.targetId, fileParams.name, fileParams.entry.getContentType(), null, fileParams.userId, fileParams.expiration);
        FileId fileId = fileParams.sourceId;
        // A source id is set only when present, so the request names an existing file to version.
        if (fileId != null) {
            streamCreateRequestForRecreateFile.setId(fileId);
        }
        streamCreateRequestForRecreateFile.setRevision(fileParams.revision);
        // The size is sent only for positive lengths, so an entry of unknown or zero length leaves
        // it unset.
        if (fileParams.entry.getLength() > 0) {
            streamCreateRequestForRecreateFile.setFileSize(fileParams.entry.getLength());
        }
        streamCreateRequestForRecreateFile.setStrategy(fileParams.strategy);
        streamCreateRequestForRecreateFile.setResetSharing(fileParams.publicly);
        streamCreateRequestForRecreateFile.setRevsGen(true);
        streamCreateRequestForRecreateFile.setFileMetadata(fileParams.metadata);
        streamingFilesIO.log("stream request ready", streamCreateRequestForRecreateFile);
        streamingFilesIO.log("executing stream create");
        // Runs streamCreateVersion with the display name as its second argument, through the
        // wrapper below. The ResultHolder is cast to ApiCall and call() returns the response
        // directly.
        StreamCreateResponse versionResponse = (StreamCreateResponse) ((ApiCall) streamingFilesIO.api.streamCreateVersion(streamCreateRequestForRecreateFile, fileParams.displayName)).call();
        streamingFilesIO.log("stream create executed", versionResponse);
        StreamCallback streamCallback = fileParams.callback;
        // The callback learns the stream id, pending file id, head-changed flag and public link
        // before any bytes are sent, and it is skipped when no callback was given.
        if (streamCallback != null) {
            streamCallback.onStreamCreated(versionResponse.getId(), versionResponse.getPendingFileId(), versionResponse.isHeadChanged(), versionResponse.getPublicShareLink(), versionResponse);
        }
        // Both paths end in the same upload and commit, so the caller receives the committed
        // FileResult.
        return streamingFilesIO.uploadAndCommit(versionResponse, fileParams.entry);
    }

    /**
     * The list, search and recents calls return a Pager of results for the given folder and
     * options.
     */
    @Override
    public ResultHolder<Pager<FileResult>> list(FileId fileId, ListOptions listOptions) {
        return wrap(filesApi().list(fileId, listOptions));
    }

    @Override
    public ResultHolder<Pager<FileResult>> listBin(@NonNull ListBinsRequest listBinsRequest) {
        return wrap(filesApi().listBin(listBinsRequest));
    }

    @Override
    public ResultHolder<Pager<RecentFile>> listRecents(String checkpoint, ListOptions listOptions) {
        // The checkpoint argument is not forwarded; the options alone drive the listing.
        return wrap(filesApi().listRecents(null, listOptions));
    }

    @Override
    public ResultHolder<Pager<FileResult>> listRecursive(FileId fileId, ListOptions listOptions) {
        return wrap(filesApi().listRecursive(fileId, listOptions));
    }

    @Override
    public ResultHolder<Pager<Revision>> listRevisions(@Param("id") FileId fileId, @Param("options") ListOptions listOptions) {
        return wrap(filesApi().listRevisions(fileId, listOptions));
    }

    @Override
    public ResultHolder<Pager<FileResult>> listSharedByMe(ListSharedFilesRequest listSharedFilesRequest) {
        return wrap(filesApi().listSharedByMe(listSharedFilesRequest));
    }

    @Override
    public ResultHolder<Pager<SharedFileResult>> listSharedWithMe(ListSharedFilesRequest listSharedFilesRequest) {
        return wrap(filesApi().listSharedWithMe(listSharedFilesRequest));
    }

    /**
     * Builds a new Files service from the user's session on every call; nothing is cached between
     * methods.
     */
    public Files filesApi() {
        return this.service.session.createService(Files.class);
    }

    @Override
    public ResultHolder<Void> makeRecent(@NonNull FileId fileId, @Nullable Map<String, String> map) {
        return wrap(filesApi().makeRecent(fileId, null));
    }

    @Override
    public ResultHolder<List<RecentFile>> makeRecents(@NonNull List<Files.MakeRecentRequestItem> list) {
        return wrap(filesApi().makeRecents(list));
    }

    @Override
    public ResultHolder<FileResult> mkdir(@Param("parent") FileId fileId, @Param("name") String name) {
        // A parent whose key is BA__CK__UPS is refused before any remote call. The method throws
        // an ApiException with clientError and the backups_folder_merge_err_msg string as its
        // message.
        if ("BA__CK__UPS".equals(fileId.getKey())) {
            throw new ApiException(ApiErrorCode.clientError, new DummyMessageThrowable(BaseApplication.getStringRes(R.string.backups_folder_merge_err_msg)));
        }
        return wrap(filesApi().mkdir(fileId, name));
    }

    /**
     * Unlike mkdir, mkdirAdv has no parent-key check and passes a deduplicate strategy.
     */
    @Override
    public ResultHolder<FileResult> mkdirAdv(FileId fileId, String name, Files.DeduplicateStrategy deduplicateStrategy) {
        return wrap(filesApi().mkdirAdv(fileId, name, deduplicateStrategy));
    }

    @Override
    public ResultHolder<FileResult> moveTo(@Param("src") FileId fileId, @Param("dst") FileId fileId2, Files.DeduplicateStrategy deduplicateStrategy) {
        return wrap(filesApi().moveTo(fileId, fileId2, deduplicateStrategy));
    }

    @Override
    public ResultHolder<OfferBackupResponse> offerBackup(@NonNull OfferBackupRequest offerBackupRequest) {
        return wrap(filesApi().offerBackup(offerBackupRequest));
    }

    @Override
    public ResultHolder<FileOpProgress> progress(Long operationId) {
        return wrap(filesApi().progress(operationId));
    }

    @Override
    public ResultHolder<FileResult> restoreRevision(FileId fileId, String revision) {
        return wrap(filesApi().restoreRevision(fileId, revision));
    }

    @Override
    public ResultHolder<Pager<FileResult>> search(FileId fileId, FileFilter fileFilter, ListOptions listOptions) {
        return wrap(filesApi().search(fileId, fileFilter, listOptions));
    }

    @Override
    public ResultHolder<Pager<FileResult>> searchAdv(SearchRequest searchRequest) {
        return wrap(filesApi().searchAdv(searchRequest));
    }

    @Override
    public ResultHolder<String> sharePublicly(FileId fileId, boolean share) {
        return wrap(filesApi().sharePublicly(fileId, share));
    }

    @Override
    public ResultHolder<Void> shareToGroup(FileId fileId, Long groupId, String accept) {
        return wrap(filesApi().shareToGroup(fileId, groupId, accept));
    }

    /**
     * Used by StreamingFilesIO.streamCommit to finish an upload.
     */
    @Override
    public ResultHolder<FileResult> streamCommit(@Param("id") FileId fileId, @Param("revision") String revision, @Param("stream-type") DataType dataType) {
        return wrap(filesApi().streamCommit(fileId, revision, dataType));
    }

    @Override
    public ResultHolder<StreamCreateResponse> streamCreate(@Param("request") StreamCreateRequest streamCreateRequest) {
        return wrap(filesApi().streamCreate(streamCreateRequest));
    }

    @Override
    public ResultHolder<StreamCreateResponse> streamCreateVersion(StreamCreateRequest streamCreateRequest, String revision) {
        return wrap(filesApi().streamCreateVersion(streamCreateRequest, revision));
    }

    @Override
    public ResultHolder<Void> streamUpdateStatus(FileId fileId, StreamStatus streamStatus) {
        return wrap(filesApi().streamUpdateStatus(fileId, streamStatus));
    }

    @Override
    public ResultHolder<Files.UrlAndRevision> urlAndRevision(@Param("id") FileId fileId, String revision, DataType dataType, @Param("expires") @Deprecated Date date) throws Exception {
        return wrap(filesApi().urlAndRevision(fileId, revision, dataType, null));
    }

    @Override
    public ResultHolder<Files.UrlAndRevision> urlAndRevisionAdvPretty(@Param("id") FileId fileId, String revision, DataType dataType, @Param("duration") Long duration) throws Exception {
        return wrap(filesApi().urlAndRevisionAdvPretty(fileId, null, dataType, duration));
    }
}
