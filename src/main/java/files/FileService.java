/*
 * Contract for file operations: existence checks, listing, search, copy and move, sharing,
 * recents, backups, revisions and streamed uploads. Every method except openReadStream, uploadFile
 * and commitUpload returns a ResultHolder around its result; those three return their value
 * directly and declare Throwable. FileParams is the mutable carrier of inputs for a versioned
 * upload, and FileRequests.commitUploadParams reads its fields to build the stream request.
 */
package files;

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

import app.login.ResultHolder;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface FileService {
    ResultHolder<Boolean> exists(@NonNull FileId id);

    ResultHolder<FilesStorage> accountStorage();

    /**
     * The caller supplies its own StringBuilder along with the id, data type and accept string.
     * The stream comes back directly, and failures surface as thrown Throwables rather than in a
     * holder.
     */
    FilesIOUtil.CloudReadStream openReadStream(FileId id, DataType dataType, String accept, StringBuilder mimeTypeRef) throws Throwable;

    ResultHolder<Void> clearBackup(@Nullable String nativeId);

    ResultHolder<Long> copy(FileId sourceId, FileId targetId, Files.DeduplicateStrategy deduplicateStrategy);

    ResultHolder<FileResult> copyNow(FileId sourceId, FileId targetId, Files.DeduplicateStrategy deduplicateStrategy);

    ResultHolder<CopyNowAndSharedLink> copyNowAndShare(FileId sourceId, FileId targetId, Files.DeduplicateStrategy deduplicateStrategy, @Nullable String shortDesc);

    ResultHolder<Details> details(FileId id);

    ResultHolder<Boolean> fileDelete(FileId id, String accept);

    ResultHolder<FileResult> fileRenameWithResult(FileId id, String name);

    ResultHolder<FileResult> fileResult(FileId id);

    ResultHolder<FileResult> forceModified(FileId targetId, @Nullable Date modified);

    FileResult uploadFile(FileId targetId, String name, UploadEntry entry) throws Throwable;

    FileResult commitUpload(FileParams params) throws Throwable;

    ResultHolder<Pager<FileResult>> list(FileId id, ListOptions opts);

    ResultHolder<Pager<FileResult>> listBin(@NonNull ListBinsRequest listBinsRequest);

    ResultHolder<Pager<RecentFile>> listRecents(@Nullable String checkpoint, ListOptions opts);

    ResultHolder<Pager<FileResult>> listRecursive(FileId id, ListOptions opts);

    ResultHolder<Pager<Revision>> listRevisions(FileId id, ListOptions opts);

    ResultHolder<Pager<FileResult>> listSharedByMe(ListSharedFilesRequest listSharedFilesRequest);

    ResultHolder<Pager<SharedFileResult>> listSharedWithMe(ListSharedFilesRequest listSharedFilesRequest);

    ResultHolder<Void> makeRecent(@NonNull FileId targetId, @Nullable Map<String, String> opts);

    ResultHolder<List<RecentFile>> makeRecents(@NonNull List<Files.MakeRecentRequestItem> items);

    ResultHolder<FileResult> mkdir(FileId targetId, String name);

    ResultHolder<FileResult> mkdirAdv(FileId targetId, String name, Files.DeduplicateStrategy deduplicateStrategy);

    ResultHolder<FileResult> moveTo(FileId sourceId, FileId targetId, Files.DeduplicateStrategy deduplicateStrategy);

    ResultHolder<OfferBackupResponse> offerBackup(@NonNull OfferBackupRequest offerBackupRequest);

    ResultHolder<FileOpProgress> progress(Long uploadId);

    ResultHolder<FileResult> restoreRevision(FileId id, String revision);

    ResultHolder<Pager<FileResult>> search(FileId targetId, FileFilter filter, ListOptions opts);

    ResultHolder<Pager<FileResult>> searchAdv(SearchRequest searchRequest);

    ResultHolder<String> sharePublicly(FileId id, boolean publicly);

    ResultHolder<Void> shareToGroup(FileId id, Long groupId, String accept);

    ResultHolder<FileResult> streamCommit(FileId id, String revision, DataType dataType);

    ResultHolder<StreamCreateResponse> streamCreate(StreamCreateRequest streamCreateRequest);

    ResultHolder<StreamCreateResponse> streamCreateVersion(StreamCreateRequest streamCreateRequest, String revision);

    ResultHolder<Void> streamUpdateStatus(FileId id, StreamStatus streamStatus);

    /**
     * Both URL methods return a holder yet still declare Exception, so callers must handle failure
     * both ways; the date argument is marked deprecated.
     */
    ResultHolder<Files.UrlAndRevision> urlAndRevision(FileId id, String revision, DataType dataType, @Deprecated Date date) throws Exception;

    ResultHolder<Files.UrlAndRevision> urlAndRevisionAdvPretty(FileId id, String revision, DataType dataType, Long tmpMaxDownloads) throws Exception;

    /**
     * Plain public fields with no constructor and no checks; a caller fills in what it needs and
     * passes the object whole.
     */
    public static class FileParams {
        /**
         * Applied only when non-null, as the id on the create request.
         */
        public FileId sourceId;
        public FileId targetId;
        public String name;
        /**
         * Read on both upload paths: its content type, its length (sent as file size only when
         * above zero) and its data.
         */
        public UploadEntry entry;
        /**
         * Optional; when null, the upload goes ahead with no notice of the created stream.
         */
        public StreamCallback callback;
        public Files.DeduplicateStrategy strategy;
        /**
         * Sent next to the request, not inside it, when the version is created.
         */
        public String displayName;
        public String revision;
        /**
         * Fed to the request's resetSharing setting.
         */
        public boolean publicly;
        public String userId;
        /**
         * When set, stream creation is skipped and only entry is used besides it.
         */
        public StreamCreateResponse streamResponse;
        /**
         * Optional; forwarded to forFile, where null is allowed.
         */
        @Nullable
        public Date expiration;
        /**
         * Optional; forwarded as the file metadata on the request.
         */
        @Nullable
        public Map<String, String> metadata;
    }
}
