/*
 * On the first getInstance call, lazily builds one config that reads the base URL once, through
 * the held context. ApplicationHolder.init must have run before that call, and later changes to
 * the settings file are not seen.
 */
package com.drasano.gimbalproximity.core.config;

import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.zalsavo.faar.service.util.UserContextProperties;

/**
 * The backend's base URL, "proximity.base.url" in the SDK's settings file.
 */
public final class ProximityConfig {

    private static ProximityConfig instance;

    private final String baseUrl;

    private ProximityConfig() {
        baseUrl = new UserContextProperties(ApplicationHolder.getInstance().getContext()).getProperty("proximity.base.url");
    }

    public static synchronized ProximityConfig getInstance() {
        if (instance == null) {
            instance = new ProximityConfig();
        }
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
