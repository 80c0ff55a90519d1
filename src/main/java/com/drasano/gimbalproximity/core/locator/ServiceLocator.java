/*
 * Lazily creates one locator on the first getInstance call; all its fields are built at that
 * moment and then shared by every caller. The visit tracker is built on the same store that
 * getVisitStore returns, and OptionsHandler pushes options into the same two filters the getters
 * return. ScanController reaches the proximity service through ApplicationHolder's context, so
 * init must have run before start or stop. Building the locator itself does not read the context.
 */
package com.drasano.gimbalproximity.core.locator;

import com.ralrelix.proximity.ProximityOptions;
import com.ralrelix.service.ProximityServiceImpl;
import com.drasano.gimbalproximity.core.advertisement.BeaconDetector;
import com.drasano.gimbalproximity.core.advertisement.UuidHelper;
import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.service.JobProvider;
import com.drasano.gimbalproximity.core.sighting.RssiFilter;
import com.drasano.gimbalproximity.core.sighting.RssiFilterImpl;
import com.drasano.gimbalproximity.core.sighting.TransmitterFilter;
import com.drasano.gimbalproximity.core.storage.VisitRepository;
import com.drasano.gimbalproximity.core.visit.VisitTracker;

/**
 * Process-wide holder of the shared sighting and visit parts: one RSSI filter, transmitter filter,
 * visit store and visit tracker on that store.
 */
public final class ServiceLocator implements JobProvider {

    private static ServiceLocator instance;

    private final RssiFilter rssiFilter = new RssiFilterImpl();
    private final TransmitterFilter transmitterFilter = new TransmitterFilter();
    private final VisitRepository visitStore = new VisitRepository("visits");
    /**
     * Field initializers run in textual order, so this line must stay below visitStore; otherwise
     * the tracker would receive null.
     */
    private final VisitTracker visitTracker = new VisitTracker(visitStore);
    private final OptionsHandler optionsHandler = new OptionsHandler();
    private final ScanController scanController = new ScanController();
    private final ScanConfiguration scanConfiguration = new ScanConfiguration();

    private ServiceLocator() {
    }

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public RssiFilter getRssiFilter() {
        return rssiFilter;
    }

    public TransmitterFilter getTransmitterFilter() {
        return transmitterFilter;
    }

    public VisitRepository getVisitStore() {
        return visitStore;
    }

    /**
     * Returns the same tracker on every call, so anything that reaches it through JobProvider
     * shares it with direct callers.
     */
    @Override
    public VisitTracker getVisitTracker() {
        return visitTracker;
    }

    /**
     * A new detector for the known beacon UUIDs on each call.
     */
    public BeaconDetector getBeaconDetector() {
        return new BeaconDetector(UuidHelper.buildBeaconUuids());
    }

    public OptionsHandler getOptionsHandler() {
        return optionsHandler;
    }

    public ScanController getScanController() {
        return scanController;
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    /**
     * Hands a start's options to the RSSI filter and the transmitter filter.
     */
    public final class OptionsHandler {

        /**
         * Being an inner, non-static class, it writes into the filters of the locator that created
         * it, and both filters receive the same options object.
         */
        public void applyOptions(ProximityOptions options) {
            rssiFilter.setOptions(options);
            transmitterFilter.setOptions(options);
        }
    }

    /**
     * Starts and stops the scan windows of the proximity service.
     */
    public static final class ScanController {

        public void start(ProximityOptions options) {
            // Looks the service up anew on each call through the held context; if
            // ApplicationHolder.init has not run, this throws NullPointerException.
            ProximityServiceImpl.getInstance(ApplicationHolder.getInstance().getContext()).getSightingManager().onScanStart();
        }

        public void stop() {
            ProximityServiceImpl.getInstance(ApplicationHolder.getInstance().getContext()).getSightingManager().onScanStop();
        }
    }
}
