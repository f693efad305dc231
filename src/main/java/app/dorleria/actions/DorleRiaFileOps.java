package app.dorleria.actions;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.dorleria.DorleRiaListEntry;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;

import app.accounts.files.FileEntry;
import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import files.FileService;
import files.StreamCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Uploads to one account's vendor drive through the signed-in FileService (stream create, upload,
 * commit). Results come back as DorleRiaListEntry.
 */
public class DorleRiaFileOps {
    public final DorleRiaAccount account;

    public DorleRiaFileOps(DorleRiaAccount account) {
        this.account = account;
    }

    public FileService getApi() throws IOException {
        FileService api = BaseApplication.getLoginService().getFileService();
        if (api == null)
            throw new IOException("no file service");
        return api;
    }

    /**
     * Uploads params to the folder that uri names (its key), or, with a null uri, to what params
     * already name (targetId, or sourceId for a new revision of an existing file).
     */
    @Nullable
    public FileEntry uploadFile(FileService.FileParams params, @Nullable Uri uri) throws Exception {
        if (uri != null) {
            params.targetId = folderId(uri);
        }
        FileResult result;
        try {
            result = getApi().commitUpload(params);
        } catch (Exception e) {
            // A name taken (under the fail strategy) or a full drive reach the caller as their own
            // exceptions, as the other uploads see them.
            throw ErrorUtils.translateApiException(e);
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IOException(t);
        }
        return result != null ? new DorleRiaListEntry(account.getName(), result) : null;
    }

    /**
     * The folder that uri names: its last key, or, for segments named by path only (as "Chat
     * files" below the account root), the folder of that name under the one before, made when
     * missing.
     */
    private FileId folderId(Uri uri) throws Exception {
        FileId folder = CloudUris.toFileId(CloudUris.getEncodedKey(uri), account.getName());
        if (folder != null)
            return folder;
        folder = FileId.root(account.getName());
        List<String> segs = uri.getPathSegments();
        Uri.Builder prefix = uri.buildUpon().path(null);
        for (int i = 0; i < segs.size(); i++) {
            prefix.appendPath(segs.get(i));
            if (i == 0)
                continue;
            Uri sub = prefix.build();
            FileId id = CloudUris.toFileId(CloudUris.getEncodedKey(sub), account.getName());
            folder = id != null ? id : childFolder(folder, CloudUris.getDisplayTitle(sub));
        }
        return folder;
    }

    private FileId childFolder(FileId parent, String name) throws Exception {
        FileService api = getApi();
        ListOptions options = new ListOptions(null, -1);
        do {
            Pager<FileResult> page = api.list(parent, options).get();
            options.setCursor(page != null ? page.getCursor() : null);
            if (page != null && page.getItems() != null)
                for (FileResult r : page.getItems())
                    if (r.isDir() && name.equals(CloudUris.stripTrailingSlash(r.getName())))
                        return r;
        } while (options.getCursor() != null);
        return api.mkdir(parent, name).get();
    }

    /**
     * Uploads stream as name into the folder parentFolderUri. contentType is the type sent with the
     * bytes (the task's own mimeType wins when given); size is -1 when unknown. conflictResolver
     * hears the created stream before the bytes go. replaceExisting overwrites a file of the same
     * name; createResponse, when given, is a stream already created to upload into.
     */
    @Nullable
    public FileEntry uploadStream(InputStream stream, String name, String contentType, long size, Uri parentFolderUri,
                                  @Nullable StreamCallback conflictResolver, @Nullable Files.DeduplicateStrategy strategy,
                                  @Nullable String mimeType, @Nullable String fileName, boolean replaceExisting,
                                  @Nullable String title, @Nullable StreamCreateResponse createResponse,
                                  @Nullable Date expiration, @Nullable Map<String, String> metadata) throws Exception {
        FileService.FileParams params = new FileService.FileParams();
        params.name = fileName != null ? fileName : name;
        params.entry = new UploadEntry(mimeType != null ? mimeType : contentType, stream, size);
        params.callback = conflictResolver;
        params.strategy = replaceExisting ? Files.DeduplicateStrategy.override
                : strategy != null ? strategy : Files.DeduplicateStrategy.duplicate;
        params.displayName = title;
        params.streamResponse = createResponse;
        params.expiration = expiration;
        params.metadata = metadata;
        return uploadFile(params, parentFolderUri);
    }
}
