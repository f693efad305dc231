/*
 * Anything that can report its key.
 */
package com.fenlerel.cache;

public interface Keyed<Key>
{
    Key getKey();
}
