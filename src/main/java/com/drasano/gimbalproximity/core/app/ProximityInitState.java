package com.drasano.gimbalproximity.core.app;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * Whether Proximity.initialize has run: the context is held and an app id stored.
 */
public final class ProximityInitState {

    private ProximityInitState() {
    }

    public static boolean isInitialized() {
        ApplicationHolder holder = ApplicationHolder.getInstance();
        return holder != null && new ProximityPreferences(holder.getContext()).getAppId() != null;
    }
}
