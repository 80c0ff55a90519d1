/*
 * Wraps a LocationProvider so that every fix it yields, whether new or refined, is also pushed to
 * the registered LocationListeners before being returned to the caller. A null result is returned
 * as is and no listener is called.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.LocationListener;
import com.zalsavo.faar.service.location.sensors.CurrentLocationSensor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Obtains fixes from a LocationProvider and passes them on to registered listeners.
 */
public class LocationBroadcaster implements CurrentLocationSensor {
    private static Logger log;
    private final LocationProvider provider;
    /**
     * Copy-on-write list, so iteration in notifyListeners works on a snapshot; the synchronized
     * blocks also serialize add, remove and notification.
     */
    private final List<LocationListener> listeners;

    static {
        ProximityPreferences.createLogger(LocationBroadcaster.class.getName());
        log = ProximityPreferences.createLogger(LocationBroadcaster.class.getName());
    }

    public LocationBroadcaster(LocationProvider provider) {
        this.provider = provider;
        this.listeners = new CopyOnWriteArrayList();
    }

    @Override
    public final LocationEvent getLastFix() {
        // Runs the provider's whole attempt sequence before returning.
        LocationEvent location = this.provider.requestFix();
        if(location != null) {
            this.notifyListeners(location);
        }

        return location;
    }

    @Override
    public final LocationEvent refineFix(LocationEvent location) {
        // Uses the provider's one-fix pipeline; listeners hear only a non-null refined fix.
        LocationEvent refinedLocation = this.provider.refineFix(location);
        if(refinedLocation != null) {
            this.notifyListeners(refinedLocation);
        }

        return refinedLocation;
    }

    private void notifyListeners(LocationEvent location) {
        synchronized (this) {
            for (LocationListener listener : this.listeners) {
                try {
                    // Each listener is called in its own try, so one that throws is logged and the
                    // rest are still notified.
                    listener.onLocation(location);
                } catch (Throwable t) {
                    log.warn("Listener failed {}", listener, t);
                }
            }
        }

    }

    @Override
    public final void addListener(LocationListener listener) {
        synchronized (this) {
            this.listeners.add(listener);
        }
    }

    @Override
    public final void removeListener(LocationListener listener) {
        synchronized (this) {
            this.listeners.remove(listener);
        }
    }
}
