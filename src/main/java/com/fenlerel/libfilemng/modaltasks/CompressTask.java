/*
 * Zips a list of entries into one archive on a thread-pool AsyncTask, hosted through
 * BackgroundTask so it can be paused and saved. attach stores the host and starts doInBackground,
 * which runs compressFiles. compressFiles collects root entries from saved URLs if none were
 * given, recounts all entries when the saved totals are missing or small, opens an upload pipe for
 * the archive, then writes each root entry depth-first. Counters live in a PersistentCompressState
 * that save hands back after cancelling. UI-thread callbacks report to a CompressListener taken
 * from the host's data, and a cancelled run deletes the partial archive.
 */
package com.fenlerel.libfilemng.modaltasks;

import android.os.AsyncTask;

import com.fenlerel.android.ui.modaltaskservice.BackgroundTask;
import com.fenlerel.android.ui.modaltaskservice.TaskHost;
import com.fenlerel.android.ui.modaltaskservice.TaskProgressStatus;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.list.IntArrayList;
import com.fenlerel.office.CancelCheck;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.util.IoUtils;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public final class CompressTask extends AsyncTask implements BackgroundTask, CancelCheck
{
    /**
     * Static and mutable, so it is shared by every instance; a saved total at or below this value
     * is treated as not yet counted.
     */
    public static int minEntriesThreshold = 1;
    public IListEntry[] entries;
    public PersistentCompressState state;
    private Throwable error;
    private TaskHost taskContext;
    private IListEntry archiveEntry;
    private TaskProgressStatus progressStatus;

    /**
     * Set before collectRootEntries blocks on this object's monitor; the wait loop ends when this
     * turns false or the task is cancelled.
     */
    private boolean waitingForEntries;
    private IListEntry[] allEntries;
    /**
     * Root entries fully written so far, passed to each listener callback; it stays null if
     * compressFiles returns before creating it.
     */
    private Set<IListEntry> processedEntries;

    public CompressTask()
    {
        this.waitingForEntries = false;
        this.allEntries = null;
    }

    /**
     * Counts the entry itself plus every descendant, listing folders through UriOps.enumFolder. A
     * folder with two files and one empty subfolder gives 4. Cancellation stops the descent, so
     * the result may fall short.
     */
    private int countEntries(IListEntry e) throws Throwable
    {
        int entriesCount = 1;
        if ((e.isDirectory()) && (!isCancelled()))
        {
	        IListEntry[] children = UriOps.enumFolder(e.getUri(), true, null, this);
	        for(IListEntry entry : children)
	        {
	            entriesCount += countEntries(entry);
	        }
        }
        return entriesCount;
    }

    /**
     * Returns the total over all roots and records each root's own count. The per-root list
     * replaces the state's list only while the task is live, under the same lock that
     * stopAndSaveState takes.
     */
    private int countAndTrackEntries(IListEntry[] fileEntries) throws Throwable
    {
        IntArrayList toTrack = new IntArrayList(fileEntries.length);
        int allEntries = 0;

        for(int i = 0; (i < fileEntries.length) && (!isCancelled()); i ++)
        {
        	int entries = countEntries(fileEntries[i]);
        	allEntries += entries;
        	toTrack.add(entries);
        }
        synchronized(this)
        {
        	if(!isCancelled())
        	{
        		state._rootEntriesMaxItemsInside = toTrack;
        	}
        }
        return allEntries;
    }

    private Void compressFiles()
    {

    	try
    	{
	        // Any Throwable thrown below, including from counting or opening the pipe, is stored
	        // in error and reported by onPostExecute.
	        if(!isCancelled())
	        {
	            processedEntries = new HashSet<IListEntry>();
	        	progressStatus = new TaskProgressStatus();
	            progressStatus.cancellable = false;
	            progressStatus.message = taskContext.getContext().getString(
	            		AppResources.StringIds.compress_file_msg, state._archiveName);
	            progressStatus.messageOnly = true;
	            // Starting from the saved counters shows the progress the state already records;
	            // messageOnly hides the bar while counting runs.
	            progressStatus.progress = state._compressedEntriesCount;
	            progressStatus.max = state._entriesToCompressCount;
	            publishProgress(new TaskProgressStatus[] { progressStatus });

	            UriOps.EntryPipeStream ous = null;
	            ZipArchiveOutputStream zipOut = null;

	            try
	            {
	                if((entries == null) && (!isCancelled()))
	                {
	                    entries = collectRootEntries();
	                }
	                // Recount when the saved total looks unset or no per-root counts exist. The
	                // new total adds the already-compressed count, so 5 done plus 12 still to add
	                // gives 17.
	                if((state._entriesToCompressCount <= minEntriesThreshold) || (state._rootEntriesMaxItemsInside == null))
	                {
	                	int toAdd = countAndTrackEntries(entries);
	                	state._entriesToCompressCount = state._compressedEntriesCount + toAdd;
	                }
	                // No subtarget is given; the archive is written under the state's base Uri,
	                // with the archive name passed for both name arguments.
	                final IListEntry subtarget = null;
	                ous = UriOps.openUploadPipe(subtarget, state._baseURL, state._archiveName, state._archiveName, false, false);
	                zipOut = new ZipArchiveOutputStream(ous);

	                // A single 8 KiB copy buffer is reused for every file entry.
	                byte[] iobuf = new byte[0x2000];

	                progressStatus.max = state._entriesToCompressCount;
	                progressStatus.messageOnly = false;
	                publishProgress(new TaskProgressStatus[] { progressStatus });

	                for(int i = 0; i < entries.length && (!isCancelled()); i++)
	                {
	                    IListEntry fileInfo = entries[i];

	                    progressStatus.progress = state._compressedEntriesCount;
	                    progressStatus.title = fileInfo.getDisplayName();
	                    publishProgress(new TaskProgressStatus[] { progressStatus });

	                    writeEntry(zipOut, fileInfo, iobuf, "");
	                    processedEntries.add(fileInfo);

	                    // The lock pairs with stopAndSaveState so a save sees both lists trimmed
	                    // together. The finished root is removed from each list at the same index,
	                    // keeping them aligned.
	                    synchronized(this)
	                    {
	                    	if(isCancelled())
	                    	{
	                    		break;
	                    	}
	                    	int rootEntryId = state._rootEntriesURLs.indexOf(fileInfo.getUri().toString());
	                    	state._rootEntriesURLs.remove(rootEntryId);
							state._rootEntriesMaxItemsInside.removeAt(rootEntryId);
	                    }
	                }
	            }
	            catch(CanceledException ex)
	            {
	                // Turning a CanceledException into cancel lets the finally block treat it like
	                // a user cancel and delete the partial archive.
	                cancel(true);
	            }
	            finally
	            {
	                // Closing the zip stream finishes the archive and closes the pipe, after which
	                // the pipe can supply the resulting entry.
	                IoUtils.closeStream(zipOut);
	                if (ous != null)
	                	this.archiveEntry = ous.getResultEntry();
	                if(isCancelled())
	                {
	                	deleteArchive();
	                }
	                else
	                {
	                    // The finished archive is refreshed through UriOps.refreshFileUri only
	                    // when it is a local file.
	                    if(archiveEntry != null && archiveEntry.getUri().getScheme().equals("file"))
	                        UriOps.refreshFileUri(archiveEntry.getUri());
	                }
	            }
	        }
    	}
    	catch(Throwable t)
    	{
    		error = t;
    	}

        return null;
    }

	/**
	 * Writes one entry named by its path inside the archive: file b.txt inside root folder a
	 * becomes "a/b.txt", and folders get a trailing slash and no data. Children are written after
	 * the folder's own entry closes, with the folder's name as their prefix.
	 */
	private void writeEntry(ZipArchiveOutputStream zipOut, IListEntry fileInfo, byte[] iobuf, String prefix) throws Throwable
	{
	    if(!isCancelled())
	    {
	        String name = fileInfo.isDirectory() ? (prefix + fileInfo.getName() + "/") : (prefix + fileInfo.getName());

	        InputStream ins = null;
	        try
	        {
	            final ZipArchiveEntry entry = new ZipArchiveEntry(name);
	            zipOut.putArchiveEntry(entry);
	            if (!fileInfo.isDirectory())
	            {
	            	ins = fileInfo.getInputStream();
	            	// Copying stops as soon as the task is cancelled and leaves the entry short;
	            	// the cancel paths then delete the archive.
	            	for (int i; (!isCancelled() && ((i = ins.read(iobuf)) != -1));)
	            		zipOut.write(iobuf, 0, i);
	            }
	            zipOut.closeArchiveEntry();

	            // compressed one entry more...
	            state._compressedEntriesCount ++;
	            progressStatus.progress = state._compressedEntriesCount;
	            execute();
	        }
	        finally
	        {
	            IoUtils.closeStream(ins);
	        }
	        if(fileInfo.isDirectory())
	        {
	        	IListEntry[] entries = UriOps.enumFolder(fileInfo.getUri(), true, null, this);
		        for(IListEntry child : entries)
		        {
		            writeEntry(zipOut, child, iobuf, name);
		        }
	        }
	    }
	}

	/**
	 * Failures while deleting are ignored, so the cancel and cleanup paths never throw from here.
	 */
	private void deleteArchive()
	{
		if (archiveEntry != null)
		{
			try
			{
				archiveEntry.delete();
			}
			catch(Throwable ignored)
			{
			}
		}
	}

	/**
	 * Synchronized so the state is not handed out while compressFiles updates its lists under the
	 * same lock.
	 */
	private synchronized PersistentCompressState stopAndSaveState()
	{
		this.cancel(true);
	    return state;
	}

	/**
	 * Rebuilds root entries by matching allEntries against the saved URLs, ignoring case. Matches
	 * keep the order of allEntries, and saved URLs with no match are skipped.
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

        for(IListEntry child : allEntries)
        {
            String childURL = child.getUri().toString();
            for(String item : state._rootEntriesURLs)
            {
                if(item.equalsIgnoreCase(childURL))
                {
                    matches.add(child);
                    break;
                }
            }
        }
        return matches.toArray(new IListEntry[matches.size()]);
	}

	//implements BackgroundTask members
	@Override

	public final void attach(TaskHost taskContext)
	{
		this.taskContext = taskContext;

		//start the task on the thread pool, which brings us to doInBackground
		super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	@Override

    public final void restore(Serializable persistentData)
	{
	    // state must be set before attach starts the task, because compressFiles reads it at once.
	    state = (PersistentCompressState) persistentData;
    }

	@Override

    public final void execute()
	{
        publishProgress(new TaskProgressStatus[] { progressStatus });
    }

	@Override
    public final Serializable save()
	{
	    // Cancels first, then returns the shared state object itself.
	    return stopAndSaveState();
	}

	@Override

    public final String getKey()
	{
	    return taskContext.getContext().getString(AppResources.StringIds.compress_progress_message);
    }

	@Override
    protected final Object doInBackground(Object[] params)
	{
	    return compressFiles();
    }

	@Override

    public final void pause()
	{
        // Pausing cancels the task outright, which also deletes the partial archive through
        // onCancelled.
        cancel(true);
    }

	@Override

    public final void resume()
	{
        // Resuming only republishes the current progress status; it starts no work.
        execute();
	}

	@Override
	protected final void onCancelled()
	{
	    super.onCancelled();

	    // Runs on the UI thread after cancellation; processedEntries may be null if cancellation
	    // came before compressFiles started.
	    deleteArchive();
	    CompressTask.CompressListener listener =
	    		(CompressTask.CompressListener) taskContext.getData();
	    if(listener != null)
	    	listener.onCompressCancelled(processedEntries);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
	    CompressTask.CompressListener listener =
	    		(CompressTask.CompressListener) taskContext.getData();
	    if(listener != null)
	    {
	        if(error != null)
	        	listener.onCompressError(error, processedEntries);
	        else
	        {
	            // For local targets the finished archive is handed to the media scanner once it
	            // exists on disk.
	            if((state._baseURL.getScheme().equals("file")) && (archiveEntry != null))
	            {
	                File archive = new File(state._baseURL.getPath(), state._archiveName);
	                if(archive.exists())
	                    UriOps.scanMediaFile(archive);
	            }
	            listener.onCompressComplete(processedEntries);
	        }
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

	public static interface CompressListener
	{
		public void onCompressError(Throwable t, Set<IListEntry> processedEntries);
		public void onCompressComplete(Set<IListEntry> processedEntries);
		public void onCompressCancelled(Set<IListEntry> processedEntries);
	}
}
