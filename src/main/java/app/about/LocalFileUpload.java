/*
 * Uploads a local file to Google Drive through the DriveService passed to apply, creating a new
 * file or updating an existing one. The target URI's wildcard prefix gives the file name and its
 * suffix gives the file id. The folder id comes from the same URI with its last segment cut off. A
 * null file id means a new file, and the returned URI is then rebuilt from the created item;
 * otherwise the target URI is returned as given.
 */
package app.about;

import android.net.Uri;

import app.about.util.MimeUtils;
import app.cloud.listing.UriPathUtils;
import app.files.FileUtils;
import app.gdrive.DriveService;

import cloud.zalneren.tasks.ThrowingFunction;

import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.io.ProgressNotificationInputStream.ProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;

public final class LocalFileUpload implements ThrowingFunction {

    public final File file;
    public final Uri uri;
    public final ProgressListener progressListener;

    public LocalFileUpload(File file, Uri uri, ProgressListener progressListener) {
        this.file = file;
        this.uri = uri;
        this.progressListener = progressListener;
    }

    @Override
    public Object apply(Object o) throws Throwable {
        DriveService service = (DriveService) o;
        File localFile = file;
        Uri folderUri = uri;
        Objects.requireNonNull(service);
        String fileNameWithExtension = UriPathUtils.getPrefixBeforeWildcard(folderUri);
        String fileId = UriPathUtils.getSuffixAfterWildcard(folderUri);
        // 47 is the char code of '/', so the folder id is read from the URI text up to its last
        // slash, e.g. ".../a/b" becomes ".../a".
        String folderId = UriPathUtils.getSuffixAfterWildcard(Uri.parse(folderUri.toString().substring(0, folderUri.toString().lastIndexOf(47))));
        String mimeType;
        // A new file gets its MIME type from the name's extension.
        if (fileId == null) {
            String extension = FileUtils.getFileExtension(fileNameWithExtension);
            mimeType = MimeUtils.getMimeTypeForExtension(extension);
        } else {
            // For an existing file the type is fetched from Drive, asking only for name and
            // mimeType.
            Drive.Files files = service.driveApi.files();
            Drive.Files.Get getRequest = files.get(fileId);
            getRequest.setFields("name, mimeType");
            mimeType = getRequest.execute().getMimeType();
            // When Drive returns no type, the extension decides, as for a new file.
            if (mimeType == null) {
                String ext = FileUtils.getFileExtension(fileNameWithExtension);
                mimeType = MimeUtils.getMimeTypeForExtension(ext);
            } else {
                // Types listed in EXPORT_MIME_TYPES are replaced by their mapped type; any other
                // type is used as fetched.
                String exportMime = DriveService.EXPORT_MIME_TYPES.get(mimeType);
                if (exportMime != null) {
                    mimeType = exportMime;
                }
            }
        }

        // The stream is handed to the upload and not closed in this method.
        InputStream inputStream = new FileInputStream(localFile);

        if (progressListener != null) {
            inputStream = new ProgressNotificationInputStream(inputStream, progressListener);
        }

        InputStreamContent localContent = new InputStreamContent(mimeType, inputStream);
        // The length is taken from the file on disk, separately from the stream.
        localContent.setLength(localFile.length());
        com.google.api.services.drive.model.File fileOrFolder =
            service.createOrUpdateFile(
                localContent, fileId, fileNameWithExtension, mimeType, folderId, progressListener);

        // Only a created file gets a new URI: the target URI up to its last slash, plus the
        // created item.
        if (fileId == null) {
            String uriString = folderUri.toString();
            String shortenedUri = uriString.substring(0, uriString.lastIndexOf(47));
            folderUri = DriveService.buildFileUri(Uri.parse(shortenedUri), fileOrFolder);
        }

        return folderUri;
    }
}
