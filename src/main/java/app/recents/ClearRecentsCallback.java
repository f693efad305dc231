/*
 * Finishes a "clear recents" action once its snackbar goes away. It first empties the fragment's
 * pending cleared URIs. If the fragment's visibility filter is the all-files filter, it drops
 * every row of the recents table at once. Otherwise it scans all recent rows, keeps the URIs whose
 * stored extension the filter matches, and deletes them one by one. Either way the stored settings
 * list is rewritten at the end. An undo click removes this callback before dismissal, so nothing
 * is deleted in that case.
 */
package app.recents;

import android.database.Cursor;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.libfilemng.filters.AllFilesFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.recent.FcRecentsFragment;

import java.util.ArrayList;

public class ClearRecentsCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {

    public final FcRecentsFragment recentsFragment;

    public ClearRecentsCallback(FcRecentsFragment fcRecentsFragment) {
        super();
        this.recentsFragment = fcRecentsFragment;
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        recentsFragment.clearedUris.clear();
        FileExtFilter loc = recentsFragment.visibilityFilter;

        // Clearing everything skips the row scan; deleteByUri is not used here, so loaders are
        // notified explicitly on the next step.
        if (AllFilesFilter.isAllFilesFilter(loc)) {
            //deletes all recents
            RecentFilesStore.INSTANCE.dbHelper.getWritableDatabase().delete("simple_recent_files", null, null);
            RecentFilesStore.INSTANCE.notifyLoaders();
        } else {

            ArrayList<String> forRemove = new ArrayList<>();

            Cursor cursor = RecentFilesStore.INSTANCE.queryAll();
            if (cursor.moveToFirst()) {
                do {
                    // A match index other than -1 means the filter accepts this row's extension.
                    // URIs are only collected during the scan and deleted after it ends, so the
                    // rows being read are not changed while the cursor walks them.
                    if (loc.getMatchIndex(cursor.getString(cursor.getColumnIndex("ext"))) != -1) {
                        forRemove.add(cursor.getString(cursor.getColumnIndex("uri")));
                    }
                } while (cursor.moveToNext());
            }
            //Deletes the recents matching the filter
            for (String uri : forRemove) {
                RecentFilesStore.INSTANCE.deleteByUri(uri);
            }
            cursor.close();

        }

        RecentFilesStore.INSTANCE.saveListToSettings();
    }
}
