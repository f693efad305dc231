/*
 * Keeps one shared pair of caches keyed by root directory: directory-size indexes and per-category
 * statistics, each filled on demand through a LazyCache source. refreshUri and refreshPath queue a
 * changed path and at once drop category results whose root contains it. Queued paths are applied
 * to the size indexes only on the next getDirSizeCache call. Every method except refreshUri and
 * the private helper is synchronized on the singleton, so the pending set and both maps are used
 * under one lock.
 */
package com.fenlerel.libfilemng.fragment.analyze;

import android.net.Uri;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class AnalyzeCacheManager
{
    public static final AnalyzeCacheManager INSTANCE = new AnalyzeCacheManager();

    /**
     * Changed paths from refreshPath that the size indexes have not yet applied; cleared only
     * after every refresh finishes without cancellation.
     */
    private Set<File> pendingPaths = new HashSet<File>();

    private final LazyCache<File, DirSizeCache> dirSizeCaches = new LazyCache<File, DirSizeCache>();

    private final LazyCache<File, Map<Category, CategoryStats>> categoryCaches = new LazyCache<File, Map<Category, CategoryStats>>();

    public synchronized DirSizeCache getDirSizeCache(LazyCache.CacheSource<File, DirSizeCache> source)
    {
        boolean aborted = false;

        // Each pending path is applied to every cached index whose root contains it. A cancelled
        // refresh stops both loops and returns null with pendingPaths kept, so the next call
        // applies them again.
        for (DirSizeCache cache : dirSizeCaches.map.values())
        {
            for (File path : pendingPaths)
            {
                if (cache.contains(path))
                {
                    aborted = cache.refresh(path);
                    if (aborted)
                        break;
                }
            }
            if (aborted)
                break;
        }

        if (aborted)
            return null;

        pendingPaths.clear();
        return dirSizeCaches.getOrLoad(source);
    }

    public synchronized void clearAll()
    {
        dirSizeCaches.clear();
        categoryCaches.clear();
    }

    /**
     * Drops each category result whose root key equals or is an ancestor of path, since its counts
     * may now be stale; its only caller holds the lock.
     */
    private void invalidateCategoryCaches(File path)
    {
        Iterator<Map.Entry<File, Map<Category, CategoryStats>>>
                iterator = categoryCaches.map.entrySet().iterator();
        while (iterator.hasNext())
            if (DirSizeCache.isInside(iterator.next().getKey(), path))
                iterator.remove();

    }

    public void refreshUri(Uri uri)
    {
        // Only file-scheme URIs map to a local path; any other scheme is ignored.
        if ("file".equals(uri.getScheme()))
            refreshPath(new File(uri.getPath()));
    }

    public synchronized void refreshPath(File path)
    {
        new StringBuilder("refreshCacheForPath: ").append(path);
        pendingPaths.add(path);
        invalidateCategoryCaches(path);
    }

    public synchronized Map<Category, CategoryStats> getCategories(LazyCache.CacheSource<File, Map<Category, CategoryStats>> source)
    {
        return categoryCaches.getOrLoad(source);
    }

    /**
     * Unlike refreshPath, which works by containment, this removes only the results stored under
     * exactly this key.
     */
    public synchronized void invalidate(File file)
    {
        dirSizeCaches.remove(file);
        categoryCaches.remove(file);

    }
}
