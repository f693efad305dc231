/*
 * Creates a Google Drive folder named folderName under the folder id taken from the URI's wildcard
 * suffix, and returns it as a GDriveAccountEntry under that URI. apply must receive the
 * DriveService; a null one throws before any request.
 */
package app.about;

import android.net.Uri;

import app.cloud.listing.UriPathUtils;
import app.gdrive.DriveService;

import cloud.zalneren.tasks.ThrowingFunction;

import com.fenlerel.gdrive.GDriveAccountEntry;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.fenlerel.office.AccountMethods;

import java.util.Collections;
import java.util.Objects;

public class GDriveFolderCreator implements ThrowingFunction {
    public final Uri uri;
    public final String folderName;

    public GDriveFolderCreator(AccountMethods am,  Uri uri, String folderName) {
        this.uri = uri;
        this.folderName = folderName;
    }

    @Override
    public Object apply(Object o) throws Throwable {
        DriveService driveService = (DriveService) o;
        Uri folderUri = uri;
        String name = folderName;
        Objects.requireNonNull(driveService);
        File fileOrFolder = new File();
        fileOrFolder.setName(name);
        String mimeType = "application/vnd.google-apps.folder";
        fileOrFolder.setMimeType(mimeType);

        String folderId = UriPathUtils.getSuffixAfterWildcard(folderUri);
        // For the id "root" no parent is set, which leaves the folder in the user's Drive root;
        // any other id becomes the sole parent.
        if (!"root".equals(folderId)) {
            fileOrFolder.setParents(Collections.singletonList(folderId));
        }
        Drive.Files.Create create = driveService.driveApi.files().create(fileOrFolder);
        // Partial response: only these fields come back, namely id, name, type, modified time,
        // size, description, edit and rename capabilities, extension, ownership and thumbnail
        // link.
        String fields =
                "id, " + "name, " + "mimeType" + ", " + "modifiedTime"
                        + ", " + "size" + ", " + "description" + ", "
                        + "capabilities(canEdit, " + "canRename)" + ", " + "fileExtension" + ", "
                        + "ownedByMe" + ", " + "thumbnailLink";
        create.setFields(fields);
        // execute blocks until Drive answers and throws on an error response, so no entry is built
        // for a failed create.
        fileOrFolder = create.execute();
        return new GDriveAccountEntry(driveService.account, fileOrFolder, folderUri);
    }
}
