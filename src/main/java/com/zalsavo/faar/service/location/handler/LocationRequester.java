package com.zalsavo.faar.service.location.handler;

import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.location.LocationAccess;
import com.zalsavo.faar.service.location.LocationCandidate;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.RequestPolicy;
import com.zalsavo.faar.service.location.geo.DistanceCalculator;
import com.zalsavo.faar.service.location.sensors.CurrentLocationSensor;
import com.zalsavo.faar.service.location.state.TrackingState;
import com.zalsavo.faar.service.place.PlaceProvider;
import com.zalsavo.faar.service.privateplaces.PrivatePlaceManager;
import com.zalsavo.faar.service.user.UserListener;
import com.dorrizo.usercontext.service.sensor.PlaceMatcher;

import java.util.List;

/**
 * The last step of a pass: gets a fix from the current-location sensor, which hands it to its
 * listeners.
 */
public class LocationRequester implements RequestPolicy, UserListener {

    private final CurrentLocationSensor currentLocation;

    public LocationRequester(SensorSelectionHandler sensorSelector,
            CurrentLocationSensor currentLocation, LocationAccess locationAccess, Clock clock,
            DistanceCalculator distanceCalculator, PrivatePlaceManager privatePlaces,
            PlaceProvider places, PlaceMatcher placeMatcher) {
        this.currentLocation = currentLocation;
    }

    /** Asks for a fresh fix; false when none came. */
    @Override
    public final boolean accept(TrackingState state, List<LocationCandidate> candidates) {
        return currentLocation.getLastFix() != null;
    }

    /** Refines a queued fix instead of asking for a new one. */
    public final void refine(LocationEvent fix) {
        currentLocation.refineFix(fix);
    }

    /** Fixes are not tied to a user: the next pass asks for one as before. */
    @Override
    public final void onUserUpdated(User user) {
    }
}
