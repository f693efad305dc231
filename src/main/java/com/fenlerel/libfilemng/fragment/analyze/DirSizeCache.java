/*
 * Index of cumulative directory sizes under one root. buildIndex walks the tree once, storing for
 * each directory the total bytes of regular files beneath it, skipping symlinks, then sorts
 * entries by path so lookups use binary search. refresh re-examines one changed directory, drops
 * subtrees of children that vanished, scans new children, recomputes the directory's size, and
 * adds the difference to each cached ancestor. buildIndex must run before refresh or getSize.
 * Setting cancelled makes scans throw LoadingCanceledException.
 */
package com.fenlerel.libfilemng.fragment.analyze;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DirSizeCache
{
    /**
     * Ordered by File.compareTo, so the sorted list is in path order. size is -1 for a directory
     * whose listing failed.
     */
    private static final class CacheEntry implements Comparable<CacheEntry>
    {
        public final File file;
        public long size;

        public CacheEntry(File file)
        {
            this.file = file;
        }

        @Override
        public final int compareTo(CacheEntry o)
        {
            return file.compareTo(o.file);
        }

        @Override
        public final String toString()
        {
            return file.toString();
        }
    }

    /**
     * Relies on the list being sorted; a negative result means the path is not indexed.
     */
    private static int findEntryIndex(List<CacheEntry> entries, File file)
    {
        CacheEntry key = new CacheEntry(file);

        return Collections.binarySearch(entries, key);
    }

    public static class LoadingCanceledException extends RuntimeException {}

    volatile boolean cancelled = false;


    /**
     * Adds the entry before descending and returns the subtree's bytes. A directory with a 10-byte
     * file and a subdirectory holding a 5-byte file records 5 and 15. An unreadable directory is
     * stored as -1 but adds 0 to its parent.
     */
    private long scanDirectory(List<CacheEntry> list, File file, boolean checkAbort)
    {
        CacheEntry entry = new CacheEntry(file);
        list.add(entry);

        File listing[] = file.listFiles();
        if (listing != null)
        {
            for (File f : listing)
            {
                if (checkAbort && cancelled)
                    throw new LoadingCanceledException();

                if (isSymlink(f))
                    continue;

                if (f.isFile())
                {
                    entry.size += f.length();
                }
                else if (f.isDirectory())
                {
                    entry.size += scanDirectory(list, f, checkAbort);
                }
            }

            return entry.size;
        }
        else
        {
            entry.size = -1;
            return 0;
        }
    }

    public final File root;

    public DirSizeCache(File root)
    {
        this.root = normalize(root);
    }

    private ArrayList<CacheEntry> entries = null;

    /**
     * Runs only once; a second call throws IllegalStateException.
     */
    public final synchronized void buildIndex()
    {
        if (entries != null)
            throw new IllegalStateException();

        entries = new ArrayList<CacheEntry>();

        scanDirectory(entries, root, true);

        Collections.sort(entries);
    }

    /**
     * Null is never contained; any other path is contained when it equals the root or lies beneath
     * it.
     */
    public final boolean contains(File dir)
    {
        if (dir == null)
            return false;

        return isInside(root, dir);
    }

    /**
     * Refresh a sub folder after files changed.
     *
     * @param dir the changed folder
     * @return true if scanning new folders was canceled
     */
    public final synchronized boolean refresh(File dir)
    {
        new StringBuilder("dsc refresh root=").append(root).append("     path=").append(dir);
        // Clears a previous cancellation so it does not abort this refresh's scans.
        cancelled = false;

        CacheEntry entry;
        int index;
        boolean cancelRequested = false;

        // A path outside the root throws IllegalArgumentException.
        dir = normalize(dir);
        if (!contains(dir))
            throw new IllegalArgumentException(dir.toString());

        // Locate the parent directory, going up in the tree as necessary
        for (index = findEntryIndex(entries, dir); index < 0; index = findEntryIndex(entries, dir))
        {
            // Walks up to the nearest indexed ancestor: a new /r/a/b/c with only /r/a indexed
            // refreshes /r/a.
            dir = dir.getParentFile();
        }
        if (index < 0)
            throw new IllegalArgumentException(dir.toString());

        entry = entries.get(index);

        // Collects indexed direct children from the entries after dir. Because '-' sorts before
        // '/', a sibling such as /r/a-x lies between /r/a and /r/a/b, so paths below the prefix
        // are skipped and the first one past it ends the range.
        List<CacheEntry> sentry = new ArrayList<CacheEntry>(50);
        String prefix = dir.toString() + "/";
        for (int i = index + 1; i < entries.size(); i++)
        {
            CacheEntry e = entries.get(i);
            String s = e.file.toString();
            if (!s.startsWith(prefix))
            {
                // Siblings such as "name-x" sort between dir and its children.
                if (s.compareTo(prefix) < 0)
                    continue;
                break;
            }

            if (e.file.getParentFile().equals(dir))
                sentry.add(e);
        }

        // The old size is kept to compute the change passed to ancestors.
        long originalSize = entry.size;
        entry.size = 0;

        // remove subfolders after deleting
        for (CacheEntry e : sentry)
        {
            // A child that still exists keeps its cached size, with -1 counted as 0. A vanished
            // child, or one that is no longer a directory, is removed with all its descendants.
            if (e.file.exists() && e.file.isDirectory())
            {
                entry.size += Math.max(0, e.size);
                continue;
            }

            removeSubtree(e.file);
        }

        // find new directories
        File entryFiles[] = entry.file.listFiles();
        // An unreadable listing is treated as empty, so only kept children count toward the size.
        if (entryFiles == null)
            entryFiles = new File[0];

        List<File> newDirs = new ArrayList<File>();

        for (File f : entryFiles)
        {
            if (isSymlink(f))
                continue;

            if (f.isFile())
            {
                entry.size += f.length();
            }
            else if (f.isDirectory())
            {
                // sentry was filled in sorted order, so binary search on it works; directories not
                // found there are new.
                if (findEntryIndex(sentry, f) < 0)
                    newDirs.add(f);
            }
        }

        if (newDirs.size() > 0)
        {
            long added = 0;

            try
            {
                // New entries are gathered apart and merged only when every new directory finishes
                // scanning. On cancellation they are discarded and true is returned, though file
                // sizes and kept children are already counted.
                ArrayList<CacheEntry> entries = new ArrayList<CacheEntry>(newDirs.size());
                for (File f : newDirs)
                    added += scanDirectory(entries, f, true);
                this.entries.addAll(entries);
                entry.size += added;
            }
            catch (LoadingCanceledException e)
            {
                cancelRequested = true;
            }
        }

        // The appended entries are out of order until this sort.
        Collections.sort(entries);

        // propagate the size change to all cached ancestors
        long dirty = entry.size - originalSize;
        // Adds the change to each ancestor up to and including the root; contains stops the walk
        // above the root. A growth of 100 bytes adds 100 to every such ancestor.
        if (dirty != 0)
        {
            do
            {
                dir = dir.getParentFile();
                if (!contains(dir))
                    break;

                int idx = findEntryIndex(entries, dir);
                entries.get(idx).size += dirty;
            } while (true);
        }


        return cancelRequested;
    }

    /**
     * Returns -1 both for a path that is not indexed and for an indexed directory that could not
     * be listed.
     */
    public final synchronized long getSize(File dir)
    {
        dir = normalize(dir);

        int idx = findEntryIndex(entries, dir);
        if (idx < 0)
        {
            new StringBuilder("not contained in cache: ").append(dir);
            return -1; // not found in cache
        }

        return entries.get(idx).size;
    }

    /**
     * Trims the path, collapses repeated separators, drops a trailing separator except for "/",
     * and rejects "/../" or "/./" segments with IllegalArgumentException. "/a//b/" becomes "/a/b".
     */
    private static String normalizePath(String s)
    {
        String ds = s;
        s = File.separator;

        ds = ds.trim();

        do
        {
            String nds = ds.replace(s + s, s);
            if (nds.equals(ds))
                break;
            ds = nds;
        } while (true);

        if (ds.endsWith(s) && !ds.equals("/"))
            ds = ds.substring(0, ds.length() - 1);

        String relative1 = s + ".." + s;
        String relative2 = s + "." + s;

        if (ds.contains(relative1) || ds.contains(relative2))
            throw new IllegalArgumentException(ds);

        return ds;
    }

    /**
     * The path is made absolute first, so relative input is resolved against the working
     * directory.
     */
    public static File normalize(File f)
    {
        f = new File(normalizePath(f.getAbsolutePath()));
        return f;
    }

    /**
     * Removes f and all its descendants. In sorted order descendants are contiguous, beginning at
     * the first entry not below f's path plus a separator.
     */
    private void removeSubtree(File f)
    {
        int idx = findEntryIndex(entries, f);
        if (idx < 0)
            throw new IllegalArgumentException(f.toString());

        String prefix = f.toString() + "/";

        // Siblings such as "name-x" may sort between f and its descendants.
        int start;
        for (start = idx + 1; start < entries.size(); start++)
        {
            if (entries.get(start).file.toString().compareTo(prefix) >= 0)
                break;
        }

        int end;
        for (end = start; end < entries.size(); end++)
        {
            String s = entries.get(end).file.toString();
            if (!s.startsWith(prefix))
                break;
        }
        entries.subList(start, end).clear();
        entries.remove(idx);
    }

    /**
     * Containment requires a separator boundary, so /r/ab is not inside /r/a. A parent of "/"
     * contains every path.
     */
    public static boolean isInside(File parent, File file)
    {
        file = normalize(file);
        parent = normalize(parent);

        if (!parent.getPath().equals("/"))
        {
            String fn = file.toString();
            String rn = parent.toString();

            if (!fn.startsWith(rn))
                return false;
            if (fn.length() == rn.length())
                return true;

            return fn.charAt(rn.length()) == File.separatorChar;
        }

        return true;
    }

    /**
     * Treats f as a link when its canonical path differs from its parent's canonical path joined
     * with its name, which is what a link in the last component causes.
     */
    public static boolean isSymlink(File f)
    {
        try
        {
            String parentCanon;

            parentCanon = f.getParentFile().getCanonicalPath();

            return !(f.getCanonicalPath().equals(new File(parentCanon, f.getName()).toString()));
        }
        catch (IOException e)
        {
            // unresolvable paths are treated as links
            return true;
        }
    }

}
