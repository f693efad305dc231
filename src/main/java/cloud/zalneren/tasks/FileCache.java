package cloud.zalneren.tasks;

import androidx.core.util.ObjectsCompat;

import java.io.File;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Class representing a cache of files on the filesystem.
 */
public class FileCache {
    /**
     * Ordered oldest first, so first() is always the next entry to evict.
     */
    public SortedSet<CacheEntry> entries;
    /**
     * Running total of entry file sizes in bytes; kept in step by removeEntry.
     */
    public long currentSize = 0;
    public final long maxSize;

    /**
     * Cache entry descriptor: a file and its last-modified time, ordered oldest first.
     */
    public class CacheEntry implements Comparable {
        public File file;
        public long lastModified;

        public CacheEntry(File file) {
            this.file = file;
            lastModified = file.lastModified();
        }

        @Override
        public int compareTo(Object other) {
            // Entries compare by last-modified time, then by file name; they are equal and hashed by file name only.
            int c = Long.compare(lastModified, ((CacheEntry)other).lastModified);
            return c != 0 ? c : file.getName().compareTo(((CacheEntry)other).file.getName());
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (other == null || getClass() != other.getClass())
                return false;
            CacheEntry that = (CacheEntry) other;
            return ObjectsCompat.equals(file.getName(), that.file.getName());
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(file.getName());
        }
    }


    /**
     * Constructs a new FileCache. Here we'll discover what files are already here
     *
     * @param cacheDir dir hosting this file cache
     * @param maxSize  maximum directory size allowed
     * @param suffix   suffix of recognized files
     */
    public FileCache(File cacheDir, long maxSize, String suffix) {
        // Only plain files ending in the suffix are counted; other files in the directory don't
        // count toward the size.
        this.maxSize = maxSize;

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File[] files = cacheDir.listFiles();
        entries = Collections.synchronizedSortedSet(new TreeSet());
        for (File file : files) {
            if (!file.isDirectory() &&
                    file.getName().endsWith(suffix)) {
                entries.add(new CacheEntry(file));
                currentSize += file.length();
            }
        }
        // Files found at start-up may already exceed the limit, so the cache is trimmed at once.
        trimToSize();
    }

    public final void removeEntry(CacheEntry entry) {
        if (entry == null) {
            return;
        }
        File f = entry.file;
        long len = f.length();
        if (!f.delete()) {
            String message = "failed to delete " + f;
        }
        // The size drops even when the file could not be deleted.
        currentSize -= len;
        entries.remove(entry);
        entries.size();
    }


    public final void trimToSize() {
        // Evicts oldest entries until the total fits; if the set runs empty first, first() throws
        // and the total is reset to 0.
        while (currentSize > maxSize) {
            try {
                CacheEntry eldest = entries.first();
                removeEntry(eldest);
            } catch (Exception e) {
                String message = "while trimming: " + e;
                currentSize = 0;
                break;
            }
        }
    }


}
