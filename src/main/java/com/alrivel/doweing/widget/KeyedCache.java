/*
 * Keeps a list of values per key in a HashMap, creating the list on a key's first put and
 * appending after that; duplicate values are kept.
 */
package com.alrivel.doweing.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Several values under one key, in the order they were added: null for a key with none.
 */
public class KeyedCache<K, V> {

    private final HashMap<K, ArrayList<V>> values = new HashMap<>();

    public void put(K key, V value) {
        ArrayList<V> list = values.get(key);
        if (list == null) {
            list = new ArrayList<>();
            values.put(key, list);
        }
        list.add(value);
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change the cache.
     */
    public ArrayList<V> get(K key) {
        return values.get(key);
    }

    /** Takes the key's values out and hands them back. */
    public ArrayList<V> remove(K key) {
        return values.remove(key);
    }

    public void clear() {
        values.clear();
    }

    /**
     * This is the map's live key view, so put, remove and clear change it.
     */
    public Set<K> keySet() {
        return values.keySet();
    }

    /** The number of keys. */
    public int size() {
        return values.size();
    }
}
