/*
 * Caches open ZipFile objects per archive version. toKey turns a zip URI into a CacheKey.
 * createEntry gets the local File for the key's URI from DateModifiedCache, opens a ZipFile on it
 * and records it. findValid returns a recorded ZipFile only while it is still reachable and
 * matches the key's entryName.
 */
package com.fenlerel.archive.zip;

import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.cache.LoadingCache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.ZipFile;

public final class ZipFileCache extends LoadingCache
{
    private static ZipFileCache instance;
    /**
     * Values are soft references, so the garbage collector may reclaim idle archives when memory
     * runs low.
     */
    private Map<CacheKey, SoftReference<ZipFile>> zipFiles = new HashMap<CacheKey, SoftReference<ZipFile>>();

    private ZipFileCache()
    {
        // empty
    }

    public static ZipFileCache getInstance()
    {
        if (instance == null)
            instance = new ZipFileCache();
        return instance;
    }

    @Override
    protected final Object toKey(Uri uri)
    {
        return ZipUtils.createCacheKey(uri);
    }

    @Override
    protected final Object createEntry(Uri uri, Object key)
    {
        CacheKey cacheKey = (CacheKey) key;
        File file = (File) DateModifiedCache.getInstance().get(cacheKey.uri);
        // The key's entryName is passed as the second constructor argument.
        ZipFile zipFile = new ZipFile(file, cacheKey.entryName);
        zipFiles.put(cacheKey,
                new SoftReference<ZipFile>(zipFile));
        return zipFile;
    }

    @Override
    protected final Object findValid(Object key)
    {
        CacheKey cacheKey = (CacheKey) key;
        SoftReference<ZipFile> zipFileRef = zipFiles
                .get(cacheKey);
        if (zipFileRef != null) {
            ZipFile zipFile = zipFileRef.get();
            String entryName = cacheKey.entryName;
            // CacheKey equality ignores entryName, so a lookup can hit a ZipFile opened with a
            // different one. The c_3 check rejects that case, and a later createEntry then
            // replaces the map slot.
            if ((zipFile != null)
                    && ((TextUtils.isEmpty(entryName)) || entryName
                            .equals(zipFile.c_3)))
                return zipFile;
        }
        return null;
    }
}
