/*
 * Owns the map of entries that a background AsyncTask fills during a deep search and turns it into
 * the list the loader delivers. createSearchLoader picks the account subclass when the URI's
 * account supports recursive search and the local one otherwise. The constructor starts a first
 * task with an empty query; setQuery later stores the query, asks onQueryUpdated whether a restart
 * is due and notifies when the query switches between empty and non-empty. Tasks run one after
 * another on SEARCH_EXECUTOR, and loadData2 reads the ConcurrentHashMap while a task may still be
 * writing to it.
 */
package com.fenlerel.libfilemng.fragment.deepsearch;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fenlerel.libfilemng.cryptography.ProtectionManager;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.library.LibraryLoader2;
import com.fenlerel.office.AccountList;
import app.about.HiddenFilesSettings;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.logging.DebugLog;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class DeepSearchLoader extends ListEntryLoader
{
    /**
     * One worker thread shared by all loaders, so a restarted task starts only after the previous
     * one has returned.
     */
    public static final Executor SEARCH_EXECUTOR = Executors.newSingleThreadExecutor();

    private volatile boolean initialized = false;
    protected final Uri searchUri;
    protected final BaseAccount account;
    protected DeepSearchFragment fragment;
    private String query;
    /**
     * Keyed by entry URI, so an entry found twice is stored once; concurrent because a task writes
     * while loadData2 reads.
     */
    protected Map<Uri, IListEntry> foundEntries;
    protected AsyncTask<Uri, Integer, Long> searchTask;
    /**
     * Set by restartSearch and cleared when a task finishes or is cancelled.
     */
    protected boolean pendingRestart;
    protected boolean includeHidden;
    protected final boolean skipFolders;

    public static DeepSearchLoader createSearchLoader(Uri searchUri, DeepSearchFragment fragment, boolean skipFolders)
    {
        final BaseAccount acc = AccountList.getAccount(searchUri);

        if ((acc != null) && acc.isRecursiveSearchSupported())
        {
            return new AccountDeepSearchLoader(searchUri, fragment, skipFolders, acc);
        }
        else
        {
            return new LocalDeepSearchLoader(searchUri, fragment, skipFolders);
        }
    }

    protected DeepSearchLoader(Uri searchUri, DeepSearchFragment fragment, boolean skipFolders, BaseAccount account)
    {
        this.fragment = fragment;
        this.searchUri = searchUri;
        // A null account is looked up from the URI; the local subclass always passes null.
        if (account == null)
            this.account = AccountList.getAccount(searchUri);
        else
            this.account = account;

        foundEntries = new ConcurrentHashMap<Uri, IListEntry>();
        includeHidden = HiddenFilesSettings.isShowHiddenEnabled();
        this.skipFolders = skipFolders;
        // The first task starts from the constructor with an empty query, once the fields it
        // reads are set.
        query = "";
        searchTask = createSearchTask(query);
        searchTask.executeOnExecutor(SEARCH_EXECUTOR, searchUri);

        if (skipFolders)
        {
            LibraryLoader2.registerFragment(this);
        }
    }

    protected abstract AsyncTask<Uri, Integer, Long> createSearchTask(String queryText);

    /**
     * Folders are dropped only when skipFolders is set; files are always added.
     */
    private void addEntryIfVisible(List<IListEntry> entries, IListEntry entry)
    {
        if (!skipFolders || !entry.isDirectory())
        {
            entries.add(entry);
        }
    }

    /**
     * dst must be an ArrayList for the cast that reserves capacity.
     */
    private void addAllEntries(List<IListEntry> dst, Collection<IListEntry> src)
    {
        ((ArrayList<IListEntry>) dst).ensureCapacity(dst.size() + src.size());
        for (IListEntry entry : src)
        {
            addEntryIfVisible(dst, entry);
        }
    }

    /**
     * A file URI is dropped only if the file no longer exists on disk; other schemes are dropped
     * unconditionally. A notification follows even when nothing was removed.
     */
    public final void removeEntries(Collection<Uri> entriesToRemove)
    {
        if (entriesToRemove != null)
        {
            for (Uri uri : entriesToRemove)
            {
                if (uri.getScheme().equals("file"))
                {
                    if (!new File(uri.getPath()).exists())
                    {
                        foundEntries.remove(uri);
                    }
                }
                else
                {
                    foundEntries.remove(uri);
                }
            }
            onContentChanged();
        }
    }

    /**
     * Folders under the lib scheme are kept even when folders are skipped.
     */
    protected final boolean isHiddenFolder(IListEntry listEntry)
    {
        return skipFolders && listEntry.isDirectory() && !listEntry.getUri().getScheme().equals("lib");
    }

    @Override
    public final ListResult<IListEntry> loadData2()
    {
        ListResult<IListEntry> result = new ListResult<IListEntry>(new ArrayList<IListEntry>(0));

        if (foundEntries != null && foundEntries.size() > 0)
        {
            final List<IListEntry> entryList = new ArrayList<IListEntry>(0);
            // With a query every found entry is listed; without one only the search folder's
            // direct children are, since the local task also stores deeper entries.
            final boolean hasQuery = !TextUtils.isEmpty(query);
            if (hasQuery)
            {
                addAllEntries(entryList, foundEntries.values());
            }
            else
            {
                Set<Map.Entry<Uri, IListEntry>> mEntrySet = foundEntries.entrySet();
                String searchPath = UriUtils.trimTrailingSlash(searchUri);
                // For ftp the part from '?' on is cut, then a trailing slash, so the path compares
                // with the entries' parent paths.
                if (searchUri.getScheme().equals("ftp"))
                {
                    int index = searchPath.indexOf('?');
                    if (index >= 0)
                    {
                        searchPath = searchPath.substring(0, index);
                        if (searchPath.endsWith("/"))
                            searchPath = searchPath.substring(0, searchPath.lastIndexOf("/"));
                    }
                }
                for (Map.Entry<Uri, IListEntry> entry : mEntrySet)
                {
                    String entryPath = UriUtils.trimTrailingSlash(entry.getKey()).toString();
                    int index = entryPath.lastIndexOf('/');
                    if (index >= 0)
                    {
                        entryPath = entryPath.substring(0, index);
                        if (!hasQuery && !entryPath.equals(searchPath))
                        {
                            //Entries below the searched folder are shown only from the protected files folder,
                            //and only if the protection module is enabled
                            if (ProtectionManager.isProtectionEnabled() && entryPath.contains(searchPath))
                            {
                                // The rest of the parent path after searchPath and its slash must
                                // start with the protected folder name, compared
                                // case-insensitively.
                                String endOfPath = entryPath.substring(searchPath.length() + 1, entryPath.length());
                                if (endOfPath != null && endOfPath.toLowerCase(Locale.ENGLISH)
                                        .startsWith(".file_commander_files_do_not_delete"))
                                {
                                    addEntryIfVisible(entryList, entry.getValue());
                                }
                            }
                            continue;
                        }
                        addEntryIfVisible(entryList, entry.getValue());
                    }
                }
            }
            result = new ListResult<IListEntry>(entryList);
        }
        else if (searchTask == null || searchTask.getStatus() != AsyncTask.Status.FINISHED
                || searchTask.isCancelled())
        {
            result = null;
        }
        return result;
    }

    public final synchronized boolean setQuery(String queryString)
    {
        boolean restartNeeded = false;

        boolean empty = TextUtils.isEmpty(query);
        boolean newIsEmpty = TextUtils.isEmpty(queryString);

        // True exactly when the query switches between empty and non-empty, e.g. "" to "a" but not
        // "a" to "ab"; that switch changes which entries loadData2 lists, so it needs a
        // notification even without a restart.
        boolean wasEmpty = empty ^ newIsEmpty;

        if ((query != null && !query.equals(queryString)) ||
            (query == null && queryString != null))
        {
            query = queryString;
            // Whether the search restarts is left to the subclass; the base version returns false.
            restartNeeded = onQueryUpdated();
        }
        
        if (wasEmpty)
        {
            onContentChanged();
        }

        return restartNeeded;
    }

    protected boolean onQueryUpdated()
    {
        return false;
    }

    /**
     * Clears results before queuing the new task; the old task is not cancelled here.
     */
    public synchronized void restartSearch()
    {
        foundEntries.clear();
        pendingRestart = true;
        searchTask = createSearchTask(query);
        DebugLog.log(Log.INFO, "RecursiveSearch", "executeOnExecutor new");
        searchTask.executeOnExecutor(SEARCH_EXECUTOR, searchUri);
    }

    @Override
    public void onContentChanged()
    {
        notifyContentChanged();
    }

    /**
     * cancel(true) interrupts a running task; with no entries loadData2 then returns null.
     */
    @Override
    protected void onReset()
    {
        if (searchTask != null)
        {
            searchTask.cancel(true);
            searchTask = null;
        }
    }
}
