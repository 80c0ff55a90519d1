/*
 * Reads configuration from the "user.shared.preferences" store on every call; refresh does
 * nothing, as there is nothing to fetch for these values.
 */
package com.drasano.gimbalproximity.core.config;

import com.drasano.gimbalproximity.core.persistence.SharedPreferenceStore;

public final class UserConfiguration implements ConfigurationSource {

    @Override
    public final void refresh() {

    }

    @Override
    public final <T> T read(String key, Class<T> clazz) {
        return new SharedPreferenceStore<String>("user.shared.preferences").get(key, clazz);
    }

}
