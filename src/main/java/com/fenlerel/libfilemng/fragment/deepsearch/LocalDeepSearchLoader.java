/*
 * Walks a folder tree in the background and stores every entry reached in foundEntries; the query
 * is not passed to the task, and loadData2 decides what to show. The task lists the root, stores
 * its children, then recurses into each, summing file sizes. A runnable posted 500 ms after the
 * root listing publishes the first results, and onPostExecute or onCancelled removes it; the
 * progress indicator is switched on through the main handler and off when the task finishes.
 */
package com.fenlerel.libfilemng.fragment.deepsearch;

import android.net.Uri;
import android.os.AsyncTask;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.cryptography.listing.DirectoryLister;
import com.fenlerel.office.CancelCheck;
import com.fenlerel.office.filesList.IListEntry;

public final class LocalDeepSearchLoader extends DeepSearchLoader
{
    public LocalDeepSearchLoader(Uri searchUri, DeepSearchFragment fragment, boolean skipFolders)
    {
        super(searchUri, fragment, skipFolders, null);
    }

    @Override
    protected final AsyncTask<Uri, Integer, Long> createSearchTask(String queryTxt)
    {
        return new LocalSearchTask();
    }

    final class LocalSearchTask extends AsyncTask<Uri, Integer, Long> implements CancelCheck
    {
        Uri rootUri;
        private long totalSize;
        private int fileCount;
        private int entryCount;
        Runnable progressRunnable;

        private Long runSearch(Uri... uris)
        {
            fileCount = 0;
            entryCount = 0;
            totalSize = 0;
            rootUri = uris[0];

            // Content URIs return before any listing, so the map keeps what it held and the
            // progress indicator is not switched on.
            if (rootUri.getScheme().equals("content"))  // content uris are not searched
                return 0L;

            try
            {
                // Empties results left by an earlier task before the new walk.
                foundEntries.clear();
                IListEntry[] startContent = DirectoryLister.listEntries(rootUri, includeHidden, this);

                progressRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LocalSearchTask.this.publishProgress();
                    }
                };

                // Posted once, so only one intermediate refresh happens; later results appear in
                // onPostExecute.
                BaseApplication.mainHandler.postDelayed(progressRunnable, 500);//publish the first results after a delay
                BaseApplication.mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (fragment != null)
                            fragment.setProgressVisible(true);
                    }
                });

                if (startContent == null)
                {
                    return 0L;
                }

                // Top-level entries are stored before the slower recursion below them, so the
                // first refresh can show them.
                for (IListEntry entry : startContent)
                {
                    if (!isHiddenFolder(entry))
                    {
                        foundEntries.put(entry.getUri(), entry);
                        entryCount++;
                    }
                }

                // firstLevel true keeps these entries from being stored or counted again; deeper
                // entries skip the isHiddenFolder check, and loadData2 drops folders later.
                for (IListEntry entry : startContent)
                {
                    if (!isHiddenFolder(entry))
                    {
                        collectEntry(entry, true);
                    }
                }
            }
            catch (InterruptedException igore)
            {

            }
            catch (Throwable t)
            {
                // Interruption from cancel(true) may arrive wrapped; only other failures are
                // reported.
                if (!(t.getCause() instanceof InterruptedException))
                    Debug.report(t);
            }

            // Sum of visited file sizes; 0 when the root lists as null.
            return totalSize;
        }

        /**
         * Depth-first: stores a nested entry, then lists and visits a folder's children, or adds a
         * file's size unless it is -1. Cancellation is checked only before listing a folder, so
         * files in a folder already listed are still visited.
         */
        private void collectEntry(IListEntry startEntry, boolean firstLevel) throws Throwable
        {
            if (!firstLevel)
            {
                foundEntries.put(startEntry.getUri(), startEntry);
            }

            if (startEntry.isDirectory() && !isCancelled())
            {
                if (!firstLevel)
                {
                    entryCount++;
                }

                IListEntry[] contents = new IListEntry[0];
                try
                {
                    contents = DirectoryLister.listEntries(startEntry.getUri(), includeHidden, this);
                }
                catch (Exception io)
                {
                    io.printStackTrace();
                }
                if (contents != null)
                {
                    for (IListEntry entry : contents)
                    {
                        collectEntry(entry, false);
                    }
                }
            }
            else
            {
                if (startEntry.getFileSize() != -1)
                {
                    totalSize += startEntry.getFileSize();
                }
                fileCount++;
            }
        }

        @Override
        protected final Long doInBackground(Uri... uris)
        {
            return runSearch(uris);
        }

        @Override
        protected final void onProgressUpdate(Integer... values)
        {
            onContentChanged();
        }

        @Override
        protected final void onPostExecute(Long aLong)
        {
            if (pendingRestart)
            {
                pendingRestart = false;
                onContentChanged();
            }
            onContentChanged();
            if (progressRunnable != null)
                BaseApplication.mainHandler.removeCallbacks(progressRunnable);

            if (fragment != null)
                fragment.setProgressVisible(false);
        }

        @Override
        protected final void onCancelled()
        {
            // Cancellation skips onPostExecute, so the delayed refresh is removed here too.
            pendingRestart = false;
            if (progressRunnable != null)
                BaseApplication.mainHandler.removeCallbacks(progressRunnable);
        }
    }
}
