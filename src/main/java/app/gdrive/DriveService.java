package app.gdrive;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.onlineDocs.accounts.GoogleAccount2;

import e.i.c.a.b.a.a.c_2;
import e.i.c.a.c.c0.e_2;
import e.i.c.a.c.p_2;
import e.i.c.a.c.r;
import e.i.c.b.a.a;
import e.i.c.b.a.c.b;
import e.i.d.a.g_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DriveService {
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

        EXPORT_MIME_TYPES = Collections.unmodifiableMap(map);
    }

    @Nullable
    public a driveApi = null;
    @NonNull
    public GoogleAccount2 account;

    public DriveService(@NonNull GoogleAccount2 account) {
        this.account = account;
    }

    public static Uri buildFileUri(Uri parent, b file) {
        String id = file.e();
        String name = file.h();
        return parent.buildUpon().appendEncodedPath(name + "*" + id).build();
    }

    public InputStream openDownloadStream(b file) throws IOException {
        String id = file.e();
        String mime = file.f();
        a.b drive = driveApi.new b();
        String export_type = EXPORT_MIME_TYPES.get(mime);
        if (export_type != null) {
            return drive.new b_2(id, export_type).d().b();
        }
        return drive.a(id).d().b();
    }

    public final Uri resolveFileUri(@Nullable Map<String, Uri> cache, @Nullable String id) throws IOException {
        if (id == null) {
            return account.toUri();
        } else if (cache != null) {
            Uri cached = cache.get(id);
            if (cached != null) {
                return cached;
            }
        }
        a.b.c_2 request = driveApi.new b().a(id);
        request.m("id, name, parents");
        b file = request.c();
        String first_parent_id = null;
        List<String> parents = file.j();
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

    public void initDriveApi(@Nullable String accessToken) {
        if (accessToken == null) {
            driveApi = null;
            return;
        }

        c_2 credential = new c_2();
        credential.k(accessToken);

        e_2 transport = new e_2();
        e.i.c.a.d.i.a jsonFactory = new e.i.c.a.d.i.a();

        r initializer = new r() {
            @Override
            public void c(p_2 httpRequest) throws IOException {
                c_2 thiz = credential;
                Objects.requireNonNull(thiz);

                // attach the credential to the request
                httpRequest.c = thiz;
                httpRequest.p = thiz;

                // timeouts
                g_2.b(true);
                httpRequest.n = 60 * 1000; // 60 sec
                g_2.b(true);
                httpRequest.o = 60 * 1000; // 60 sec
            }
        };

        a.a_2 builder = new a.a_2(transport, jsonFactory, credential);
        builder.b = initializer;
        driveApi = new a(builder);
    }

    public final b updateFile(e.i.c.a.c.b baseContentStream, String selectedDocId, String mimeType, e.i.c.a.b.c.b progressHolder) throws IOException {
        b bFile = new b();
        bFile.q(mimeType);

        a.b drive = driveApi.new b();
        a.b.e_2 request;
        if (baseContentStream.getLength() == 0L) {
            request = drive.c(selectedDocId, bFile);
        } else {
            request = drive.new e_2(selectedDocId, bFile, baseContentStream);
            e.i.c.a.b.c.a mediaHttpUploader = request.T;
            int chunkSize = 512 * 1024;
            mediaHttpUploader.f(chunkSize);
            mediaHttpUploader.k = progressHolder;
        }

        request.m("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink");
        return request.c();
    }

    public final b createOrUpdateFile(e.i.c.a.c.b baseContentStream, String selectedDocId, String fileName, String mimeType, String parentId, ProgressNotificationInputStream.ProgressListener progressListener) throws IOException {
        ProgressHolder progressHolder = new ProgressHolder(progressListener);

        if (selectedDocId != null)
            return updateFile(baseContentStream, selectedDocId, mimeType, progressHolder);

        if (parentId == null)
            parentId = "root";

        // quotes and backslashes in the name have to be escaped in the query
        String queryName = fileName != null ? fileName.replace("\\", "\\\\").replace("'", "\\'") : null;

       a.b drive = driveApi.new b();
       a.b.d_2 request = drive.b();
       request.p( "'" + parentId + "' in parents and " + TRASHED_QUERY + " and name='" + queryName + "'");
       request.m("files(id, name)");
       e.i.c.b.a.c.c_2 list = request.c();

        String file_id = null;
       for (b file : list.c()) {
           if (file.h().equals(fileName)) {
               file_id = file.e();
               break;
           }
       }
        if (file_id != null) {
            // update
            return updateFile(baseContentStream, file_id, mimeType, progressHolder);
        }

        // there is no file with the same name within the folder, so create a new one
        b bFile = new b();

        bFile.s(fileName);
        bFile.q(mimeType);
        if (!"root".equals(parentId)) {
            bFile.t(Collections.singletonList(parentId));
        }

        a.b.a_2 request1;
        drive = driveApi.new b();
        if (baseContentStream.getLength() == 0L) {
            request1 = drive.new a_2(bFile);
        } else {
            request1 = drive.new a_2(bFile, baseContentStream);
            e.i.c.a.b.c.a mediaHttpUploader = request1.T;
            int chunkSize = 512 * 1024;
            mediaHttpUploader.f(chunkSize);
            mediaHttpUploader.k = progressHolder;
        }

        request1.m("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink");
        return request1.c();
    }

    public static class ProgressHolder implements e.i.c.a.b.c.b {
        public final ProgressNotificationInputStream.ProgressListener progressListener;

        public ProgressHolder(ProgressNotificationInputStream.ProgressListener progressListener) {
            this.progressListener = progressListener;
        }
    }
}
