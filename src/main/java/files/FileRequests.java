package files;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.files.io.UploadEntry;

import app.login.ResultHolder;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Static counterparts of FileService operations. Each takes the service to act on as its first
 * argument and otherwise mirrors the parameters of the matching interface method.
 */
public final class FileRequests {
    /**
     * Pairs with FileService.streamUpdateStatus, which takes the same id and status.
     */
    public static ResultHolder updateStreamStatus(FileService service, FileId id, StreamStatus status) {
        return null;
    }

    /**
     * Pairs with FileService.commitUpload. Like it, this declares Throwable, so callers must catch
     * Throwable rather than only Exception.
     */
    public static FileResult commitUploadParams(FileService service, FileService.FileParams params) throws Throwable {
        return null;
    }

    /**
     * Like FileService.uploadFile, this declares Throwable and returns a FileResult rather than a
     * ResultHolder.
     */
    public static FileResult uploadFile(FileService service, FileId targetId, String name, UploadEntry entry) throws Throwable {
        return null;
    }

    public static ResultHolder accountStorage(FileService service) {
        return null;
    }

    public static ResultHolder clearBackup(@Nullable FileService service, String param) {
        return null;
    }

    public static ResultHolder copy(FileService service, FileId sourceId, FileId targetId, Files.DeduplicateStrategy deduplicateStrategy) {
        return null;
    }

    public static ResultHolder copyNow(FileService service, FileId sourceId, FileId targetId, Files.DeduplicateStrategy deduplicateStrategy) {
        return null;
    }

    public static ResultHolder fileDelete(FileService service, FileId id, String param) {
        return null;
    }

    public static ResultHolder details(@NonNull FileService service, FileId id) {
        return null;
    }

    public static ResultHolder mkdir(FileService service, FileId targetId, String name) {
        return null;
    }

    public static ResultHolder forceModified(FileService service, @Nullable FileId targetId, Date date) {
        return null;
    }

    public static ResultHolder listBin(@NonNull FileService service, ListBinsRequest listBinsRequest) {
        return null;
    }

    /**
     * param lines up with the nullable checkpoint of FileService.listRecents.
     */
    public static ResultHolder listRecents(@Nullable FileService service, String param, ListOptions listOptions) {
        return null;
    }

    public static ResultHolder list(FileService service, FileId id, ListOptions listOptions) {
        return null;
    }

    public static ResultHolder listSharedWithMe(FileService service, ListSharedFilesRequest listSharedFilesRequest) {
        return null;
    }

    public static ResultHolder listSharedByMe(FileService service, ListSharedFilesRequest listSharedFilesRequest) {
        return null;
    }

    public static ResultHolder makeRecent(@NonNull FileService service, @Nullable FileId targetId, Map map) {
        return null;
    }

    public static ResultHolder makeRecents(@NonNull FileService service, List list) {
        return null;
    }

    public static ResultHolder fileRenameWithResult(FileService service, FileId id, String name) {
        return null;
    }

    public static ResultHolder mkdirAdv(FileService service, FileId targetId, String name, Files.DeduplicateStrategy deduplicateStrategy) {
        return null;
    }

    public static ResultHolder moveTo(FileService service, FileId sourceId, FileId targetId, Files.DeduplicateStrategy deduplicateStrategy) {
        return null;
    }

    public static ResultHolder offerBackup(@NonNull FileService service, OfferBackupRequest offerBackupRequest) {
        return null;
    }

    /**
     * aLong is passed where FileService.progress expects uploadId.
     */
    public static ResultHolder progress(FileService service, Long aLong) {
        return null;
    }

    public static ResultHolder restoreRevision(FileService service, FileId id, String revision) {
        return null;
    }

    public static ResultHolder sharePublicly(FileService service, FileId id, boolean publicly) {
        return null;
    }

    /**
     * param lines up with the accept argument of FileService.shareToGroup.
     */
    public static ResultHolder shareToGroup(FileService service, FileId id, Long groupId, String param) {
        return null;
    }

    /**
     * param lines up with the revision argument of FileService.streamCommit.
     */
    public static ResultHolder streamCommit(FileService service, FileId id, String param, DataType dataType) {
        return null;
    }

    public static ResultHolder streamCreate(FileService service, StreamCreateRequest streamCreateRequest) {
        return null;
    }

    /**
     * param lines up with the revision argument of FileService.streamCreateVersion.
     */
    public static ResultHolder streamCreateVersion(FileService service, StreamCreateRequest streamCreateRequest, String param) {
        return null;
    }
}
