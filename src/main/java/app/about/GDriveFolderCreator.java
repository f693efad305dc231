package app.about;

import android.net.Uri;

import app.cloud.listing.UriPathUtils;
import app.gdrive.DriveService;

import cloud.zalneren.tasks.ThrowingFunction;

import com.fenlerel.gdrive.GDriveAccountEntry;
import com.fenlerel.office.AccountMethods;

import java.util.Collections;
import java.util.Objects;

/**
 * Creates a Drive folder named folderName inside the folder from uri and returns it as an entry
 * under uri.
 */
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
        e.i.c.b.a.c.b fileOrFolder = new e.i.c.b.a.c.b();
        fileOrFolder.s(name);
        // Google Drive's folder MIME type.
        String mimeType = "application/vnd.google-apps.folder";
        fileOrFolder.q(mimeType);

        String folderId = UriPathUtils.getSuffix(folderUri);
        // The "root" alias is not added. Any other id is passed as a one-element list.
        if (!"root".equals(folderId)) {
            fileOrFolder.t(Collections.singletonList(folderId));
        }
        e.i.c.b.a.a.b.a_2 create = driveService.driveApi.new b().new a_2(fileOrFolder);
        // Drive field selector. Nested fields use the parenthesis form, as in
        // capabilities(canEdit, canRename).
        String fields =
                "id, " + "name, " + "mimeType" + ", " + "modifiedTime"
                        + ", " + "size" + ", " + "description" + ", "
                        + "capabilities(canEdit, " + "canRename)" + ", " + "fileExtension" + ", "
                        + "ownedByMe" + ", " + "thumbnailLink";
        create.m(fields);
        fileOrFolder = create.c();
        return new GDriveAccountEntry(driveService.account, fileOrFolder, folderUri);
    }
}
