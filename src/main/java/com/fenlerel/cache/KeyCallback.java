/*
 * Callback that receives a keyed entry.
 */
package com.fenlerel.cache;

public interface KeyCallback<Key, Data>
{
    void onKey(Keyed<Key> key);
}
