/*
 * Wraps a Drive v3 client for one Google account. initDriveApi builds or clears that client from
 * an access token, and every instance method that talks to Drive goes through driveApi, so it has
 * to run first. resolveFileUri walks each file's first parent up to the account and builds a Uri
 * path with buildFileUri, caching results by id. openDownloadStream exports Google-native types
 * through EXPORT_MIME_TYPES and downloads other files as they are. createOrUpdateFile updates an
 * untrashed file of the same name in the target folder, or else creates one, and reports upload
 * progress through ProgressHolder.
 */
package app.gdrive;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseTryOpAccount;
import com.fenlerel.office.onlineDocs.accounts.GoogleAccount2;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriveService {
    /**
     * String concatenation turns Boolean.FALSE into "false", so this is the clause trashed=false,
     * which keeps files in the trash out of list queries.
     */
    public static final String TRASHED_QUERY = "trashed=" + Boolean.FALSE;
    @NonNull
    public static final Map<String, String> EXPORT_MIME_TYPES;

    static {
        // Google-native formats and the formats they are exported to on download
        Map<String, String> map = new HashMap<>();

        map.put("application/vnd.google-apps.document",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        map.put("application/vnd.google-apps.spreadsheet",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        map.put("application/vnd.google-apps.presentation",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation");

        map.put("application/vnd.google-apps.form", "application/zip");
        map.put("application/vnd.google-apps.drawing", "image/jpeg");

        map.put("application/vnd.google-apps.jam", "application/pdf");
        map.put("application/vnd.google-apps.site", "text/plain");

        // The map is read-only. A MIME type that is not a key returns null, and openDownloadStream
        // then falls back to a plain media download.
        EXPORT_MIME_TYPES = Collections.unmodifiableMap(map);
    }

    /**
     * Null until initDriveApi gets a token, and set back to null when it gets none. The methods
     * below call it without a check, so they throw NullPointerException while it is null.
     */
    @Nullable
    public Drive driveApi = null;
    @NonNull
    public GoogleAccount2 account;

    public DriveService(@NonNull GoogleAccount2 account) {
        this.account = account;
    }

    /**
     * Appends one segment made of the name, an asterisk and the id. For example, parent /acc, name
     * report.docx and id 1aB give /acc/report.docx*1aB. appendEncodedPath adds the text without
     * encoding it.
     */
    public static Uri buildFileUri(Uri parent, File file) {
        String id = file.getId();
        String name = file.getName();
        return parent.buildUpon().appendEncodedPath(name + "*" + id).build();
    }

    public InputStream openDownloadStream(File file) throws IOException {
        String id = file.getId();
        String mime = file.getMimeType();
        Drive.Files drive = driveApi.files();
        // Native Docs, Sheets and Slides files have no binary content of their own, so they are
        // exported to the mapped type. For example, a Google document is exported as a .docx
        // stream.
        String export_type = EXPORT_MIME_TYPES.get(mime);
        if (export_type != null) {
            return drive.export(id, export_type).executeMediaAsInputStream();
        }
        return drive.get(id).executeMediaAsInputStream();
    }

    /**
     * Recursive. A null id ends the walk at the account's own Uri. Each uncached id costs one
     * files.get request, and its result is cached, so ancestors are looked up once per cache. For
     * example, C inside B inside top-level A (no parents) gives account/A*idA/B*idB/C*idC. A null
     * cache repeats every request.
     */
    public final Uri resolveFileUri(@Nullable Map<String, Uri> cache, @Nullable String id) throws IOException {
        if (id == null) {
            return account.toUri();
        } else if (cache != null) {
            Uri cached = cache.get(id);
            if (cached != null) {
                return cached;
            }
        }
        Drive.Files.Get request = driveApi.files().get(id);
        request.setFields("id, name, parents");
        File file = request.execute();
        String first_parent_id = null;
        List<String> parents = file.getParents();
        // Only the first parent is used when a file has several. A missing or empty parents list
        // makes this file hang directly off the account Uri.
        if (parents != null && !parents.isEmpty()) {
            first_parent_id = parents.get(0);
        }
        Uri first_parent = resolveFileUri(cache, first_parent_id);
        Uri ret = buildFileUri(first_parent, file);
        if (cache != null) {
            cache.put(id, ret);
        }
        return ret;
    }

    /**
     * Each call with a token builds a new client, replacing the old one. A null token leaves the
     * service unusable until it is called again.
     */
    public void initDriveApi(@Nullable String accessToken) {
        if (accessToken == null) {
            driveApi = null;
            return;
        }

        GoogleCredential credential = new GoogleCredential();
        credential.setAccessToken(accessToken);

        NetHttpTransport transport = new NetHttpTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        HttpRequestInitializer initializer = httpRequest -> {
            // attach the credential to the request
            credential.initialize(httpRequest);

            // timeouts
            httpRequest.setConnectTimeout(60 * 1000); // 60 sec
            httpRequest.setReadTimeout(60 * 1000); // 60 sec
        };

        Drive.Builder builder = new Drive.Builder(transport, jsonFactory, credential);
        // This replaces the initializer the Builder took from its constructor (the credential).
        // That is why the lambda calls credential.initialize itself; without it, requests would go
        // out without the access token.
        builder.setHttpRequestInitializer(initializer);
        // A replacement server set for Google Drive takes the place of googleapis.com.
        String host = BaseTryOpAccount.getServiceHost(AccountType.Google);
        // With no host set, the client keeps the library's default root URL.
        if (host != null)
            builder.setRootUrl("http://" + host + "/");
        driveApi = builder.build();
    }

    /**
     * The metadata carries only the MIME type, so the name and parents stay as they are. Content
     * of length 0 sends a metadata-only update with no media upload. Any other length, including
     * -1 for an unknown length, goes through the chunked media uploader.
     */
    public final File updateFile(AbstractInputStreamContent baseContentStream, String selectedDocId, String mimeType, MediaHttpUploaderProgressListener progressHolder) throws IOException {
        File bFile = new File();
        bFile.setMimeType(mimeType);

        Drive.Files drive = driveApi.files();
        Drive.Files.Update request;
        if (baseContentStream.getLength() == 0L) {
            request = drive.update(selectedDocId, bFile);
        } else {
            request = drive.update(selectedDocId, bFile, baseContentStream);
            MediaHttpUploader mediaHttpUploader = request.getMediaHttpUploader();
            // 512 * 1024 = 524288 bytes, a multiple of 256 KiB as MediaHttpUploader requires.
            // Progress is reported about once per chunk.
            int chunkSize = 512 * 1024;
            mediaHttpUploader.setChunkSize(chunkSize);
            mediaHttpUploader.setProgressListener(progressHolder);
        }

        // Limits the returned File to these fields. Fields that are not listed come back null.
        request.setFields("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink");
        return request.execute();
    }

    /**
     * A non-null selectedDocId updates that file directly and ignores fileName and parentId.
     * Otherwise the file is matched by name inside parentId, so saving twice under the same name
     * overwrites rather than duplicates.
     */
    public final File createOrUpdateFile(AbstractInputStreamContent baseContentStream, String selectedDocId, String fileName, String mimeType, String parentId, ProgressNotificationInputStream.ProgressListener progressListener) throws IOException {
        ProgressHolder progressHolder = new ProgressHolder(progressListener);

        if (selectedDocId != null)
            return updateFile(baseContentStream, selectedDocId, mimeType, progressHolder);

        if (parentId == null)
            parentId = "root";

        // quotes and backslashes in the name have to be escaped in the query
        String queryName = fileName != null ? fileName.replace("\\", "\\\\").replace("'", "\\'") : null;

       Drive.Files drive = driveApi.files();
       Drive.Files.List request = drive.list();
       // For example, parent root and name a.txt give the query 'root' in parents and
       // trashed=false and name='a.txt'.
       request.setQ( "'" + parentId + "' in parents and " + TRASHED_QUERY + " and name='" + queryName + "'");
       request.setFields("files(id, name)");
       FileList list = request.execute();

        String file_id = null;
       // The first listed file whose name equals fileName exactly is the one updated. Any further
       // files with the same name are left alone.
       for (File file : list.getFiles()) {
           if (file.getName().equals(fileName)) {
               file_id = file.getId();
               break;
           }
       }
        if (file_id != null) {
            // update
            return updateFile(baseContentStream, file_id, mimeType, progressHolder);
        }

        // there is no file with the same name within the folder, so create a new one
        File bFile = new File();

        bFile.setName(fileName);
        bFile.setMimeType(mimeType);
        // The alias "root" is not stored as a parent. A new file with no parents set goes to the
        // user's My Drive root.
        if (!"root".equals(parentId)) {
            bFile.setParents(Collections.singletonList(parentId));
        }

        Drive.Files.Create createRequest;
        drive = driveApi.files();
        // Same rule as in updateFile: an empty stream creates a file with metadata only, and any
        // other length is uploaded in 512 KiB chunks.
        if (baseContentStream.getLength() == 0L) {
            createRequest = drive.create(bFile);
        } else {
            createRequest = drive.create(bFile, baseContentStream);
            MediaHttpUploader mediaHttpUploader = createRequest.getMediaHttpUploader();
            int chunkSize = 512 * 1024;
            mediaHttpUploader.setChunkSize(chunkSize);
            mediaHttpUploader.setProgressListener(progressHolder);
        }

        createRequest.setFields("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink");
        return createRequest.execute();
    }

    /**
     * Passes the uploaded byte count on to the progress listener, when there is one.
     */
    public static class ProgressHolder implements MediaHttpUploaderProgressListener {
        public final ProgressNotificationInputStream.ProgressListener progressListener;

        public ProgressHolder(ProgressNotificationInputStream.ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        /**
         * Passes on the running total of bytes uploaded so far, not a fraction. With a null
         * listener, progress is dropped.
         */
        @Override
        public void progressChanged(MediaHttpUploader uploader) throws IOException {
            if (progressListener != null)
                progressListener.onProgress(uploader.getNumBytesUploaded());
        }
    }
}
