/*
 * Keeps data in a byte-bounded cache where readers pin entries while they use them. makeEntry
 * stores or replaces data for a key, then evicts unpinned entries from the front of the entries
 * list until the running total fits maxSize. Subclasses supply sizeOf and releaseData. Each Store
 * from getStore hands out Reader buckets. Each Reader pins at most one entry through its refCount
 * and moves it to the list position where makeEntry places entries. The map, the list and
 * currentSize must stay in step, with each listed entry's size counted once.
 */
package com.fenlerel.office.bitmapcache;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.cache.Bucket;
import com.fenlerel.cache.Keyed;
import com.fenlerel.cache.Loader;
import com.fenlerel.cache.Store;
import com.fenlerel.list.PlainLinkedList;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

public abstract class SizedCache<Key, Data> implements Loader<Key, Data> {
    /**
     * Both are in bytes as reported by sizeOf; currentSize sums every entry in the entries list,
     * including superseded entries that are still pinned.
     */
    private int maxSize, currentSize;
    private Map<Key, CacheEntry<Key, Data>> map;
    /**
     * The eviction scan in makeEntry walks this list from the front, while new and freshly read
     * entries are re-inserted through descendingIterator.
     */
    private PlainLinkedList<CacheEntry<Key, Data>> entries = new PlainLinkedList<CacheEntry<Key, Data>>();

    public static final class CacheEntry<Key, Data> implements Keyed<Key> {
        private Key key;
        private Data data;
        private int refCount;
        /**
         * Iterator left at the entry's own node, so the entry can be unlinked without searching
         * the list; null once evicted.
         */
        private ListIterator<CacheEntry<Key, Data>> listPosition;
        /**
         * Weak so that an entry held by a Reader does not keep its cache reachable; cleared on
         * eviction.
         */
        private WeakReference<SizedCache<Key, Data>> cacheRef;

        private CacheEntry(Key key, SizedCache<Key, Data> cache) {
            this.key = key;

            this.cacheRef = new WeakReference<SizedCache<Key, Data>>(cache);
        }

        @Override
        public final Key getKey() {
            return key;
        }

        @Override
        public final String toString() {
            return getClass().getName() +
                    "[data=" + data +
                    ", refCount=" + refCount +
                    "]";
        }
    }

    private SizedCache(int size, Map<Key, CacheEntry<Key, Data>> map) {
        this.maxSize = size;
        this.currentSize = 0;
        this.map = map;
    }

    // a third of the memory class (in MB), converted to bytes
    public SizedCache(Map<Key, CacheEntry<Key, Data>> map) {
        // Division binds before the shifts: a memory class of 64 gives 64 / 3 = 21, then 21 << 20
        // = 22020096 bytes.
        this(VersionCompatibilityUtils.getInstance().getMemoryClass() / 3 << 10 << 10, map);
    }

    protected abstract int sizeOf(Data data);

    protected abstract void releaseData(Data data);

    /**
     * A Reader sits in this Session's list while it pins something, so clear can release every pin
     * taken through this Session.
     */
    private final class Session implements Store<Key, Data> {
        PlainLinkedList<Reader> entries = new PlainLinkedList<Reader>();

        private final class Reader implements Bucket<Key, Data> {
            private CacheEntry<Key, Data> current;
            private ListIterator<Reader> position;

            @Override
            public final Keyed<Key> getKey() {
                return current;
            }

            @Override
            public final Data getData(Keyed<Key> k) {
                Data result = null;

                // Only entries made by makeEntry are expected here; any other Keyed type fails the
                // cast.
                final CacheEntry<Key, Data> entry = (CacheEntry<Key, Data>) k;

                if (entry != null && entry.data != null) {
                    // Re-reading the pinned entry returns its data without touching refCount or
                    // list order.
                    if (entry == current) {
                        result = current.data;
                    } else {
                        // The previous pin is dropped first, so a Reader never holds more than one
                        // entry.
                        release();

                        entries.add(this);
                        position = entries.descendingIterator();
                        position.previous();
                        current = entry;

                        if (current.data != null) {
                            final SizedCache<Key, Data> cache = current.cacheRef.get();

                            // Pinning makes the eviction scan skip this entry until release, and
                            // the move toward the recent end delays its eviction once it is
                            // unpinned.
                            ++current.refCount;
                            current.listPosition.remove();
                            current.listPosition = cache.entries.descendingIterator();
                            current.listPosition.add(current);
                            current.listPosition.previous();

                            result = current.data;
                        }
                    }
                } else {
                    // A null key or an evicted entry (its data nulled in makeEntry) yields null
                    // and also drops whatever this Reader held.
                    release();
                }

                return result;
            }

            @Override
            public final Data getDataFor(Key key) {
                // An unknown key gives a null map lookup and so behaves like an evicted entry.
                return getData(map.get(key));
            }

            @Override
            public final void release() {
                if (current != null) {
                    assert(current.refCount > 0);

                    --current.refCount;
                    current = null;

                    // Takes this Reader out of its Session's list, undoing the add in getData.
                    position.remove();
                    position = null;
                }
            }
        }

        @Override
        public final void clear() {
            for (Reader reader : entries) {
                reader.release();
            }
        }

        @Override
        public final Bucket<Key, Data> getEntries() {
            return new Reader();
        }
    }

    @Override
    public final Keyed<Key> makeEntry(Key key, Data data) {
        // Computed before the lookup but added to currentSize only after eviction, so the scan
        // below measures the total without the incoming data.
        final int entrySize = sizeOf(data);
        CacheEntry<Key, Data> entry = map.get(key);

        // A pinned entry keeps its data until it is evicted; a new entry takes over the key.
        if (entry != null && entry.refCount > 0 && entry.data != data) {
            entry = null;
        }

        // On reuse, the old size leaves the total and the entry is unlinked so it can be re-added
        // below. Old data is released only if it differs, so storing the same object again keeps
        // it alive and the size nets out.
        if (entry != null) {
            final Data oldData = entry.data;

            currentSize -= sizeOf(oldData);
            entry.listPosition.remove();

            if (oldData != data) {
                releaseData(oldData);
            }
        } else {
            // A fresh entry either fills an unused key or takes the key from a pinned entry; that
            // pinned entry stays listed and counted until it is evicted.
            entry = new CacheEntry<Key, Data>(key, this);

            map.put(key, entry);
        }

        for (Iterator<CacheEntry<Key, Data>> i = entries.iterator();
                i.hasNext() && currentSize > maxSize;) {
            final CacheEntry<Key, Data> e = i.next();

            if (e.refCount == 0) {
                final Data data1 = e.data;

                i.remove();
                // A superseded entry may no longer own its key; removing only when the map still
                // points to it keeps the newer entry reachable.
                if (map.get(e.key) == e) {
                    map.remove(e.key);
                }
                e.cacheRef = null;
                e.listPosition = null;
                // With data nulled, a later getData on this entry returns null instead of handing
                // out released data.
                e.data = null;
                currentSize -= sizeOf(data1);
                assert(currentSize >= 0);
                if (currentSize < 0) {
                    currentSize = 0;
                }
                releaseData(data1);
            }
        }

        // Linking happens after eviction, so the incoming entry is never evicted by its own
        // insertion.
        final ListIterator<CacheEntry<Key, Data>> position = entries.descendingIterator();
        position.add(entry);
        position.previous();
        entry.listPosition = position;
        entry.data = data;
        currentSize += entrySize;

        return entry;
    }

    @Override
    public final Store<Key, Data> getStore() {
        return new Session();
    }
}
