/*
 * Deletes a list of entries on a thread-pool AsyncTask hosted through BackgroundTask, in one of
 * three modes: permanently, into the trash, or out of the trash. deleteFiles resolves root entries
 * from saved URLs when none were given, counts descendants to size the progress bar, then handles
 * each root in turn. Trash moves record a row in the trash database and rename the file into the
 * trash folder; the other modes delete depth-first. Counters and the remaining root URLs live in a
 * PersistentDeleteState that save returns after cancelling, and results go to a DeleteListener
 * from the host's data on the UI thread.
 */
package com.fenlerel.libfilemng.modaltasks;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.fenlerel.android.ui.modaltaskservice.BackgroundTask;
import com.fenlerel.android.ui.modaltaskservice.TaskHost;
import com.fenlerel.android.ui.modaltaskservice.TaskProgressStatus;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.cryptography.SecureFileManager;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.TrashFileEntry;
import com.fenlerel.libfilemng.trash.TrashManager;
import com.fenlerel.list.IntArrayList;
import com.fenlerel.office.CancelCheck;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.filesList.IListEntry;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class DeleteTask extends AsyncTask implements BackgroundTask, CancelCheck
{
    public static int minEntriesThreshold = 1;
    public IListEntry[] entries;
    public PersistentDeleteState state;
    private Throwable error;
    private TaskHost taskContext;
    private TaskProgressStatus progressStatus;
    /**
     * cumulativeCounts[i] is the progress value reached once root i is done; it also bounds
     * per-item progress in deleteEntry.
     */
    private int[] cumulativeCounts;
    /**
     * Progress cap for the current root, so deleteEntry cannot push the bar into the next root's
     * range.
     */
    private int entryProgressLimit;
    
    private boolean waitingForEntries;
    private IListEntry[] allEntries;
    private Set<IListEntry> processedEntries;

    public DeleteTask()
    {
        this.waitingForEntries = false;
        this.allEntries = null;
    }

    /**
     * Fills cumulativeCounts with running totals that start from zero, so roots holding 1, 4 and 2
     * entries give 1, 5 and 7. If cancelled midway, the remaining slots stay 0.
     */
    private int countEntries(IListEntry fileEntries[]) throws Throwable
    {
        this.cumulativeCounts = new int[fileEntries.length];
        IntArrayList toTrack = new IntArrayList(fileEntries.length);
        int all = 0;
        
        for(int i = 0; (i < fileEntries.length) && (!isCancelled()); i ++)
        {
        	int count = 1;
        	if( fileEntries[i].isDirectory() )
        	{
        		// Directory counts come from the single-entry overload, which includes the folder
        		// itself.
        		count = countEntries(fileEntries[i]);
        	}
        	all += count;
        	this.cumulativeCounts[i] = all;
        	toTrack.add(count);
        }
        synchronized(this)
        {
        	if(!isCancelled())
        	{
        		state._rootEntriesMaxItemsInside = toTrack;
        	}
        }
        return all;
    }

    /**
     * Counts the entry plus all of its descendants, so a folder holding three files gives 4.
     */
    private int countEntries(IListEntry fileEntry) throws Throwable
    {
        int count = 1;
        if((fileEntry.isDirectory()) && (!isCancelled()))
        {
	        IListEntry[] children = UriOps.enumFolder(fileEntry.getUri(), true, null, this);
	        for(IListEntry entry : children)
	        {
	            count += countEntries(entry);
	        }
        }
        return count;
    }

    /**
     * Deletes children before their folder so each folder is empty when it is removed. A
     * cancellation between children leaves the folder and its remaining children in place.
     */
    private void deleteEntry(IListEntry target) throws Throwable
    {
        if (!isCancelled())
        {
	        if (target.isDirectory())
	        {
	        	IListEntry[] children = UriOps.enumFolder(target.getUri(), true, null, this);
	            for(IListEntry child : children)
	            {
	                deleteEntry(child);
	            }
	        }
	
	        if (!isCancelled())
	        {
	        	// The secured-files counter is decremented only when the secure feature is not
	        	// available.
	        	if (target.isSecured() && !SecureFileManager.isFeatureAvailable())
	        		SecureFileManager.decrementSecuredFilesCount();
	        	
	            target.delete();

	            // Per-item progress rises only up to the current root's limit, even if the earlier
	            // count was too low.
	            if (progressStatus.progress < entryProgressLimit)
	            {
		            progressStatus.progress += 1;
		            publishProgress(new TaskProgressStatus[] { progressStatus });
	            }
            	
	            // Counts every deleted item, although the loop overwrites this with the progress
	            // value at the end of each root.
	            state._deletedEntriesCount += 1;
	        }
        }
    }

    private Void deleteFiles()
    {
        if(!isCancelled())
        {
            processedEntries = new HashSet<IListEntry>();

        	progressStatus = new TaskProgressStatus();
            progressStatus.cancellable = false;
            progressStatus.messageOnly = true;
            progressStatus.message = taskContext.getContext().getString
            		(AppResources.StringIds.progress_message_for_deleting);
            progressStatus.progress = state._deletedEntriesCount;
            progressStatus.max = state._entriesToDeleteCount;

            publishProgress(new TaskProgressStatus[] { progressStatus });

            TrashManager trashManager = new TrashManager();
            try
            {
                // When entries come from saved URLs, the per-root counts already in the state give
                // the cumulative limits without recounting.
                if((entries == null) && (!isCancelled()))
                {
                    entries = collectRootEntries();
                    if (state._rootEntriesMaxItemsInside != null)
                    {
                    	computeCumulativeCounts();
                    }
                }
                // Recount when the saved total looks unset or no per-root counts exist; this also
                // replaces cumulativeCounts with running totals that start from zero.
                if((state._entriesToDeleteCount <= minEntriesThreshold) || (state._rootEntriesMaxItemsInside == null))
                {
                	int toAdd = countEntries(entries);
                	state._entriesToDeleteCount = state._deletedEntriesCount + toAdd;
                }
                progressStatus.messageOnly = false;
                progressStatus.max = state._entriesToDeleteCount;
                
                for(int i = 0; i < entries.length && (!isCancelled()); i ++)
                {
                    IListEntry fileInfo = entries[i];
                    
                    // Selects the end of root i's range; with limits 1, 5 and 7, deleting the
                    // second root moves progress from 1 toward 5.
                    entryProgressLimit = cumulativeCounts[i];

                    progressStatus.title = fileInfo.getDisplayName();
                    publishProgress(new TaskProgressStatus[] { progressStatus });

                    // Trash mode accepts only FileListEntry items; any other type ends the loop
                    // with an IllegalArgumentException that is recorded as the error.
                    if(state._moveToTrash)
                    {
                        if (!(fileInfo instanceof FileListEntry)
                        	)
                        {
                        	throw new IllegalArgumentException();
                        }
                        Long trashFolderId = trashManager.getTrashFolderId(fileInfo);
                        File trashFolder = new File(trashManager.trashDb.getFolderPath(trashFolderId));
                        if(!trashFolder.exists())
                        {
                            trashFolder.mkdirs();
                        }
                        // The empty .nomedia file makes Android media scanning skip the trash
                        // folder.
                        File nomediaFile = new File(trashFolder, ".nomedia");
                        if(!nomediaFile.exists())
                            nomediaFile.createNewFile();

                        File fileToMove = ((FileListEntry) fileInfo)._file;
                        String originalName = fileInfo.getName();
                        String originalLocation = UriOps.getFilePath(fileInfo);
                        ContentValues entryValues = new ContentValues(3);
                        entryValues.put("original_name", originalName);
                        entryValues.put("original_location", originalLocation);
                        entryValues.put("trash_folder_id", trashFolderId);
                        // The inserted row id names the trashed file: row 42 for report.pdf gives
                        // "trash_42.pdf", and an entry with no extension gets just "trash_42".
                        long rowId =
                        	trashManager.trashDb.insert(entryValues, "trash_entries");
                        
                        String fileExtension = fileInfo.getExtension();
                        StringBuilder nameInTrash = new StringBuilder();
                        nameInTrash.append("trash_" + rowId);
                        if(fileExtension != null && fileExtension.length() > 0)
                        {
                            nameInTrash.append("." + fileExtension);
                        }
                        ContentValues nameValues = new ContentValues(1);
                        nameValues.put("name_in_trash", nameInTrash.toString());
                        trashManager.trashDb.dbHelper.getWritableDatabase().update
                        	("trash_entries", nameValues, "_id = ? ", new String[] { String.valueOf(rowId) });
                        // If the rename fails, the database row is deleted before the IOException,
                        // so the trash table lists no file that was never moved. A successful move
                        // triggers a media scan of the old path.
                        if(fileToMove.renameTo(new File(trashFolder, nameInTrash.toString())))
                            UriOps.scanMediaFile(fileToMove);
                        else
                        {
                            trashManager.trashDb.dbHelper.getWritableDatabase().delete
                            	("trash_entries", "_id = ? ", new String[] { String.valueOf(rowId) });
                            throw new IOException("Could not move " + originalName + " to trash");
                        }
                    }
                    else
                    {
                        // When deleting from the trash, the database row is removed by the entry's
                        // trash id before the file itself is deleted.
                        if(state._permanentlyDeleteFromTrash)
                        {
                            if (!(fileInfo instanceof TrashFileEntry)
                            	)
                            {
                            	throw new IllegalArgumentException();
                            }
                            trashManager.trashDb.deleteEntry(((TrashFileEntry) fileInfo)._idInTrash);
                        }
                        
                        deleteEntry(fileInfo);
                    }
                    
                    // Progress jumps to the root's limit even if fewer items were counted, keeping
                    // the bar aligned with cumulativeCounts.
                    progressStatus.progress = entryProgressLimit;
                    publishProgress(new TaskProgressStatus[] { progressStatus });

                    // This runs for trash moves and trash deletions as well as permanent deletes.
                    UriOps.addToRecent(fileInfo);
                    processedEntries.add(fileInfo);

                    // Under the monitor that stopAndSaveState takes, the finished root is removed
                    // from both parallel lists at one index and the deleted count is synced to
                    // progress, so a save sees matching values.
                    synchronized(this)
                    {
                    	if(isCancelled())
                    		break;

                    	int rootEntryId = state._rootEntriesURLs.indexOf(fileInfo.getUri().toString());
                    	state._rootEntriesURLs.remove(rootEntryId);
						state._rootEntriesMaxItemsInside.removeAt(rootEntryId);
	                    state._deletedEntriesCount = (int)progressStatus.progress;
                    }
                }
            }
            catch(CanceledException ex)
            {
                cancel(true);
            }
            catch(Throwable t)
            {
                // Any other Throwable ends the loop and reaches onError together with the roots
                // processed so far.
                error = t;
            }
        }
        return null;
    }

	private synchronized PersistentDeleteState stopAndSaveState()
	{
		this.cancel(true);
	    return state;
	}
		
	/**
	 * Matches saved URLs against allEntries ignoring case, keeping the saved order. URLs with no
	 * match are removed from both state lists so their indices stay aligned with the returned
	 * array. Saved URLs [a, b, c] with b missing yield entries for a and c and lists of length 2.
	 */
	private IListEntry[] collectRootEntries()
	{
	    ArrayList<IListEntry> matches = new ArrayList<IListEntry>(state._rootEntriesURLs.size());
	
	    waitingForEntries = true;
	    taskContext.getActivity().runOnUiThread(new Runnable() {

			@Override
			public final void run() {
	        }
	    });
	    synchronized(this)
	    {
	        while((!isCancelled()) && waitingForEntries)
	        {
	            try
	            {
	                this.wait();
	            }
	            catch(InterruptedException ex)
	            {
	            }
	        }
	    }

        // The index advances only on a match, because a removal shifts the next URL into slot i.
        for(int i = 0; i < state._rootEntriesURLs.size(); )
        {
            String item = state._rootEntriesURLs.get(i);
            IListEntry found = null;
            for(IListEntry child : allEntries)
            {
                if(item.equalsIgnoreCase(child.getUri().toString()))
                {
                    found = child;
                    break;
                }
            }
            if(found != null)
            {
                matches.add(found);
                i ++;
            }
            else
            {
                synchronized(this)
                {
                    state._rootEntriesURLs.remove(i);
                    if(state._rootEntriesMaxItemsInside != null)
                        state._rootEntriesMaxItemsInside.removeAt(i);
                }
            }
        }
        return (IListEntry[])matches.toArray((Object[])new IListEntry[matches.size()]);
    }

	/**
	 * Running totals start from the already-deleted count, so 10 deleted plus roots of 3 and 2
	 * entries give limits 13 and 15. This needs entries and the per-root list to have equal
	 * length, which collectRootEntries keeps.
	 */
	private void computeCumulativeCounts()
	{
		cumulativeCounts = new int[entries.length];
		int accum = state._deletedEntriesCount;
        for(int i = 0; i < entries.length; i ++)
        {
        	int count = state._rootEntriesMaxItemsInside.get(i);
        	accum += count;
        	cumulativeCounts[i] = accum;
        }
	}

	//implements BackgroundTask members
	@Override

	public final void attach(TaskHost taskContext)
	{
		this.taskContext = taskContext;

		//start the task on the thread pool, which brings us to doInBackground
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { });
	}

	@Override

    public final void restore(Serializable persistentData)
	{
	    // state must be set before attach, because deleteFiles reads it at once.
	    state = (PersistentDeleteState) persistentData;
    }

	@Override

    public final void execute()
	{
        publishProgress(new TaskProgressStatus[] { progressStatus });
    }

	@Override
    public final Serializable save()
	{
	    // Cancels, then returns the live state object under the same lock the delete loop uses.
	    return stopAndSaveState();
	}

	@Override

    public final String getKey()
	{
	    return taskContext.getContext().getString(AppResources.StringIds.deleting_notification_title);
    }

	@Override
    protected final Object doInBackground(Object[] params)
	{
	    return deleteFiles();
    }

	@Override

    public final void pause()
	{
        // Pausing cancels the task, and resume does not restart it.
        cancel(true);
    }

	@Override

    public final void resume()
	{
        // Only republishes the current status.
        execute();
	}

	@Override
	protected final void onCancelled()
	{
	    // Nothing is rolled back here, so entries already deleted or moved stay that way;
	    // processedEntries may be null if cancellation came first.
	    DeleteListener listener = (DeleteListener) taskContext.getData();
	    if(listener != null)
	        listener.onDeleteCancelled(processedEntries);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
	    // An error still reports the roots processed before it occurred.
	    DeleteListener listener = (DeleteListener) taskContext.getData();
	    if(listener != null)
	    {
	        if(error != null)
	            listener.onError(error, processedEntries);
	        else
	            listener.onComplete(processedEntries);
	    }
	}

	@Override

	protected final void onProgressUpdate(Object[] values) {

		TaskProgressStatus[] progress = (TaskProgressStatus[])values;

        // Only the first status is used, and every call site publishes exactly one.
        if(progress[0] != null)
        {
            taskContext.updateStatus(progress[0]);
        }
    }

	public static interface DeleteListener
	{
		public void onError(Throwable t, Set<IListEntry> processedEntries);
		public void onComplete(Set<IListEntry> processedEntries);
		public void onDeleteCancelled(Set<IListEntry> processedEntries);
	}
}
