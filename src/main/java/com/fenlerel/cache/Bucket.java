/*
 * Gives a bucket's key, its data looked up by keyed entry or by address, and release.
 */
package com.fenlerel.cache;

public interface Bucket<Key, Data>
{
    Keyed<Key> getKey();

    Data getData(Keyed<Key> keyed);

    void release();

    Data getDataFor(Key address);
}
