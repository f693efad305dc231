/*
 * Loads each key at most once at a time. get waits while another thread loads the same key, then
 * tries lookup, and on a miss calls load outside the lock before waking the waiters.
 */
package com.fenlerel.cache;

import android.net.Uri;

import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings("unused")
public abstract class LoadingCache<T, Address>
{
    /**
     * A TreeSet without a comparator, so keys must be mutually Comparable.
     */
    private Set<Address> pendingKeys = new TreeSet<Address>();

    protected abstract Address toKey(Uri uri);

    protected abstract T load(Uri uri, Address address);

    protected abstract T lookup(Address address);

    public final T get(Uri uri)
    {
        Address key = toKey(uri);

        synchronized (pendingKeys)
        {
            while (pendingKeys.contains(key))
            {
                try
                {
                    // Interrupts are ignored, and the wait repeats until the key is released.
                    pendingKeys.wait();
                }
                catch (InterruptedException e)
                {
                    // nothing
                }
            }

            T result = lookup(key);
            if (result != null)
            {
                return result;
            }

            pendingKeys.add(key);
        }

        try
        {
            // If load throws, finally still clears the key so waiters don't block forever.
            return load(uri, key);
        }
        finally
        {
            synchronized (pendingKeys)
            {
                pendingKeys.remove(key);
                pendingKeys.notifyAll();
            }
        }
    }
}
