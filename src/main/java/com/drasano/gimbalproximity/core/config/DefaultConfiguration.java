package com.drasano.gimbalproximity.core.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in values, used when neither the user nor the server gave one.
 */
public final class DefaultConfiguration implements ConfigurationSource {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public DefaultConfiguration() {
        // Seconds between sighting uploads.
        values.put("proximity-sightings-upload-interval", Integer.valueOf(300));
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final <T> T read(String key, Class<T> clazz) {
        Object value = values.get(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }
}
