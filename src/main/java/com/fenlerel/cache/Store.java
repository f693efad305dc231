/*
 * Exposes its entries as a Bucket and can be cleared.
 */
package com.fenlerel.cache;

public interface Store<Key, Data>
{
    Bucket<Key, Data> getEntries();

    void clear();
}
