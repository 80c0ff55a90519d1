/*
 * Combines several configuration sources into one, tried in the order they were added. read
 * returns the first non-null value, so an earlier source overrides a later one, and refresh passes
 * through to every source in that order.
 */
package com.drasano.gimbalproximity.core.config;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.LinkedList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class CompositeConfiguration implements ConfigurationSource {


    private static final com.ralrelix.logging.Logger log = ProximityPreferences.createLogger(CompositeConfiguration.class.getSimpleName());

    /**
     * Order of insertion is lookup priority; an empty list makes read return null.
     */
    private List<ConfigurationSource> sources = new LinkedList<ConfigurationSource>();

    @Override
    public final void refresh() {
        if (!CollectionUtils.isEmpty(sources)) {
            for (ConfigurationSource source : sources) {
                // Unlike read, a failure here is not caught, so a throwing source stops the
                // remaining sources from refreshing.
                source.refresh();
            }
        }
    }

    @Override
    public final <T> T read(String key, Class<T> clazz) {
        if (!CollectionUtils.isEmpty(sources)) {
            for (ConfigurationSource source : sources) {
                // A source that throws is logged and skipped, so the lookup falls through to the
                // next source instead of failing.
                try {
                    T value = source.read(key, clazz);
                    if (value != null) {
                        return value;
                    }
                } catch (Exception e) {
                    log.debug("error occurred while reading configuration", e);
                }
            }
        }
        return null;
    }

    public final void addSource(ConfigurationSource source) {
        sources.add(source);
    }


}
