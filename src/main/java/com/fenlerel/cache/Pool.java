/*
 * A store that hands out an object per acquire request and takes it back through recycle.
 */
package com.fenlerel.cache;

public interface Pool<Key, Data> extends Store<Key, Data>
{
    Object acquire(Object consumer, Key address, KeyCallback<Key, Data> callback);

    void recycle(Object token);
}
