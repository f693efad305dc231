/*
 * Map-backed cache filled on demand. getOrLoad calls load only on a miss and stores non-null
 * results, so a null result is loaded again on the next call. Nothing here is synchronized;
 * callers hold their own lock.
 */
package com.fenlerel.libfilemng.fragment.analyze;

import java.util.HashMap;
import java.util.Map;

final class LazyCache<K, V>
{
    public interface CacheSource<K, V>
    {
        K getKey();

        V load();

        void release();
    }

    Map<K, V> map = new HashMap<K, V>();

    public final V getOrLoad(CacheSource<K, V> source)
    {
        K k = source.getKey();

        V v = map.get(k);

        if (v == null)
        {
            v = source.load();
            if (v != null)
                map.put(k, v);
        }

        return v;
    }

    public final void clear()
    {
        map.clear();
    }

    public final void remove(K key)
    {
        map.remove(key);
    }
}
