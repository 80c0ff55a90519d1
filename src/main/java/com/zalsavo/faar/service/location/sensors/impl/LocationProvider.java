/*
 * Runs the attempt loop that obtains one location fix: each attempt asks the LocationUpdater for
 * updates from a list of provider names, with this object as the callback, then asks the current
 * FixSelector pipeline for an acceptable fix. Network is tried first, and GPS is added only when
 * the power mode allows it and the network attempts found nothing. isFixAcceptable feeds fixes
 * into the pipeline that requestFix created, so requestFix must run first.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import com.ralrelix.android.util.Clock;
import com.ralrelix.logging.Logger;
import com.fenrirel.profiling.RollingCounter;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.config.AttemptPolicy;
import com.zalsavo.faar.service.location.settings.LocationSettings;
import com.zalsavo.faar.service.location.geo.FixSource;
import com.zalsavo.faar.service.location.motion.MotionSampler;
import com.zalsavo.faar.service.location.power.ConsumptionMode;
import com.zalsavo.faar.service.location.state.TrackingState;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that manages the workflow required to obtain a location fix
 */
public class LocationProvider implements LocationCallback {
    private static final Logger log;
    private final Clock clock;
    private final LocationUpdater locationUpdater;
    private final FixSource fixSource;
    private final LocationSettings selector;
    private final List<AttemptPolicy> providers;
    private final TrackingState powerMonitor;
    private final RollingCounter latencyMetrics;
    private final MotionSampler sampler;
    /**
     * A time of Long.MAX_VALUE gives a negative elapsed value, which requestFixFromProviders
     * clamps to 0; for example, GPS elapsed stays 0 while only network is requested.
     */
    private long lastFixTime = Long.MAX_VALUE;
    private long networkRequestTime = Long.MAX_VALUE;
    private long gpsRequestTime = Long.MAX_VALUE;
    private FixSelector pipeline;

    static {
        ProximityPreferences.createLogger(LocationProvider.class.getName());
        log = ProximityPreferences.createLogger(LocationProvider.class.getName());
    }

    public LocationProvider(LocationUpdater locationUpdater, FixSource fixSource, LocationSettings selector, Clock clock, List<AttemptPolicy> providers, RollingCounter latencyMetrics, MotionSampler sampler, TrackingState powerMonitor) {
        this.locationUpdater = locationUpdater;
        this.fixSource = fixSource;
        this.selector = selector;
        this.clock = clock;
        this.providers = providers;
        this.latencyMetrics = latencyMetrics;
        this.sampler = sampler;
        this.powerMonitor = powerMonitor;
    }

    private FixSelector createPipeline() {
        FixFilter filter = new FixFilter(this.fixSource, this.clock, this.sampler);
        return new FixSelector(filter, this.selector, this.clock);
    }

    public final LocationEvent refineFix(LocationEvent location) {
        // A separate pipeline is built for each refinement and is not stored, so refining leaves
        // the pipeline field used by requestFix untouched.
        FixSelector pipeline = this.createPipeline();
        pipeline.addFix(location);
        return pipeline.getBestFix();
    }

    public final LocationEvent requestFix() {
        this.pipeline = this.createPipeline();
        // The attempt cap is the largest getMaxAttempts among the policies and is never below 1,
        // e.g. policies with 2 and 4 give 4.
        int maxRequests = 1;

        for (AttemptPolicy provider : this.providers) {
            int requestCount = provider.getMaxAttempts();
            if (requestCount > maxRequests) {
                maxRequests = requestCount;
            }
        }

        List<String> providerNames = new ArrayList();
        int attempt = 0;
        providerNames.add("network");
        this.networkRequestTime = this.clock.currentTimeMillis();
        this.gpsRequestTime = Long.MAX_VALUE;
        LocationEvent location = null;
        // In ultra-low battery mode the cap is fixed at 3 network attempts and the GPS stage below
        // is skipped.
        long maxFixAttempts = this.isPowerSufficient() ? maxRequests : 3;

        for (; attempt < maxFixAttempts && location == null; ++attempt) {
            location = this.requestFixFromProviders(providerNames);
        }

        // Fall back to GPS when the network provider gave no usable fix
        if (this.isPowerSufficient() && location == null) {
            providerNames.add("gps");
            this.gpsRequestTime = this.clock.currentTimeMillis();

            // attempt carries on from the network stage, so 7 caps both stages together, e.g. 4
            // network attempts leave at most 3 with network and GPS.
            for (; attempt < 7 && location == null; ++attempt) {
                location = this.requestFixFromProviders(providerNames);
            }
        }

        // Updates are stopped once the loops end, whether or not a fix was found.
        this.locationUpdater.stopUpdates();
        return location;
    }

    @Override
    public final boolean isFixAcceptable(LocationEvent location) {
        // The result of addFix on the pipeline field set by requestFix is logged and returned as
        // the acceptance answer.
        boolean isIdeal = this.pipeline.addFix(location);
        log.debug("Received location: {}  isIdeal: {}", location, Boolean.valueOf(isIdeal));
        return isIdeal;
    }

    private boolean isPowerSufficient() {
        return this.powerMonitor.getConsumptionMode() != ConsumptionMode.ULTRA_LOW_BATTERY_CONSUMPTION;
    }

    private LocationEvent requestFixFromProviders(List<String> providers) {
        long startTime = this.clock.currentTimeMillis();
        // Passes this object as the LocationCallback, whose isFixAcceptable adds delivered fixes
        // to the current pipeline.
        this.locationUpdater.requestUpdates(5000L, this, providers);
        if (providers.contains("gps")) {
            long elapsed = this.clock.currentTimeMillis() - startTime;
            // Latency is recorded in seconds, and only for attempts that include GPS, e.g. 2500 ms
            // elapsed adds 2.5.
            this.latencyMetrics.add((double) elapsed / 1000.0D);
        }

        return this.pipeline.getAcceptableFix(Math.max(0L, this.clock.currentTimeMillis() - this.networkRequestTime), Math.max(0L, this.clock.currentTimeMillis() - this.gpsRequestTime), Math.max(0L, this.clock.currentTimeMillis() - this.lastFixTime));
    }
}
