package app.ribbon.viewoptions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.base.DirSelection;

import java.util.List;

import app.accounts.files.FileEntry;

/**
 * One listing from a DirLoader: the entries loadData2 read (allEntries), or the error it met, and
 * what the loader derived from them for the state it filtered with (filteredEntries, selection,
 * focus). clone is shallow: the lists are shared with the copy.
 */
public class LoadResult implements Cloneable {
    /** Every entry read, in the current sort order; prepareResult drops and replaces in place. */
    @Nullable
    public List<FileEntry> allEntries;
    /** allEntries after the name, search and exclusion filters of {@link #state}. */
    @Nullable
    public List<FileEntry> filteredEntries;
    @Nullable
    public Throwable error;
    /** The state the result was filtered with; null until it was first filtered. */
    @Nullable
    public DirState state;
    @Nullable
    public DirSelection selection;
    /** The number of root entries, kept in front when the order is reversed. */
    public int rootCount;
    public int focusIndex = -1;
    @Nullable
    public FileEntry focusTarget;
    public boolean empty;
    public boolean loaded;
    public boolean prepared;
    public boolean cancelled;
    public boolean outdated;
    /** The container the listing was read from (the archive of an archive listing), if known. */
    @Nullable
    public FileEntry folder;
    /** Set on an empty search result when the search ran to its end. */
    public boolean searchFinished;
    /** A loader's version of the data it read; negative when it keeps none. */
    public long dataVersion = -1;

    public LoadResult(@Nullable List<? extends FileEntry> entries) {
        //noinspection unchecked
        this.allEntries = (List<FileEntry>) entries;
    }

    public LoadResult(@NonNull Throwable error) {
        this.error = error;
    }

    public long getDataVersion() {
        return dataVersion;
    }

    @NonNull
    @Override
    public LoadResult clone() {
        try {
            return (LoadResult) super.clone();
        } catch (CloneNotSupportedException e) {
            throw Debug.newAssertionError(e);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{entries=" + (allEntries != null ? allEntries.size() : -1)
                + ", filtered=" + (filteredEntries != null ? filteredEntries.size() : -1)
                + ", error=" + error + ", loaded=" + loaded + ", outdated=" + outdated + "}";
    }
}
