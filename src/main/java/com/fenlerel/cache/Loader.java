/*
 * Builds keyed entries from an address and data, and exposes its store.
 */
package com.fenlerel.cache;

public interface Loader<Key, Data>
{
    Keyed<Key> makeEntry(Key address, Data data);

    Store<Key, Data> getStore();

}
