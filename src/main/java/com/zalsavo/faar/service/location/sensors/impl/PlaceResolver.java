/*
 * Estimates how soon the device could reach any known place, from the last received fix, a padded
 * travel speed and the time passed since a reference time. findNearestPlace indexes the private
 * and organization place events by place id, then scanPlaces walks all user and organization
 * places and keeps the smallest remaining time. onLocation and onEntriesChanged only move the
 * stored fix and the reference time that this calculation reads.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.protocol.BasePlaceEvent;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.Place;
import com.zalsavo.faar.protocol.PlaceEventType;
import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.protocol.PrivatePlaceEvent;
import com.zalsavo.faar.service.place.PlaceProvider;
import com.zalsavo.faar.service.organization.events.store.OrganizationPlaceEventStore;
import com.zalsavo.faar.service.privateplaces.PrivatePlaceManager;
import com.zalsavo.faar.service.privateplaces.events.PrivatePlaceEventStore;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.geo.DistanceCalculator;
import com.zalsavo.faar.service.location.motion.SpeedEstimator;
import com.zalsavo.faar.service.location.sensors.ArrivalTimeEstimator;
import com.zalsavo.faar.service.location.state.TrackingState;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.dorrizo.usercontext.service.sensor.PlaceMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Estimates the shortest time, in seconds, until a tracked place may be reached.
 */
public class PlaceResolver implements ArrivalTimeEstimator {
    private final DistanceCalculator distanceCalculator;
    private final PrivatePlaceEventStore privatePlaceStore;
    private final Clock clock;
    private final PlaceMatcher placeMatcher;
    private final OrganizationPlaceEventStore organizationPlaceStore;
    private final PrivatePlaceManager userPlaces;
    private final PlaceProvider organizationPlaces;
    private LocationEvent lastLocation;
    /**
     * Reference time in milliseconds; it is 0 until onLocation or onEntriesChanged sets it.
     */
    private long lastUpdateTime;
    private final SpeedEstimator speedEstimator;

    static {
        ProximityPreferences.createLogger(PlaceResolver.class.getName());
    }

    public PlaceResolver(Clock clock, DistanceCalculator distanceCalculator, SpeedEstimator speedEstimator, PrivatePlaceEventStore privatePlaceStore, OrganizationPlaceEventStore organizationPlaceStore, PrivatePlaceManager userPlaces, PlaceProvider organizationPlaces, PlaceMatcher placeMatcher) {
        this.clock = clock;
        this.distanceCalculator = distanceCalculator;
        this.speedEstimator = speedEstimator;
        this.privatePlaceStore = privatePlaceStore;
        this.organizationPlaceStore = organizationPlaceStore;
        this.userPlaces = userPlaces;
        this.organizationPlaces = organizationPlaces;
        this.placeMatcher = placeMatcher;
        // Until onLocation receives a fix, distances are measured from latitude and longitude 0,
        // with timestamp 0.
        this.lastLocation = new LocationEvent(0.0D, 0.0D, 0.0F, "network", 0L);
    }

    @Override
    public final int findNearestPlace(TrackingState state) {
        Map<Long, PrivatePlaceEvent> privateAtEvents = new HashMap();
        for (PrivatePlaceEvent event : this.privatePlaceStore.getEvents()) {
            // Keyed by place id, so when several events share an id, the one iterated last wins.
            privateAtEvents.put(event.getPlaceId(), event);
        }

        Map<Long, OrganizationPlaceEvent> organizationAtEvents = new HashMap();
        for (OrganizationPlaceEvent event : this.organizationPlaceStore.getEvents()) {
            organizationAtEvents.put(event.getPlaceId(), event);
        }

        // Integer.MAX_VALUE comes back unchanged when no place qualifies.
        int shortestTime = Integer.MAX_VALUE;
        return this.scanPlaces(state, shortestTime, privateAtEvents, organizationAtEvents);
    }

    private int scanPlaces(TrackingState state, int shortestTime, Map<Long, PrivatePlaceEvent> privateAtEvents, Map<Long, OrganizationPlaceEvent> organizationAtEvents) {
        // The current speed padded by half but never below convertSpeed(20), e.g. a speed of 4
        // gives 6 unless that is under the floor.
        double expectedSpeed = this.speedEstimator.getSpeed() * 1.5D;
        if(expectedSpeed < SpeedEstimator.convertSpeed(20D)) {
            expectedSpeed = SpeedEstimator.convertSpeed(20D);
        }

        List<Place> places = new ArrayList();
        
        for (Place place : this.userPlaces.getPlaces()) {
			places.add(place);
		}
        
        for (Place place : this.organizationPlaces.getPlaces()) {
        	places.add(place);
        }
        
        for (Place place : places) {
            // Places that are neither PrivatePlace nor OrganizationPlace keep a null event and can
            // qualify only through the matcher.
            BasePlaceEvent event = null;
            if(place instanceof PrivatePlace) {
                event = privateAtEvents.get(place.getId());
            } else if(place instanceof OrganizationPlace) {
                event = organizationAtEvents.get(place.getId());
            }

            // && binds tighter than ||, so a place qualifies when its event is AT or when the
            // matcher accepts it, whether or not an event exists.
            if(event != null && PlaceEventType.AT.name().equals(event.getType()) || this.placeMatcher.matches(place)) {
                float arrivalTime = this.distanceCalculator.distance(place, this.lastLocation) / (float)expectedSpeed;
                if(event != null && PlaceEventType.AT.name().equals(event.getType())) {
                    // For a place with an AT event, the state's dwell time is added on top of the
                    // travel time.
                    arrivalTime += (float) state.getDwellTime();
                }
                // Whole seconds since the reference time are subtracted, truncated by integer
                // division, e.g. distance 3000 over speed 10 gives 300, and 120500 ms elapsed
                // leaves 180.
                float remainingTime = arrivalTime - (float)((this.clock.currentTimeMillis() - this.lastUpdateTime) / 1000L);
                if(shortestTime > remainingTime) {
                    // The int cast truncates toward zero, and the remaining time goes negative
                    // once the elapsed time exceeds the estimate.
                    shortestTime = (int)remainingTime;
                }
            }
        }

        return shortestTime;
    }

    @Override
    public final void onLocation(LocationEvent location) {
        if(location != null) {
            this.lastLocation = location;
            // The fix timestamp becomes the reference time; onEntriesChanged later replaces it with the
            // clock's current time.
            this.lastUpdateTime = this.lastLocation.getTime();
        }

    }

    @Override
    public final void onEntriesChanged() {
        // Restarts the countdown from now without changing the stored fix.
        this.lastUpdateTime = this.clock.currentTimeMillis();
    }
}
