package com.drasano.gimbalproximity.core.config;

/**
 * A layer of configuration values; read gives null for a key the layer does not hold.
 */
public interface ConfigurationSource {

    void refresh();

    <T> T read(String key, Class<T> clazz);
}
