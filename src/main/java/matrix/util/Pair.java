/*
 * Holds a fixed key and value that never change after construction; make is the only way to build
 * one, because the constructor is private.
 */
package matrix.util;

/**
 * Two values, a key and a value.
 */
public class Pair<K, V> {

    private final K _key;
    private final V _value;

    private Pair(K key, V value) {
        _key = key;
        _value = value;
    }

    public static <K, V> Pair<K, V> make(K key, V value) {
        return new Pair<>(key, value);
    }

    public K getKey() {
        return _key;
    }

    public V getValue() {
        return _value;
    }
}
