/*
 * Identifies a cached archive by its Uri and modification timestamp, with a name carried
 * alongside. Ordering, equality and hashing all use only the Uri and the timestamp, so two keys
 * that differ just in name count as the same key.
 */
package app.cache.zip;

import android.net.Uri;

public final class CacheKey implements Comparable {
    public final Uri uri;
    public final long timestamp;
    public final String name;

    public CacheKey(Uri uri, long timestamp, String name) {
        this.uri = uri;
        this.timestamp = timestamp;
        this.name = name;
    }

    @Override
    public int compareTo(Object o) {
        CacheKey other = (CacheKey) o;
        int result;

        if (other == null) {
            result = 1;
        } else {
            // The Uri order decides first, and the timestamp sign decides a tie: timestamps 100
            // against 250 give signum(-150) = -1.
            result = uri.compareTo(other.uri);

            if (result == 0) {
                result = Long.signum(timestamp - other.timestamp);
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }

        CacheKey other = (CacheKey) o;

        if (!uri.equals(other.uri)) {
            return false;
        }

        if (timestamp != other.timestamp) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Adds the two hashes and leaves out name, which keeps hashCode consistent with equals.
        int hash = uri.hashCode();
        hash += Long.valueOf(timestamp).hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return CacheKey.class.getName() + "(" + uri + ", " + timestamp + ", " + name + ")";
    }
}
