/*
 * Identifies one version of a zip archive for caching by the archive's URI and its last-modified
 * time, and also carries an entry name. Ordering, equality and hashing use only the URI and the
 * timestamp, so keys that differ only in entryName are equal.
 */
package com.fenlerel.archive.zip;

import android.net.Uri;

public final class CacheKey implements Comparable
{
    final Uri uri;
    private final long lastModified;
    final String entryName;

    public CacheKey(Uri uri, long lastModified, String entryName)
    {
        this.uri = uri;
        this.lastModified = lastModified;
        this.entryName = entryName;
    }

    @Override
    public final int compareTo(Object another)
    {
        CacheKey anot = (CacheKey) another;
        if (anot == null)
            return 1;
        int cmp = uri.compareTo(anot.uri);
        if (cmp == 0)
            cmp = Long.signum(lastModified - anot.lastModified);
        return cmp;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (o instanceof CacheKey) {
            CacheKey other = (CacheKey) o;
            return uri.equals(other.uri)
                    && lastModified == other.lastModified;
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        return uri.hashCode() + Long.valueOf(lastModified).hashCode();
    }

    @Override
    public final String toString()
    {
        return getClass().getName() + '(' + uri + ", " + lastModified + ", " +
                entryName + ')';
    }
}
