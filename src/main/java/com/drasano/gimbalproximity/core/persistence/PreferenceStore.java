package com.drasano.gimbalproximity.core.persistence;

import java.util.List;

/**
 * A named store of values under string keys.
 */
public interface PreferenceStore<T> {

    void put(String key, T value);

    /**
     * The value under the key read as the given type, or null if there is none.
     */
    <V> V get(String key, Class<V> type);

    void remove(String key);

    void clear();

    List<T> getAll(Class<T> type);

    int size();
}
