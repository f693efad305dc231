/*
 * Requests data for an address on behalf of a consumer and reports it through a callback.
 */
package com.fenlerel.cache;

import com.fenlerel.util.Callback;

public interface Fetcher<Key, Data>
{
    Callback fetch(Object consumer, Key address, ResultCallback2<Data> callback);
}
