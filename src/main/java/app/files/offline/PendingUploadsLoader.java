/*
 * Lists the pending uploads stored in the offline files database as PendingUploadEntry objects for
 * a directory view. Each load reads the pending rows and tags every entry with one reading of
 * network availability and the current sort settings. It closes the cursor when done.
 */
package app.files.offline;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;

import com.fenlerel.util.IoUtils;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import net.ixrino.NetworkUtils;
import app.accounts.files.FileEntry;

import java.util.ArrayList;
import java.util.Set;

public class PendingUploadsLoader extends DirLoader
{
    /**
     * Set from outside, read on each load and handed to every entry's setStatusColors together
     * with sortOrder.
     */
    public int sortColumn;
    public int sortOrder;

    /**
     * Reads the row at the cursor's current position by column name. A null strategy column gives
     * a null strategy, and a name that matches no DeduplicateStrategy constant makes valueOf throw
     * IllegalArgumentException.
     */
    public static PendingUploadEntry entryFromCursor(Cursor cursor)
    {
        String cloudUri = cursor.getString(cursor.getColumnIndex("cloud_uri"));
        String localUri = cursor.getString(cursor.getColumnIndex("local_uri"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        int id = cursor.getInt(cursor.getColumnIndex("taks_id"));
        String revision = cursor.getString(cursor.getColumnIndex("revision"));
        String strategyString = cursor.getString(cursor.getColumnIndex("strategy"));
        String mime = cursor.getString(cursor.getColumnIndex("mimetype"));
        String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));

        Files.DeduplicateStrategy strategy = null;
        if (null != strategyString)
            strategy = Files.DeduplicateStrategy.valueOf(strategyString);

        return new PendingUploadEntry(Uri.parse(cloudUri), Uri.parse(localUri), status, size, id, revision, strategy, mime, sessionId);
    }

    @Override
    public void onContentChanged()
    {
        // There is no stored cancellation here to clear, so a change only triggers a refresh.
        refreshContent();
    }

    @Override
    public LoadResult loadData2(DirState openState) throws Throwable
    {
        final ArrayList<FileEntry> entries = new ArrayList<FileEntry>();

        final OfflineFilesDatabase database = OfflineFilesDatabase.getInstance();
        Cursor cursor = database.queryPending(true);
        if (cursor != null)
        {
            try
            {
                // Sampled once before the loop, so all entries in one load show the same
                // connection state.
                boolean strictNetworkAvailable = NetworkUtils.isStrictNetworkAvailable();

                while (cursor.moveToNext())
                {
                    final PendingUploadEntry entry = entryFromCursor(cursor);
                    entry.setHasInternetConnection(strictNetworkAvailable);
                    entry.setStatusColors(sortColumn, sortOrder);
                    entries.add(entry);
                }
            }
            finally
            {
                // Closed in finally so a failing row does not leak the cursor. A null cursor skips
                // this block and gives an empty list.
                IoUtils.closeCursor(cursor);
            }
        }

        return new LoadResult(entries);
    }

    @Nullable
    @Override
    public Set<Uri> getBookmarkUris()
    {
        return null;
    }
}
