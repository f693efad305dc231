/*
 * Applied to a DriveService, fetches the metadata of one Google Drive file and turns it into a
 * GDriveAccountEntry. The file id is the part of the stored URI after the wildcard segment, and
 * the request asks for a fixed list of fields. The entry gets the service's account, the fetched
 * file and the parent of the requested URI; a null service fails at once with a
 * NullPointerException.
 */
package app.about;

import android.net.Uri;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.fenlerel.gdrive.GDriveAccountEntry;
import com.fenlerel.office.AccountMethods;

import app.cloud.listing.UriPathUtils;
import cloud.zalneren.tasks.ThrowingFunction;
import app.backup.UriOps;
import app.gdrive.DriveService;

import java.util.Objects;

public class GDriveAccountLoader implements ThrowingFunction {
    public final Uri fileUri;

    public GDriveAccountLoader(AccountMethods acc, Uri fileUri) {
        this.fileUri = fileUri;
    }

    @Override
    public Object apply(Object o) throws Throwable {
        DriveService service = (DriveService) o;
        Uri uri = fileUri;
        Objects.requireNonNull(service);
        // A null id means the URI carries no file id; the request is then skipped and null is
        // returned.
        String id = UriPathUtils.getSuffixAfterWildcard(uri);
        GDriveAccountEntry result = null;
        if (id != null) {
            Drive.Files.Get getCmd = service.driveApi.files().get(id);
            // The response holds only these fields, and trashed is among them so the check below
            // can read it.
            getCmd.setFields(
                    "id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, trashed");
            File file;
            // Runs the request synchronously; any network or API error thrown here reaches the
            // caller unchanged.
            file = getCmd.execute();
            // Returns null when the URI has no id or when the file is trashed.
            if (!Boolean.TRUE.equals(file.getTrashed())) {
                // The parent is taken from the requested URI rather than from the Drive metadata.
                result = new GDriveAccountEntry(service.account, file, UriOps.getParentUri(uri));
            }
        }
        return result;
    }
}
