/*
 * Lists a Google Drive folder for the account that owns the DriveService and returns its children
 * as GDriveAccountEntry objects. When the requested path compares within one of the account's own
 * uri path, it returns two built-in folders, My Drive and Shared with me, with no network call.
 * Otherwise it takes the folder id from the uri and queries Drive for that folder's children or
 * for the shared-with-me set. It follows page tokens until the listing is complete.
 */
package app.about;

import android.net.Uri;

import app.cloud.listing.UriPathUtils;
import cloud.zalneren.tasks.ThrowingFunction;
import app.accounts.files.FileEntry;
import app.gdrive.DriveService;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import com.google.api.client.util.DateTime;
import com.fenlerel.gdrive.GDriveAccountEntry;
import com.fenlerel.office.AccountMethods;

import java.util.ArrayList;

public class GDriveFolderLoader implements ThrowingFunction<DriveService, Object> {
    public final Uri uri;

    public GDriveFolderLoader(AccountMethods methods, Uri uri) {
        this.uri = uri;
    }

    @Override
    public Object apply(DriveService service) throws Throwable {
        ArrayList<File> files = new ArrayList<File>();
        // compareTo gives 0 when the requested path equals the account root path. Any result from
        // -1 to 1 selects the built-in root branch below.
        int areDriveUrisEqual = uri.getPath().compareTo(service.account.toUri().getPath());

        Drive.Files.List request = service.driveApi.files().list();

        // nextPageToken must be in this field list. Without it the paging loop below would never
        // see a token and would stop after the first page.
        request.setFields("nextPageToken, files(id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink)");

        if (areDriveUrisEqual >= -1 && areDriveUrisEqual <= 1) {
            // The account root lists two virtual folders: the user's own drive and the files shared with the user
            File.Capabilities capabilities = new File.Capabilities();
            capabilities.setCanEdit(false);
            capabilities.setCanRename(false);

            // The built-in folders have no real size or date, so they get a size of zero and a
            // time of zero milliseconds.
            Long size = 0L;

            DateTime modifiedTime = new DateTime(false, 0L, null);

            File myDrive = new File();
            myDrive.setId("root");
            myDrive.setMimeType("application/vnd.google-apps.folder");
            myDrive.setName("My Drive");
            myDrive.setCapabilities(capabilities);
            myDrive.setSize(size);
            myDrive.setModifiedTime(modifiedTime);
            myDrive.setDescription("");

            File sharedWithMe = new File();
            sharedWithMe.setId("shared_with_me");
            sharedWithMe.setMimeType("application/vnd.google-apps.folder");
            sharedWithMe.setName("Shared with me");
            sharedWithMe.setCapabilities(capabilities);
            sharedWithMe.setSize(size);
            sharedWithMe.setModifiedTime(modifiedTime);
            sharedWithMe.setDescription("");

            files = new ArrayList<>(2);

            files.add(myDrive);
            files.add(sharedWithMe);

        } else {
            String folderId = UriPathUtils.getSuffixAfterWildcard(uri);

            String fileFilter;
            // Matches, ignoring case, the id given to the built-in Shared with me folder. Opening
            // that folder therefore runs a sharedWithMe query instead of a parents query.
            if ("shared_with_me".equalsIgnoreCase(folderId)) {
                fileFilter = "sharedWithMe and ";
            } else {
                fileFilter = "'" + folderId + "' in parents and ";
            }

            fileFilter += DriveService.TRASHED_QUERY;

            request.setQ(fileFilter);

            FileList fileList = request.execute();
            files.addAll(fileList.getFiles());

            // A null token and an empty token both mean the last page has been read.
            while (fileList.getNextPageToken() != null && fileList.getNextPageToken().length() > 0) {
                request.setPageToken(fileList.getNextPageToken());
                fileList = request.execute();
                files.addAll(fileList.getFiles());
            }
        }

        ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
        for (File f : files) {
            // Each entry is built with the account and the listed folder's uri.
            GDriveAccountEntry entry = new GDriveAccountEntry(service.account, f, uri);
            entries.add(entry);
        }

        return entries.toArray(new FileEntry[entries.size()]);
    }
}
