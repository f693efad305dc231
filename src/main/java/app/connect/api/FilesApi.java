/*
 * Implements FileService over a session built in the constructor, following one of three patterns.
 * Typed methods call the matching method on a Files service from getFiles and pass its return
 * value to wrap, which builds an ApiCall from the session. Untyped methods forward to static
 * FileRequests helpers, passing this as the API. uploadFile and commitUpload instead block for a
 * FileResult and let any failure escape through rethrow, while openReadStream opens a stream
 * through a new StreamingFilesIO bound to this API.
 */
package app.connect.api;

import androidx.annotation.Nullable;

import app.login.ResultHolder;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.files.io.FilesIOUtil;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.Param;
import connect.login.DefaultConnectSession;
import files.FileRequests;
import files.FileService;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FilesApi extends BaseApi implements FileService {
    /**
     * Each instance gets its own new DefaultConnectSession; it becomes the service field and
     * supplies the session used by getFiles and wrap.
     */
    public FilesApi() {
        super(new DefaultConnectSession());
    }

    @Override
    public FilesIOUtil.CloudReadStream openReadStream(FileId source, DataType streamType, String revision, StringBuilder resultFilePath) throws Throwable {
        // A new StreamingFilesIO is created on every call. The revision argument is not passed on,
        // the third argument is null, and resultFilePath goes to openStream unchanged.
        StreamingFilesIO StreamingFilesIO = new StreamingFilesIO(this);

        return StreamingFilesIO.openStream(source, streamType, null, resultFilePath);
    }

    @Override
    public ResultHolder<CopyNowAndSharedLink> copyNowAndShare(@Param("src") FileId src, @Param("dst") FileId dst, @Param("strategy") Files.DeduplicateStrategy strategy, @Param("share") @Nullable String share) {
        // The Files return value goes to wrap, and the ApiCall that wrap returns is what the
        // caller executes; share may be null, as annotated.
        CopyNowAndSharedLink copyNowAndSharedLink = getFiles().copyNowAndShare(src, dst, strategy, share);
        return this.wrap(copyNowAndSharedLink);
    }

    @Override
    public ResultHolder<Details> details(FileId fileId) {
        Details details = getFiles().details(fileId);
        return this.wrap(details);
    }

    @Override
    public ResultHolder<FileResult> fileResult(FileId fileId) {
        FileResult fileResult = getFiles().fileResult(fileId);
        return this.wrap(fileResult);
    }

    @Override
    public ResultHolder<Pager<FileResult>> list(FileId directory, ListOptions options) {
        // Follows the same pattern as details and fileResult: ask a fresh Files service, then wrap
        // the result.
        Pager<FileResult> list = getFiles().list(directory, options);
        return this.wrap(list);
    }

    @Override
    public ResultHolder<Pager<Revision>> listRevisions(FileId source, ListOptions options) {
        Pager<Revision> list = getFiles().listRevisions(source, options);
        return this.wrap(list);
    }

    /**
     * Creates a Files service from the session on every call and caches nothing, so each request
     * method works with its own instance.
     */
    public Files getFiles() {
        return this.service.session.createService(Files.class);
    }

    @Override
    public ResultHolder<Pager<FileResult>> search(FileId directory, FileFilter fileFilter, ListOptions options) {
        // search and searchAdv build the Files call and wrap it in one expression, the same way as
        // the other typed methods.
        return this.wrap(this.getFiles().search(directory, fileFilter, options));
    }

    @Override
    public ResultHolder<Pager<FileResult>> searchAdv(SearchRequest params) {
        return this.wrap(this.getFiles().searchAdv(params));
    }

    @Override
    public ResultHolder<Files.UrlAndRevision> urlAndRevision(FileId fileId, String revisionId, DataType dataType, @Deprecated Date installationCheckPoint) {
        // The installationCheckPoint argument is not passed on; null is sent in its place.
        Files.UrlAndRevision urlAndRevision = getFiles().urlAndRevision(fileId, revisionId, dataType, null);
        return this.wrap(urlAndRevision);
    }

    @Override
    public ResultHolder<Files.UrlAndRevision> urlAndRevisionAdvPretty(@Param("id") FileId fileId, String revisionId, DataType dataType, @Param("duration") Long duration) {
        // Only fileId, dataType and duration are passed on; null goes in revisionId's position.
        return this.wrap(getFiles().urlAndRevisionAdvPretty(fileId, null, dataType, duration));
    }

    @Override
    public ResultHolder exists(FileId fileId) {
        // Served by the FileRequests details helper; this class has no separate existence request.
        return FileRequests.details(this, fileId);
    }

    @Override
    public ResultHolder accountStorage() {
        return FileRequests.accountStorage(this);
    }

    @Override
    public ResultHolder clearBackup(String deviceId) {
        return FileRequests.clearBackup(this, deviceId);
    }

    @Override
    public ResultHolder copy(FileId source, FileId dest, Files.DeduplicateStrategy deduplicateStrategy) {
        return FileRequests.copy(this, source, dest, deduplicateStrategy);
    }

    @Override
    public ResultHolder copyNow(FileId source, FileId dest, Files.DeduplicateStrategy deduplicateStrategy) {
        return FileRequests.copyNow(this, source, dest, deduplicateStrategy);
    }

    @Override
    public ResultHolder fileDelete(FileId source, String destName) {
        return FileRequests.fileDelete(this, source, destName);
    }

    @Override
    public ResultHolder fileRenameWithResult(FileId source, String destName) {
        return FileRequests.fileRenameWithResult(this, source, destName);
    }

    @Override
    public ResultHolder forceModified(FileId source, Date modificationDate) {
        return FileRequests.forceModified(this, source, modificationDate);
    }

    @Override
    public FileResult uploadFile(FileId dest, String destName, UploadEntry uploadEntry) {
        try {
            // Blocks until the upload returns a FileResult. Because this method declares no
            // checked exceptions, any throwable from the helper leaves through rethrow unwrapped,
            // checked or not.
            return FileRequests.uploadFile(this, dest, destName, uploadEntry);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public FileResult commitUpload(FileService.FileParams fileParams) {
        try {
            // Uses the same unwrapped rethrow as uploadFile, with the whole FileParams handed to
            // commitUploadParams.
            return FileRequests.commitUploadParams(this, fileParams);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public ResultHolder listBin(ListBinsRequest listBinsRequest) {
        return FileRequests.listBin(this, listBinsRequest);
    }

    @Override
    public ResultHolder listRecents(String deviceId, ListOptions options) {
        return FileRequests.listRecents(this, deviceId, options);
    }

    @Override
    public ResultHolder listRecursive(FileId directory, ListOptions options) {
        // Goes through the plain FileRequests.list helper with the same directory and options.
        return FileRequests.list(this, directory, options);
    }

    @Override
    public ResultHolder listSharedByMe(ListSharedFilesRequest listSharedFilesRequest) {
        return FileRequests.listSharedByMe(this, listSharedFilesRequest);
    }

    @Override
    public ResultHolder listSharedWithMe(ListSharedFilesRequest listSharedFilesRequest) {
        return FileRequests.listSharedWithMe(this, listSharedFilesRequest);
    }

    @Override
    public ResultHolder makeRecent(FileId source, Map metadata) {
        // The raw metadata map reaches the helper as given.
        return FileRequests.makeRecent(this, source, metadata);
    }

    @Override
    public ResultHolder makeRecents(List recents) {
        return FileRequests.makeRecents(this, recents);
    }

    @Override
    public ResultHolder mkdir(FileId source, String destName) {
        return FileRequests.mkdir(this, source, destName);
    }

    @Override
    public ResultHolder mkdirAdv(FileId source, String destName, Files.DeduplicateStrategy deduplicateStrategy) {
        return FileRequests.mkdirAdv(this, source, destName, deduplicateStrategy);
    }

    @Override
    public ResultHolder moveTo(FileId source, FileId dest, Files.DeduplicateStrategy deduplicateStrategy) {
        return FileRequests.moveTo(this, source, dest, deduplicateStrategy);
    }

    @Override
    public ResultHolder offerBackup(OfferBackupRequest offerBackupRequest) {
        return FileRequests.offerBackup(this, offerBackupRequest);
    }

    @Override
    public ResultHolder progress(Long progressToken) {
        // The boxed progressToken reaches the helper unchanged, null included.
        return FileRequests.progress(this, progressToken);
    }

    @Override
    public ResultHolder restoreRevision(FileId source, String revision) {
        return FileRequests.restoreRevision(this, source, revision);
    }

    @Override
    public ResultHolder sharePublicly(FileId source, boolean isShared) {
        return FileRequests.sharePublicly(this, source, isShared);
    }

    @Override
    public ResultHolder shareToGroup(FileId source, Long groupId, String originalFileName) {
        return FileRequests.shareToGroup(this, source, groupId, originalFileName);
    }

    @Override
    public ResultHolder streamCommit(FileId source, String revision, DataType streamType) {
        return FileRequests.streamCommit(this, source, revision, streamType);
    }

    @Override
    public ResultHolder streamCreate(StreamCreateRequest streamCreateRequest) {
        return FileRequests.streamCreate(this, streamCreateRequest);
    }

    @Override
    public ResultHolder streamCreateVersion(StreamCreateRequest params, String revision) {
        return FileRequests.streamCreateVersion(this, params, revision);
    }

    @Override
    public ResultHolder streamUpdateStatus(FileId source, StreamStatus completionStatus) {
        // Forwards to the helper named updateStreamStatus, with the same source and status.
        return FileRequests.updateStreamStatus(this, source, completionStatus);
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, and the cast is erased, so the
        // original throwable is thrown as is. The RuntimeException return type only lets callers
        // write throw rethrow(t), so the compiler sees that branch end.
        throw (T) thrown;
    }
}
