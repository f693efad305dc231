/*
 * Tracks which entries of a listing are selected, keyed by uri, next to a map of all listed
 * entries and fixed totals for them. toggle adds or removes one entry and keeps the fileCount and
 * dirCount tallies in step with it. The queries answer whether the selection is empty, complete,
 * deletable, music-only or holds a folder. SelectionState keeps selected uris as a Serializable
 * list of UriHolder wrappers for saving and restoring.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.musicplayer.Song;

import app.accounts.files.FileEntry;
import app.helpers.AppHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirSelection {

    /**
     * Stored as passed in by the constructor, not copied; clear and toggle mutate the caller's map
     * directly.
     */
    public Map<Uri,FileEntry> selectedEntries;
    /** Counts over all listed entries: files, and folders (isRoot). */
    public final int allFileCount;
    public final int rootCount;
    public int dirCount;
    public int fileCount;
    public final Map<Uri, FileEntry> allEntries;
    public final Map<Uri, FileEntry> unmodifiableItems;
    /**
     * Shared instance over immutable empty maps. Queries work on it, but toggle would fail when it
     * calls put on the empty selected map.
     */
    public static final DirSelection EMPTY = new DirSelection(Collections.EMPTY_MAP, 0, 0, Collections.<Uri,FileEntry>emptyMap(), 0, 0);
    /**
     * Only its null check is used, in isAllMusic.
     */
    public static SongLookup songLookup;


    /**
     * allEntries must be a HashMap or Collections.EMPTY_MAP. unmodifiableItems is a read-only view,
     * so later changes to allEntries show through it.
     */
    public DirSelection(Map<Uri,FileEntry> allEntries, int rootCount, int allFileCount, Map<Uri,FileEntry> selectedEntries, int dirCount, int fileCount) {
        boolean cond;
        // Debug.check flags other map types, but construction goes on either way.
        cond = (allEntries instanceof HashMap) || (allEntries == Collections.EMPTY_MAP);
        Debug.check(cond);
        cond = (allEntries instanceof HashMap) || (allEntries == Collections.EMPTY_MAP);
        Debug.check(cond);
        this.allEntries = allEntries;
        this.unmodifiableItems =
            ( allEntries == Collections.EMPTY_MAP ) ? allEntries : Collections.unmodifiableMap(allEntries);
        this.rootCount = rootCount;
        this.allFileCount = allFileCount;
        this.selectedEntries = selectedEntries;
        this.dirCount = dirCount;
        this.fileCount = fileCount;
    }

    /**
     * Looks only at the selected-file tally; selected folders do not count.
     */
    public boolean hasNoFiles() {
        return fileCount == 0;
    }

    public void clear() {
        selectedEntries.clear();
        // Resets both tallies along with the map; allEntries and the totals are left as they are.
        fileCount = dirCount = 0;
    }

    public boolean containsDirectory() {
        for (FileEntry entry : selectedEntries.values()) {
            if (entry.isRoot()) {
                return true;
            }
        }

        return false;
    }

    public boolean isAllMusic() {
        // Returns false whenever songLookup is unset. Otherwise each selected entry's tag2 must
        // pass Song.hasKnownExtension, and an empty selection returns true.
        if (songLookup == null)
            return false;

        for (FileEntry entry : selectedEntries.values()) {
            if (!(Song.hasKnownExtension(entry.getTag2()))) {
                return false;
            }
        }

        return true;
    }

    @NonNull
    public Uri[] getSelectedUris() {
        Collection<Uri> collection = selectedEntries.keySet();
        return collection.toArray(new Uri[collection.size()]);
    }

    /** The selected uris (the name the vault move uses). */
    public Uri[] getUris() {
        return getSelectedUris();
    }

    public boolean isEmpty() {
        return selectedEntries.isEmpty();
    }

    /** Delete is offered for a selection only when every selected entry can be deleted. */
    public boolean canDelete() {
        for (FileEntry entry : selectedEntries.values()) {
            if (!entry.isDeletable())
                return false;
        }
        // With nothing selected the loop passes, and this check makes the answer false.
        return !selectedEntries.isEmpty();
    }

    public boolean isAllSelected() {
        // Compares counts only: 5 listed and 5 selected gives true, and an empty listing with an
        // empty selection is also true.
        return selectedEntries.size() == this.unmodifiableItems.size();
    }

    public boolean isSelected(FileEntry entry) {
        return selectedEntries.containsKey(entry.getUri());
    }

    public int size() {
        return selectedEntries.size();
    }

    // returns true if `entry` is selected
    // returns false if `entry` is unselected
    public boolean toggle(FileEntry entry) {
        // The remove decides the branch: a non-null previous value means the entry was selected.
        // The tallies use two separate tests, so an entry moves fileCount when it is not a
        // directory, dirCount when isRoot is true, both, or neither. For example, selecting a
        // plain file raises fileCount from 0 to 1 and leaves dirCount at 0.
        Object prev = selectedEntries.remove(entry.getUri());
        if (prev != null) {
            if (!entry.isDirectory()) {
                fileCount--;
            }
            if (entry.isRoot()) {
                dirCount--;
            }
            return false;
        } else {
            // The put must find no previous mapping, which the remove just above guarantees.
            boolean cond = selectedEntries.put(entry.getUri(), entry) == null;
            Debug.check(cond);
            if (!entry.isDirectory()) {
                fileCount++;
            }
            if (entry.isRoot()) {
                dirCount++;
            }
            return true;
        }
    }

    @Override
    @NonNull
    public String toString() {
        // For example, "3 / 10" for three of ten listed entries.
        return AppHelpers.newBuilder("").append(selectedEntries.size()).append(" / ").append(unmodifiableItems.size()).toString();
    }

    public interface SongLookup {
        /**
         * isAllMusic calls Song directly rather than through this default method.
         */
        default boolean isKnownSongFile(String extension) {
            return Song.hasKnownExtension(extension);
        }
    }

    /**
     * getUris unwraps into a new list on each call; addUris appends and keeps duplicates.
     */
    public static class SelectionState implements Serializable {

        private static final long serialVersionUID = -527528554422095801L;
        private List<UriHolder> selectedUris = new ArrayList<UriHolder>();

        public List<Uri> getUris() {
            ArrayList<Uri> result = new ArrayList<Uri>();
            for (UriHolder holder : selectedUris) {
                result.add(holder.uri);
            }

            return result;
        }

        public void addUris(@NonNull Uri[] uris) {
            for (Uri uri : uris) {
                selectedUris.add(new UriHolder(uri));
            }
        }

    }

}
