/*
 * Content provider that serves recent files, bookmarks, saved servers and cloud accounts, matching
 * each URI against codes from the inherited uriMatcher. query builds a MatrixCursor whose single
 * row holds either a list serialized by FileHelpers.serializeList or, for support_ms_cloud, a
 * boolean. delete removes a recent file or a bookmark named in the URI. Errors while building a
 * list or removing an entry are logged and swallowed, so callers get a cursor without that row or
 * a zero count instead of an exception.
 */
package com.fenlerel.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.recentFiles.RecentFileInfoOnCloud;

import app.backup.FileManagerUtils;
import app.favorites.BookmarkManager;
import app.recents.RecentFilesStore;
import app.files.misc.ServerDatabase;
import app.about.OfflineFiles;
import app.accounts.files.FileEntry;
import app.overlay.api.OverlayConfig;
import e.k.remotefiles.RemoteFilesProvider;
import app.prinevan.FileHelpers;

import java.util.ArrayList;

public class DataProvider extends RemoteFilesProvider
{
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int rowsDeleted = 0;
        // Only match code 131072 is handled; any other URI is logged and reports zero rows
        // deleted.
        switch (uriMatcher.match(uri)) {

        case 131072: {
            // The path is the type followed by an encoded target; the decoded second segment
            // serves both as a parsed Uri for recents and as the raw string for bookmarks.
            String type = uri.getPathSegments().get(0);
            String id = Uri.decode(uri.getPathSegments().get(1));
            Uri del = Uri.parse(id);
            try {
                if (type.equalsIgnoreCase("recents")) {
                    // Removing a recent file leaves rowsDeleted at 0 whatever the outcome.
                    RecentFilesStore.removeUri(del);
                } else if (type.equalsIgnoreCase("bookmarks")) {
                    rowsDeleted = !BookmarkManager.removeFavorite(id, false) ? 1 : 0;
                } else {
                    type.equalsIgnoreCase("servers");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        default:
            Log.e("DataProviderBase", "Unsupported uri " + uri);
            break;
        }
        return rowsDeleted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        ArrayList<Object> files = new ArrayList<>();
        MatrixCursor cursor = null;
        String timeStamp = null;
        // For codes 196608 and 131072 only an empty cursor is built, its single column named by
        // the second path segment; any other code is logged and returns null.
        switch (uriMatcher.match(uri)) {
        case 196608: {
            timeStamp = uri.getPathSegments().get(0);
            String column = uri.getPathSegments().get(1);
            String extra = uri.getPathSegments().get(2);
            cursor = new MatrixCursor(new String[] { column });

            break;
        }
        case 131072: {
            timeStamp = uri.getPathSegments().get(0);
            String column = uri.getPathSegments().get(1);
            cursor = new MatrixCursor(new String[] { column });

            break;
        }
        case 65536: {
            timeStamp = uri.getPathSegments().get(0);
            try {
                // Created before the branches so that an exception thrown later still returns an
                // empty one-column cursor rather than null.
                cursor = new MatrixCursor(new String[] { "value" });

                if (timeStamp.equalsIgnoreCase("recents")) {
                    // Each recent entry is copied into a RecentFileInfoOnCloud so the serialized
                    // list carries name, URI string, tag, timestamps, sync flag and root flag.
                    ArrayList<FileEntry> result = (ArrayList<FileEntry>) (ArrayList) RecentFilesStore
                            .getRecentFiles();

                    for (FileEntry fileEntry : result) {
                        RecentFileInfoOnCloud r = new RecentFileInfoOnCloud(fileEntry.getName(),
                                fileEntry.getUri().toString(), fileEntry.getTag2(),
                                fileEntry.getTimestamp(), fileEntry.getLastUsedTime(),
                                fileEntry.isSynced(), fileEntry.isRoot());
                        files.add(r);
                    }
                } else if (timeStamp.equalsIgnoreCase("bookmarks")) {
                    files.addAll(BookmarkManager.getBookmarks(false));
                } else if (timeStamp.equalsIgnoreCase("servers")) {
                    files.addAll(ServerDatabase.instance.getAllServers());
                } else if (timeStamp.equalsIgnoreCase("clouds")) {
                    FileManagerUtils.isAdFree();
                    // Only each account's URI string goes into the list, not the entry itself.
                    ArrayList<FileEntry> listAccounts = (ArrayList<FileEntry>) (ArrayList) OfflineFiles
                            .listAccounts(false);
                    for (FileEntry pair : listAccounts) {
                        files.add(pair.getUri().toString());
                    }
                } else if (timeStamp.equalsIgnoreCase("support_ms_cloud")) {
                    // support_ms_cloud returns early with a single boolean row, skipping
                    // serialization.
                    cursor.addRow(new Object[] {
                            OverlayConfig.isChatsEnabled()
                    });
                    return cursor;
                }
                // Every list-producing branch shares this single row; an unrecognised first
                // segment still yields one row holding the serialized empty list.
                cursor.addRow(new Object[] {
                        FileHelpers.serializeList(files)
                });
            } catch (Throwable e) {
                Debug.logException(e);
            }
            break;
        }
        default:
            Log.e("DataProviderBase", "Unsupported uri " + uri);
            break;
        }
        return cursor;
    }
}
