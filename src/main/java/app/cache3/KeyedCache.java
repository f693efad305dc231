package app.cache3;

import android.net.Uri;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base for caches where only one download per key runs at a time. Callers asking for a key that is
 * already being fetched wait, then reuse the stored result.
 */
public abstract class KeyedCache<T, Address> {

    // Keys of all entries that are currently being downloaded.
    public Set<Address> pending = new TreeSet<Address>();

    public abstract Address toKey(Uri uri);

    public abstract T lookup(Address fileName);

    public abstract T download(Uri uri, Address fileName) throws IOException;

    public final T get(Uri uri) throws IOException {
        Address fileName = toKey(uri);

        // If we have the file, return it. If we must download it, lock
        // during the download so there is no duplicate downloads.
        synchronized (pending) {
            // Use a loop, not an if: notifyAll wakes every waiter, including those waiting on
            // other keys, so the key must be rechecked.
            while (pending.contains(fileName)) {
                try {
                    pending.wait();
                } catch (InterruptedException e) {
                    // Continue
                }
            }
            T result = lookup(fileName);
            if (result != null) {
                return result;
            }
            // Mark the key while still holding the lock, so later callers wait instead of starting
            // a second download.
            pending.add(fileName);
        }

        // Download.
        try {
            return download(uri, fileName);
        } finally {
            // Clear the mark even when the download throws, so waiters wake, call lookup again and
            // may retry themselves.
            synchronized (pending) {
                pending.remove(fileName);
                pending.notifyAll();
            }
        }
    }
}
