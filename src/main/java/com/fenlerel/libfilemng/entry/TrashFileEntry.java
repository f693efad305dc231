/*
 * File entry for an item in the trash, carrying its display name and its id there. Entries sort by
 * that id.
 */
package com.fenlerel.libfilemng.entry;

import java.io.File;

public class TrashFileEntry extends FileListEntry implements Comparable {
    /**
     * -1 until the constructor sets it.
     */
    private long _idInTrash = -1;
    private String _name;

    public TrashFileEntry(File file, String name, long id) {
        super(file);
        _name = name;
        _idInTrash = id;
    }

    public long getIdInTrash() {
        return _idInTrash;
    }

    @Override
    public String getParentId() {
        return _name;
    }

    @Override
    public int compareTo(Object another) {
        // Orders by trash id, e.g. ids 3 and 7 give -4, so id 3 sorts first.
        return (int) (this._idInTrash - ((TrashFileEntry) another)._idInTrash);
    }

    public boolean isInTrash() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
