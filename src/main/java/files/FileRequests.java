/*
 * Static entry points that run file operations against a FileService and return either a
 * ResultHolder or, for uploads, a FileResult. Most of them cast the service to FilesApi, call the
 * matching method on its getFiles() object and pass that call's result through the api's wrap. Any
 * service handed to one of those helpers must therefore also be a FilesApi, or the cast throws
 * ClassCastException. list is the one wrapper that calls the FileService interface directly. The
 * two upload helpers build a fresh StreamingFilesIO on the service. commitUploadParams either
 * reuses a stream that was already created or creates a new version, reports it to an optional
 * callback, then uploads and commits the entry.
 */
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
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.files.io.UploadEntry;

import app.connect.api.FilesApi;
import app.connect.api.StreamingFilesIO;
import app.login.ResultHolder;

import java.util.Date;
import java.util.List;
import java.util.Map;

public final class FileRequests {
    public static ResultHolder updateStreamStatus(FileService service, FileId id, StreamStatus status) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().streamUpdateStatus(id, status));
    }

    /**
     * Returns the committed FileResult, or throws whatever stream creation, upload or commit
     * throws. There are two paths. When params.streamResponse is already set, it goes straight to
     * uploadAndCommit with that response and ignores every field but entry. Otherwise it builds a
     * create request from params, creates a new version, tells params.callback, and uploads
     * against the fresh response.
     */
    public static FileResult commitUploadParams(FileService service, FileService.FileParams params) throws Throwable {
        StreamingFilesIO io = new StreamingFilesIO(service);
        if (params.streamResponse != null) {
            return io.uploadAndCommit(params.streamResponse, params.entry);
        }
        // forFile takes the target folder, the name, the entry's content type, a null fourth
        // argument, the user id and the optional expiration; the remaining fields are set one by
        // one below.
        StreamCreateRequest request = StreamCreateRequest.forFile(params.targetId, params.name, params.entry.getContentType(), null, params.userId, params.expiration);
        // A null sourceId leaves the request's id as forFile set it; a non-null one makes the
        // request carry that file's id.
        if (params.sourceId != null) {
            request.setId(params.sourceId);
        }
        request.setRevision(params.revision);
        // Size is sent only for a positive length: length 1024 sets 1024, while length 0 or a
        // negative value leaves the size unset on the request.
        if (params.entry.getLength() > 0) {
            request.setFileSize(params.entry.getLength());
        }
        request.setStrategy(params.strategy);
        // The publicly flag ends up in resetSharing rather than in a separate share call.
        request.setResetSharing(params.publicly);
        // Revision generation is requested on every request built here, whatever params hold.
        request.setRevsGen(true);
        request.setFileMetadata(params.metadata);
        // displayName is passed beside the request rather than inside it.
        StreamCreateResponse response = io.streamCreateVersion(request, params.displayName);
        // The callback fires after the version stream exists but before any content is uploaded.
        // It receives the response's id, pending file id, head-changed flag and public share link,
        // in that order, plus the response itself; its parameter names do not match those values.
        if (params.callback != null) {
            params.callback.onStreamCreated(response.getId(), response.getPendingFileId(), response.isHeadChanged(), response.getPublicShareLink(), response);
        }
        // Both paths end in the same uploadAndCommit step, differing only in where the response
        // came from.
        return io.uploadAndCommit(response, params.entry);
    }

    /**
     * Unlike commitUploadParams, no FileParams, callback or create request is built here;
     * everything past the arguments is left to scThumbOnly.
     */
    public static FileResult uploadFile(FileService service, FileId targetId, String name, UploadEntry entry) throws Throwable {
        return new StreamingFilesIO(service).scThumbOnly(targetId, name, entry);
    }

    public static ResultHolder accountStorage(FileService service) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().accountStorage());
    }

    public static ResultHolder clearBackup(@Nullable FileService service, String param) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().clearBackup(param));
    }

    public static ResultHolder copy(FileService service, FileId sourceId, FileId targetId, Files.DeduplicateStrategy deduplicateStrategy) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().copy(sourceId, targetId, deduplicateStrategy));
    }

    public static ResultHolder copyNow(FileService service, FileId sourceId, FileId targetId, Files.DeduplicateStrategy deduplicateStrategy) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().copyNow(sourceId, targetId, deduplicateStrategy));
    }

    public static ResultHolder fileDelete(FileService service, FileId id, String param) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().fileDelete(id, param));
    }

    public static ResultHolder details(@NonNull FileService service, FileId id) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().details(id));
    }

    public static ResultHolder mkdir(FileService service, FileId targetId, String name) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().mkdir(targetId, name));
    }

    public static ResultHolder forceModified(FileService service, @Nullable FileId targetId, Date date) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().forceModified(targetId, date));
    }

    public static ResultHolder listBin(@NonNull FileService service, ListBinsRequest listBinsRequest) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().listBin(listBinsRequest));
    }

    public static ResultHolder listRecents(@Nullable FileService service, String param, ListOptions listOptions) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().listRecents(param, listOptions));
    }

    /**
     * Goes through the FileService interface instead of FilesApi, so it accepts any
     * implementation, not only a FilesApi.
     */
    public static ResultHolder list(FileService service, FileId id, ListOptions listOptions) {
        return service.list(id, listOptions);
    }

    public static ResultHolder listSharedWithMe(FileService service, ListSharedFilesRequest listSharedFilesRequest) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().listSharedWithMe(listSharedFilesRequest));
    }

    public static ResultHolder listSharedByMe(FileService service, ListSharedFilesRequest listSharedFilesRequest) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().listSharedByMe(listSharedFilesRequest));
    }

    public static ResultHolder makeRecent(@NonNull FileService service, @Nullable FileId targetId, Map map) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().makeRecent(targetId, map));
    }

    public static ResultHolder makeRecents(@NonNull FileService service, List list) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().makeRecents(list));
    }

    public static ResultHolder fileRenameWithResult(FileService service, FileId id, String name) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().fileRenameWithResult(id, name));
    }

    public static ResultHolder mkdirAdv(FileService service, FileId targetId, String name, Files.DeduplicateStrategy deduplicateStrategy) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().mkdirAdv(targetId, name, deduplicateStrategy));
    }

    public static ResultHolder moveTo(FileService service, FileId sourceId, FileId targetId, Files.DeduplicateStrategy deduplicateStrategy) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().moveTo(sourceId, targetId, deduplicateStrategy));
    }

    public static ResultHolder offerBackup(@NonNull FileService service, OfferBackupRequest offerBackupRequest) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().offerBackup(offerBackupRequest));
    }

    public static ResultHolder progress(FileService service, Long aLong) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().progress(aLong));
    }

    public static ResultHolder restoreRevision(FileService service, FileId id, String revision) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().restoreRevision(id, revision));
    }

    public static ResultHolder sharePublicly(FileService service, FileId id, boolean publicly) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().sharePublicly(id, publicly));
    }

    public static ResultHolder shareToGroup(FileService service, FileId id, Long groupId, String param) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().shareToGroup(id, groupId, param));
    }

    public static ResultHolder streamCommit(FileService service, FileId id, String param, DataType dataType) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().streamCommit(id, param, dataType));
    }

    public static ResultHolder streamCreate(FileService service, StreamCreateRequest streamCreateRequest) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().streamCreate(streamCreateRequest));
    }

    /**
     * The extra string reaches streamCreateVersion unchanged; commitUploadParams does not use this
     * helper and calls StreamingFilesIO directly.
     */
    public static ResultHolder streamCreateVersion(FileService service, StreamCreateRequest streamCreateRequest, String param) {
        FilesApi api = (FilesApi) service;
        return api.wrap(api.getFiles().streamCreateVersion(streamCreateRequest, param));
    }
}
