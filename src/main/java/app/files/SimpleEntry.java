/*
 * Mutable Map.Entry pair kept in public fields; setValue returns the replaced value. equals and
 * hashCode are Object's identity versions.
 */
package app.files;

import java.util.Map;

public class SimpleEntry<K, V> implements Map.Entry<K, V> {
    public V value;
    public K key;

    public SimpleEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        V previous_value = this.value;
        this.value = value;
        return previous_value;
    }
}
