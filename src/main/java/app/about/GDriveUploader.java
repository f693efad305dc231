/*
 * Uploads a stream to Google Drive as a new or updated file in the folder named by the uri. It
 * returns the resulting GDriveAccountEntry, or null when Drive returns no file. A size of -1 means
 * the length is unknown, so the stream is first copied to a cache file and sent as FileContent.
 * Otherwise the stream is sent directly with its length set.
 */
package app.about;

import android.net.Uri;

import app.cloud.listing.UriPathUtils;
import cloud.zalneren.tasks.ThrowingFunction;
import app.about.util.MimeUtils;
import app.core2.BaseApplication;
import app.gdrive.DriveService;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.InputStreamContent;
import com.fenlerel.util.IoUtils;

import com.fenlerel.gdrive.GDriveAccountEntry;
import com.fenlerel.office.AccountMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GDriveUploader implements ThrowingFunction<DriveService, Object> {
    public final Uri uri;
    public final String fileName;
    /**
     * Byte length of stream, or -1 when the length is unknown.
     */
    public final long size;
    public final InputStream stream;
    public final String name;

    public GDriveUploader(AccountMethods methods, InputStream stream, String name, String fileName, long size, Uri uri) {
        this.stream = stream;
        this.name = name;
        this.fileName = fileName;
        this.size = size;
        this.uri = uri;
    }

    @Override
    public Object apply(DriveService service) throws Throwable {
        AbstractInputStreamContent content;

        if (size == -1) {
            // unknown len stream, need to save it locally to calculate the size
            File cacheDir = BaseApplication.get().getCacheDir();
            // The cache file name is fixed apart from the extension derived from fileName, so it
            // overwrites any earlier spooled stream with the same extension.
            File srcFile = new File(cacheDir, "gdriveStream." + MimeUtils.getFileExtension(fileName));
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(srcFile);
                IoUtils.copy(stream, out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }

            content = new FileContent(fileName, srcFile);
        } else {
            content = new InputStreamContent(fileName, stream);
            ((InputStreamContent) content).setLength(size); // need to set len explicitly
        }

        String folderId = UriPathUtils.getSuffixAfterWildcard(uri);
        // A uri with no folder suffix uploads into the Drive root.
        if (folderId == null) {
            folderId = "root";
        }
        com.google.api.services.drive.model.File createdFile = service.createOrUpdateFile(content, null, name, fileName, folderId, null);
        if (createdFile != null) {
            GDriveAccountEntry entry = new GDriveAccountEntry(service.account, createdFile, uri);
            return entry;
        }
        return null;
    }
}
