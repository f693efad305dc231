/*
 * Holds process-wide concurrent caches: VaultFile sessions per file with a counter, and a string
 * cache. The string cache's estimated size is kept in cacheBytes, and the cache is emptied whole
 * once that size passes SESSION_CACHE_SIZE.
 */
package app.vault.crypto;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SmallStringCache {
    public static final ConcurrentHashMap<File, VaultFileInput> sessionsByFile = new ConcurrentHashMap<>();
    public static final AtomicInteger sessionCount = new AtomicInteger();
    // Upper bound, in bytes, of the cached strings before the cache is cleared
    public static final int SESSION_CACHE_SIZE = 1024 * 1024;
    public static final ConcurrentHashMap<String, String> stringCache = new ConcurrentHashMap<>();
    public static final AtomicInteger cacheBytes = new AtomicInteger();

    public static void putCached(String fileName, String clearName) {
        // Only a new key adds to the size. A duplicate key keeps the stored value and leaves the
        // count unchanged.
        if (stringCache.putIfAbsent(fileName, clearName) == null) {
            int nameLength = fileName.length();
            int charCount = clearName.length() + nameLength;
            // Counts two bytes per char. For example, a 10-char key with a 20-char value adds 60
            // bytes.
            int addBytes = charCount * 2;
            int totalBytes = cacheBytes.addAndGet(addBytes);
            // Going past 1 MiB clears every entry, including the one just added, and restarts the
            // count at zero.
            if (totalBytes > SESSION_CACHE_SIZE) {
                stringCache.clear();
                cacheBytes.set(0);
            }
        }
    }
}
