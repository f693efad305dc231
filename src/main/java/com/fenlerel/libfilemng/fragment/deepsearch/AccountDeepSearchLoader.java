/*
 * Searches an online account that supports recursive search, debouncing query edits and paging
 * through the account's results. A query change posts restartRunnable to the main handler 500 ms
 * later and replaces any pending post, so a burst of edits restarts the search once. restartSearch
 * cancels the running AccountSearchTask, lets the base class clear foundEntries and queue a new
 * task on the shared single-thread executor, then notifies listeners. The task fills foundEntries
 * in the background and triggers content-change notifications on the main thread between pages and
 * when it finishes.
 */
package com.fenlerel.libfilemng.fragment.deepsearch;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.cryptography.listing.DirectoryLister;
import com.fenlerel.office.CancelCheck;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.logging.DebugLog;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.SearchResultPage;

import java.util.Iterator;

public final class AccountDeepSearchLoader extends DeepSearchLoader
{
    public AccountDeepSearchLoader(Uri searchUri, DeepSearchFragment fragment, boolean skipFolders, BaseAccount account)
    {
        super(searchUri, fragment, skipFolders, account);
    }

    @Override
    protected final AsyncTask<Uri, Integer, Long> createSearchTask(String queryTxt)
    {
        return new AccountSearchTask(queryTxt);
    }

    /**
     * Returns true so setQuery reports a restart, though the restart itself waits until 500 ms
     * pass without another query change; removing the callback first keeps at most one delayed
     * restart queued.
     */
    @Override
    protected final boolean onQueryUpdated()
    {
        BaseApplication.mainHandler.removeCallbacks(restartRunnable);
        BaseApplication.mainHandler.postDelayed(restartRunnable, 500);

        return true;
    }

    /**
     * cancel(true) makes the old task stop at its next isCancelled check, and the new task waits
     * behind it on the single-thread executor, so two tasks never run at once; the last
     * notification makes the loader reload the cleared results.
     */
    @Override
    public final synchronized void restartSearch()
    {
        if (searchTask != null && !searchTask.isCancelled())
        {
            DebugLog.log(Log.INFO, "RecursiveSearch", "cancel old");
            searchTask.cancel(true);
        }
        super.restartSearch();
        onContentChanged();
    }

    /**
     * Run by BaseApplication.mainHandler after the debounce delay from onQueryUpdated.
     */
    Runnable restartRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            restartSearch();
        }
    };

    /**
     * Searches for one query; it is passed as the CancelCheck to DirectoryLister.listEntries.
     */
    private final class AccountSearchTask extends AsyncTask<Uri, Integer, Long> implements CancelCheck
    {
        String query;

        public AccountSearchTask(String query)
        {
            super();

            this.query = query;
            DebugLog.log(Log.INFO, "RecursiveSearch", " construct (" + this.query + ") onCreate:"+hashCode());
        }

        private Long searchInBackground(Uri... uris)
        {
            Uri rootUri = uris[0];
            DebugLog.log(Log.INFO, "RecursiveSearch", "start (" + query + ")");

            // This runs off the main thread, so the progress indicator is switched on through the
            // main handler.
            BaseApplication.mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (fragment != null)
                        fragment.setProgressVisible(true);
                }
            });

            // An empty query lists only the direct children of the root, leaving out folders that
            // isHiddenFolder rejects; a listing failure is printed and keeps what was already
            // added.
            if (TextUtils.isEmpty(query))
            {
                try
                {
                    IListEntry[] startContent = DirectoryLister.listEntries(rootUri, includeHidden, this);
                    for (IListEntry entry : startContent)
                    {
                        if (isCancelled())
                            break;
                        if (!isHiddenFolder(entry))
                        {
                            foundEntries.put(entry.getUri(), entry);
                        }
                    }
                }
                catch (Throwable throwable)
                {
                    throwable.printStackTrace();
                }
            }
            else
            {
                try
                {
                    // Null asks the account for the first page; each later request passes the
                    // previous page's nextCursor, and a null page, cancellation or a null
                    // nextCursor ends the loop.
                    Object pageCursor = null;

                    while (!isCancelled())
                    {
                        DebugLog.log(Log.INFO, "RecursiveSearch", "executing... (" + query + ") doInBackground:"+hashCode());
                        SearchResultPage listResult = account.searchRecursiveByName(rootUri, query, pageCursor);
                        if (listResult == null || isCancelled())
                            break;
                        for (Iterator iterator = listResult.entries.iterator(); iterator.hasNext();)
                        {
                            IListEntry entry = (IListEntry) iterator.next();
                            foundEntries.put(entry.getUri(), entry);
                        }
                        pageCursor = listResult.nextCursor;
                        if (pageCursor == null) //no more pages
                            break;
                        // onProgressUpdate refreshes the list on the main thread after every page
                        // but the last, which onPostExecute shows.
                        publishProgress(0);
                    }
                } catch (Throwable e)
                {
                    DebugLog.log(Log.INFO, "RecursiveSearch", "done executing... (" + query + ") doInBackground:"+hashCode());
                    return (long) foundEntries.size();
                }
                DebugLog.log(Log.INFO, "RecursiveSearch", "done executing... (" + query + ") doInBackground:"+hashCode());
            }

            return (long) foundEntries.size();
        }

        @Override
        protected final Long doInBackground(Uri... uris)
        {
            return searchInBackground(uris);
        }

        @Override
        protected final void onPreExecute()
        {
            DebugLog.log(Log.INFO, "RecursiveSearch", "preexecute (" + query + ")");
            super.onPreExecute();
        }

        @Override
        protected final void onProgressUpdate(Integer... values)
        {
            onContentChanged();
        }

        @Override
        protected final void onPostExecute(Long aLong)
        {
            DebugLog.log(Log.INFO, "RecursiveSearch", "finished (" + query + ")");

            if (pendingRestart)
            {
                pendingRestart = false;
                onContentChanged();
            }
            onContentChanged();

            if (fragment != null)
                fragment.setProgressVisible(false);
        }

        @Override
        protected final void onCancelled()
        {
            DebugLog.log(Log.INFO, "RecursiveSearch", "cancel (" + query + ") onCancelled:"+hashCode());
            // A cancelled task skips onPostExecute, so it neither notifies nor hides the progress
            // indicator.
            pendingRestart = false;
        }
    }
}
