package app.gdrive;

import com.fenlerel.gdrive.GDriveAccountEntry;
import com.fenlerel.gdrive.GDriveAccountEntry$RenameAction;

import cloud.zalneren.tasks.ThrowingFunction;

import e.i.c.b.a.a;
import e.i.c.b.a.c.b;

public class DriveFileTask implements ThrowingFunction {

    public final GDriveAccountEntry$RenameAction entry;

    public DriveFileTask(GDriveAccountEntry$RenameAction entry) {
        this.entry = entry;
    }

    // renames the entry's Drive file
    @Override
    public Object apply(Object o) throws Throwable {
        DriveService driveService = (DriveService) o;
        b file = GDriveAccountEntry.getDriveEntry(entry.this$0);

        String rename = entry.val$a;

        String fileId = file.e();
        b fileMetadata = new b();
        fileMetadata.s(rename);

        a.b.e_2 request = driveService.driveApi.new b().c(fileId, fileMetadata);

        request.m("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink");
        return request.c();
    }
}
