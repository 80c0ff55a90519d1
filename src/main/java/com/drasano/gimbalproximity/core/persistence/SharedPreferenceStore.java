/*
 * Each put serializes the value with JsonHelper and commits synchronously, while get and getAll
 * parse it back with the type the caller gives. Writes lock the store but reads do not. The file
 * is reopened through ApplicationHolder on every call, so init must have run first.
 */
package com.drasano.gimbalproximity.core.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps its values as JSON in the private SharedPreferences file of its name, opened through the
 * context in ApplicationHolder. With a capacity, putting a new key into a full store first drops
 * one of the stored entries.
 */
public class SharedPreferenceStore<T> implements PreferenceStore<T> {

    private final String name;
    private final int capacity;

    public SharedPreferenceStore(String name) {
        // Integer.MAX_VALUE as the capacity means the store never fills in practice.
        this(name, Integer.MAX_VALUE);
    }

    public SharedPreferenceStore(String name, int capacity) {
        this.name = name;
        this.capacity = capacity;
    }

    private SharedPreferences preferences() {
        return ApplicationHolder.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void put(String key, T value) {
        SharedPreferences preferences = preferences();
        SharedPreferences.Editor editor = preferences.edit();
        Map<String, ?> entries = preferences.getAll();
        // Only a new key can evict, since replacing an existing key keeps the count. The dropped
        // key is the first one the map's iterator yields, so it is not picked by age. The removal
        // and the new value commit in one edit.
        if (!entries.containsKey(key) && entries.size() >= capacity) {
            editor.remove(entries.keySet().iterator().next());
        }
        editor.putString(key, JsonHelper.toJson(value)).commit();
    }

    @Override
    public <V> V get(String key, Class<V> type) {
        String json = preferences().getString(key, null);
        return json == null ? null : JsonHelper.fromJson(json, type);
    }

    @Override
    public synchronized void remove(String key) {
        preferences().edit().remove(key).commit();
    }

    @Override
    public synchronized void clear() {
        preferences().edit().clear().commit();
    }

    @Override
    public List<T> getAll(Class<T> type) {
        List<T> values = new ArrayList<T>();
        for (Object json : preferences().getAll().values()) {
            // Each value is read as a string, which holds for every entry written by put.
            values.add(JsonHelper.fromJson((String) json, type));
        }
        return values;
    }

    @Override
    public int size() {
        return preferences().getAll().size();
    }
}
