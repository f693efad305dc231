package com.fenlerel.office.offline;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;
import com.fenlerel.util.IoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.about.utils.ActivityUtils;
import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import app.files.offline.FragmentRefresher;
import app.files.offline.OfflineFileHelper;
import app.files.offline.OfflineFilesDatabase;
import app.files.offline.PendingClickListener;
import app.files.offline.PendingUploadsLoader;
import app.ribbon.viewoptions.DirLoader;

/**
 * The "pending_uploads://" listing: files waiting to be uploaded (offline saves and chat uploads),
 * read from the offline files database. Tapping one offers to cancel its upload; the list follows
 * the upload events (finished, failed) of OfflineFileHelper.
 */
public class PendingUploadsFragment extends DirFragment {

    /** The pending entries as last read, in list order. */
    public final List<FileEntry> pendingEntries = Collections.synchronizedList(new ArrayList<FileEntry>());
    /** The same entries by upload task id. */
    public final ConcurrentHashMap<Integer, PendingUploadEntry> pendingEntriesByTaskId = new ConcurrentHashMap<>();

    /** Reloads the listing (main thread). */
    public final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded())
                reloadContent();
        }
    };

    /** Redraws the rows after an entry's status changed (main thread). */
    public final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded())
                refreshUi();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Upload events re-read the pending rows, then reload the list.
        CommonUtils.registerLifecycleReceiver(this, OfflineFileHelper.createFileEventsFilter(), new Runnable() {
            @Override
            public void run() {
                ActivityUtils.execute(new FragmentRefresher(PendingUploadsFragment.this));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityUtils.execute(new FragmentRefresher(this));
    }

    /** Re-reads the pending rows of the database (worker thread). */
    public void refreshPendingEntries() {
        List<FileEntry> entries = new ArrayList<>();
        Cursor cursor = OfflineFilesDatabase.getInstance().queryPending(true);
        if (cursor != null) {
            try {
                while (cursor.moveToNext())
                    entries.add(PendingUploadsLoader.entryFromCursor(cursor));
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        synchronized (pendingEntries) {
            pendingEntries.clear();
            pendingEntries.addAll(entries);
        }
        pendingEntriesByTaskId.clear();
        for (FileEntry e : entries) {
            PendingUploadEntry p = (PendingUploadEntry) e;
            pendingEntriesByTaskId.put(p.getTaskId(), p);
        }
    }

    @Override
    public DirLoader createLoader() {
        return new PendingUploadsLoader();
    }

    @Override
    public List<LocationInfo> getLocations() {
        return Collections.singletonList(new LocationInfo(BaseApplication.get().getString(R.string.pending_uploads_title), FileEntry.pendingUploadsUri));
    }

    @Override
    public String resolveName(String fallback, String folder) {
        return BaseApplication.get().getString(R.string.pending_uploads_title);
    }

    @Override
    public boolean supportsSelection() {
        return false;
    }

    /** A tap asks whether to cancel the entry's upload. */
    @Override
    public boolean onEntryClick(@NonNull FileEntry entry, @NonNull View view) {
        if (!(entry instanceof PendingUploadEntry) || getLifecycleActivity() == null)
            return false;
        new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(getString(R.string.pending_upload_cancel_message, entry.getName()))
                .setPositiveButton(android.R.string.ok, new PendingClickListener(this, entry))
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }
}
