/*
 * Holds the serializable progress of a compress task: the archive name, the target folder Uri, the
 * counters, and the parallel lists of remaining root URLs and their entry counts. The Uri field is
 * transient and written by hand as a string, because android.net.Uri is not Serializable.
 */
package com.fenlerel.libfilemng.modaltasks;

import android.net.Uri;

import com.fenlerel.list.IntArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PersistentCompressState implements Serializable {
    private static final long serialVersionUID = 1L;
    public String _archiveName;
    public transient Uri _baseURL;
    public int _compressedEntriesCount;
    public int _entriesToCompressCount;

    /**
     * Package-private and null until the task counts; index i holds the entry count of the root at
     * the same index in _rootEntriesURLs.
     */
    IntArrayList _rootEntriesMaxItemsInside;
    public ArrayList<String> _rootEntriesURLs;

    public PersistentCompressState() {
        this._rootEntriesMaxItemsInside = null;
        this._archiveName = null;
        this._rootEntriesURLs = new ArrayList();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields and read back in the same order; a null Uri round-trips
        // as null.
        out.writeObject(this._baseURL != null ? this._baseURL.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String baseURL = (String) in.readObject();
        this._baseURL = baseURL != null ? Uri.parse(baseURL) : null;
    }
}
