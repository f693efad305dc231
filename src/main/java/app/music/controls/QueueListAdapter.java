/*
 * Adapter for the music queue list. It keeps its own copy of the entries, so that the swipe and
 * drag handlers, which swap, remove and renumber adapter.entries directly, work on a list owned by
 * the adapter.
 */
package app.music.controls;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import app.ribbon.viewoptions.DirContainer;
import app.ribbon.viewoptions.EntryAdapter;
import app.share.picker.MouseWheelRecyclerView;
import app.accounts.files.FileEntry;
import e.k.navigation.open.Marker;

import java.util.ArrayList;
import java.util.List;

public class QueueListAdapter extends EntryAdapter
{
    public QueueListAdapter(@NonNull Activity activity, @NonNull DirContainer host, @Nullable Marker marker, @Nullable AppBarLayout appBar, @Nullable MouseWheelRecyclerView mouseWheelRecyclerView)
    {
        super(activity, host, marker, appBar, mouseWheelRecyclerView);
    }

    @Override
    public void setEntries(@Nullable List<FileEntry> entries, DirViewMode viewMode, DirSort sort)
    {
        super.setEntries(entries, viewMode, sort);

        // After the superclass stores the entries, they are replaced with a fresh ArrayList copy.
        // A null argument leaves whatever the superclass call set.
        if (entries != null)
            this.entries = new ArrayList<>(entries);
    }
}
