/*
 * Lists the Google Drive files whose MIME type or extension matches the given sets, across all
 * result pages, as GDriveAccountEntry objects. It builds one Drive query string from the two sets
 * and excludes trashed files through DriveService.TRASHED_QUERY. It requests only the listed
 * metadata fields, in pages of up to 1000, and wraps each file with the account and its base Uri,
 * dropping the root entry.
 */
package cloud.zalneren.tasks;

import android.net.Uri;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.fenlerel.gdrive.GDriveAccountEntry;

import app.gdrive.DriveService;
import app.errors.ErrorUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class GDriveFileLister implements ThrowingFunction<DriveService, List<GDriveAccountEntry>> {

    public final Set<String> mimeTypes;
    public final Set<String> extensions;

    public GDriveFileLister(Set<String> mimeTypes_, Set<String> extensions_) {
        mimeTypes = mimeTypes_;
        extensions = extensions_;
    }

    @Override
    public final List<GDriveAccountEntry> apply(DriveService ds) throws IOException {
        Objects.requireNonNull(ds);

        final StringBuilder mimePart;
        {
            // Only the MIME set is checked for null here; the extension set is handed to
            // buildOrCondition as it is.
            String mt = mimeTypes != null ? ErrorUtils.buildOrCondition("mimeType contains", mimeTypes) : null;
            String ex = ErrorUtils.buildOrCondition("fileExtension =", extensions);
            mimePart = new StringBuilder().append(ErrorUtils.buildGroupedCondition("or", mt, ex));
        }

        Drive.Files.List q = ds.driveApi.files().list();
        // The joined condition is wrapped in parentheses before the trash clause is ANDed, so an
        // or inside it cannot bind to that clause: (A or B) and T, not A or B and T.
        q.setQ(mimePart.insert(0, '(').append(") and ").append(DriveService.TRASHED_QUERY).toString());
        // nextPageToken must stay in the field list, because without it every page would report a
        // null token and the listing would stop after the first page.
        q.setFields("nextPageToken, files(id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, parents)");
        final int pageSize = 1000;
        q.setPageSize(pageSize);
        FileList folder = q.execute();

        List<GDriveAccountEntry> entries = new ArrayList<>();

        while (true) {
            List<File> children = folder.getFiles();
            for (File meta : children) {
                final Uri uri = ds.account.toUri();
                final GDriveAccountEntry entry = new GDriveAccountEntry(ds.account, meta, uri);

                // Entries that report isRoot are skipped, so the result holds only non-root files.
                if (entry.isRoot()) {
                    continue;
                }

                entries.add(entry);
            }
            String nextPageToken = folder.getNextPageToken();
            q.setPageToken(nextPageToken);
            folder = q.execute();
            // The loop ends once a page reports no next token. The list is always created, so an
            // empty listing returns an empty list, never null.
            if (nextPageToken == null) {
                break;
            }
        }

        return entries;
    }
}
