/*
 * Callback receiving a single data result.
 */
package com.fenlerel.cache;

public interface ResultCallback2<Data>
{
    void onResult(Data data);
}
