/*
 * Renames a Drive file as a task step. The caller passes a DriveService to apply(). It finds the
 * Drive File for the rename action's owner and sends a files.update that carries only the new
 * name. It returns the updated File, limited to a fixed set of fields.
 */
package app.gdrive;

import com.fenlerel.gdrive.GDriveAccountEntry;

import cloud.zalneren.tasks.ThrowingFunction;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

public class DriveFileTask implements ThrowingFunction {

    public final GDriveAccountEntry.RenameAction entry;

    public DriveFileTask(GDriveAccountEntry.RenameAction entry) {
        this.entry = entry;
    }

    // renames the entry's Drive file
    @Override
    public Object apply(Object o) throws Throwable {
        // The argument must be a DriveService, or the cast throws ClassCastException. Its driveApi
        // must already be built by initDriveApi.
        DriveService driveService = (DriveService) o;
        File file = GDriveAccountEntry.getDriveEntry(entry.owner);

        String rename = entry.newName;

        String fileId = file.getId();
        // The metadata object has only the name set, so the update changes the name and leaves the
        // file's other metadata and content alone.
        File fileMetadata = new File();
        fileMetadata.setName(rename);

        Drive.Files.Update request = driveService.driveApi.files().update(fileId, fileMetadata);

        request.setFields("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink");
        return request.execute();
    }
}
