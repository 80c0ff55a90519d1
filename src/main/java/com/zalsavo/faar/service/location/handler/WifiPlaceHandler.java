/*
 * Feeds the access points the Wi-Fi scanner currently sees into the tracked-entry store, both on
 * each pipeline pass that reaches this step and on those fixes the sample gate lets through. As a
 * pipeline step it always returns true, so it never ends a pass. The fix source, estimator and
 * clock passed in are not kept.
 */
package com.zalsavo.faar.service.location.handler;

import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.service.location.LocationCandidate;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.LocationListener;
import com.zalsavo.faar.service.location.RequestPolicy;
import com.zalsavo.faar.service.location.geo.FixSource;
import com.zalsavo.faar.service.location.sensors.ArrivalTimeEstimator;
import com.zalsavo.faar.service.location.sensors.impl.SampleGate;
import com.zalsavo.faar.service.location.sensors.impl.TrackedEntryStore;
import com.zalsavo.faar.service.location.sensors.impl.WifiScanner;
import com.zalsavo.faar.service.location.state.TrackingState;

import java.util.List;

/**
 * Links the Wi-Fi scanner and the entry store: every pass, and a sample of the fixes, hand the
 * access points in sight to the store.
 */
public class WifiPlaceHandler implements RequestPolicy, LocationListener {

    private final WifiScanner scanner;
    private final TrackedEntryStore entryStore;
    private final SampleGate gate;

    public WifiPlaceHandler(WifiScanner scanner, TrackedEntryStore entryStore, SampleGate gate,
            FixSource fixSource, ArrivalTimeEstimator estimator, Clock clock) {
        this.scanner = scanner;
        this.entryStore = entryStore;
        this.gate = gate;
    }

    @Override
    public final boolean accept(TrackingState state, List<LocationCandidate> candidates) {
        // The store is updated before returning, so the refresh happens on every pass that reaches
        // this step, whatever the later steps decide.
        entryStore.updateEntries(scanner.getHotspots());
        return true;
    }

    @Override
    public final void onLocation(LocationEvent location) {
        // The gate decides per fix; fixes it rejects leave the store unchanged.
        if (gate.shouldSample()) {
            entryStore.updateEntries(scanner.getHotspots());
        }
    }
}
