/*
 * Holds the serializable progress of a delete task: the counters, the remaining root URLs with
 * their per-root entry counts at matching indices, and two flags that choose the trash mode.
 * DeleteTask checks _moveToTrash first, so _permanentlyDeleteFromTrash applies only when it is
 * false.
 */
package com.fenlerel.libfilemng.modaltasks;

import com.fenlerel.list.IntArrayList;

import java.io.Serializable;
import java.util.ArrayList;

public class PersistentDeleteState
    implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String _baseURL;
    public int _deletedEntriesCount;
    public int _entriesToDeleteCount;

    IntArrayList _rootEntriesMaxItemsInside;
    public ArrayList<String> _rootEntriesURLs;

    public boolean _moveToTrash;
    public boolean _permanentlyDeleteFromTrash;

    public PersistentDeleteState()
    {
    	_rootEntriesMaxItemsInside = null;
    	this._rootEntriesURLs = new ArrayList<String>();
    	this._moveToTrash = false;
    	this._permanentlyDeleteFromTrash = false;
    }
}
