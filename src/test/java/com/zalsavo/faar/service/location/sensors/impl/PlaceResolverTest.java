/*
 * Checks how the place resolver estimates, in whole seconds, the time until the user could reach
 * the nearest place that counts, on a clock the test controls. A private place counts when a
 * private AT event names it, an organization place when the matcher takes it. The estimate is
 * cached until onEntriesChanged, shrinks as the clock advances, and measured motion from the
 * sampler raises the assumed speed.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.protocol.BasePlaceEvent;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.Place;
import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.protocol.PrivatePlaceEvent;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.geo.DistanceCalculator;
import com.zalsavo.faar.service.location.motion.MotionSampler;
import com.zalsavo.faar.service.location.motion.SpeedEstimator;
import com.zalsavo.faar.service.location.state.TrackingState;
import com.zalsavo.faar.service.organization.events.store.OrganizationPlaceEventStore;
import com.zalsavo.faar.service.place.PlaceProvider;
import com.zalsavo.faar.service.privateplaces.PrivatePlaceManager;
import com.zalsavo.faar.service.privateplaces.events.PrivatePlaceEventStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaceResolverTest {

    /**
     * Time returned by the clock below; the test moves it forward to age the cached estimate.
     */
    private long now = 1000000000L;
    private final Clock clock = new Clock() {
        @Override
        public long currentTimeMillis() {
            return now;
        }
    };

    /**
     * Builds a place through the JSON mapper at the given latitude and longitude 2.0, the same
     * longitude as the test's position.
     */
    private static <T extends Place> T place(Class<T> type, long id, double lat) throws Exception {
        return JsonMapperFactory.getMapper().readValue(type, "{\"id\":" + id + ",\"latitude\":" + lat + ",\"longitude\":2.0}");
    }

    private static <T extends BasePlaceEvent> T at(Class<T> type, long placeId) throws Exception {
        return JsonMapperFactory.getMapper().readValue(type, "{\"place_id\":" + placeId + ",\"type\":\"AT\"}");
    }

    /**
     * Whole seconds to travel from 48.0, 2.0 to the given latitude at the given speed, truncated
     * so it can be compared exactly.
     */
    private static int seconds(double lat, double metresPerSecond) {
        float[] metres = new float[1];
        Location.distanceBetween(48.0, 2.0, lat, 2.0, metres);
        return (int) (metres[0] / metresPerSecond);
    }

    @Test
    public void placesCountWhenTheUserIsAtThemOrTheMatcherTakesThem() throws Exception {
        PrivatePlaceEventStore privateEvents = new PrivatePlaceEventStore();
        OrganizationPlaceEventStore organizationEvents = new OrganizationPlaceEventStore();
        PrivatePlaceManager privatePlaces = new PrivatePlaceManager();
        PlaceProvider organizationPlaces = new PlaceProvider();
        Set<Long> matched = new HashSet<Long>();
        // The sampler shares the controlled clock and feeds the speed estimator, so fixes given to
        // it later change the assumed speed.
        MotionSampler sampler = new MotionSampler(clock, null);
        PlaceResolver resolver = new PlaceResolver(clock, new DistanceCalculator(null, null),
                new SpeedEstimator(clock, sampler, null), privateEvents, organizationEvents, privatePlaces,
                organizationPlaces, place -> matched.contains(place.getId()));
        TrackingState state = new TrackingState();
        // With no counted places the result is Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, resolver.findNearestPlace(state));

        // Place 1 is about 1 km away.
        privatePlaces.getPlaces().add(place(PrivatePlace.class, 1L, 48.009));
        privateEvents.getEvents().add(at(PrivatePlaceEvent.class, 1L));
        // an organization event does not count for a private place
        privatePlaces.getPlaces().add(place(PrivatePlace.class, 3L, 48.002));
        organizationEvents.getEvents().add(at(OrganizationPlaceEvent.class, 3L));
        // Place 2 is about 2 km away and not yet taken by the matcher, so it is ignored.
        organizationPlaces.getPlaces().add(place(OrganizationPlace.class, 2L, 48.018));
        LocationEvent here = new LocationEvent(48.0, 2.0, 10f, "gps", now);
        resolver.onLocation(here);
        // With no motion samples the speed is 20 km/h, about 5.56 m/s: place 1 gives 180 + 600 =
        // 780 s, while place 3, only about 220 m away, is skipped.
        double slowest = 20.0 / 3.6;
        // at place 1: the dwell time is added
        assertEquals(seconds(48.009, slowest) + 600, resolver.findNearestPlace(state));

        matched.add(2L);
        // Once place 2 is matched its 360 s beat place 1's 780 s, so the smallest estimate wins.
        assertEquals(seconds(48.018, slowest), resolver.findNearestPlace(state));
        now += 100000L;
        // 100 s later the cached estimate is 100 s smaller: 260 s.
        assertEquals(seconds(48.018, slowest) - 100, resolver.findNearestPlace(state));
        resolver.onEntriesChanged();
        // onEntriesChanged recomputes from the unchanged position, giving 360 s again.
        assertEquals(seconds(48.018, slowest), resolver.findNearestPlace(state));

        // moving 1 km in 40 s: 25 m/s, taken at 1.5 times
        sampler.onLocation(new LocationEvent(48.0, 2.0, 10f, "gps", now));
        now += 40000L;
        sampler.onLocation(new LocationEvent(48.009, 2.0, 10f, "gps", now));
        // Recomputing after the two samples picks up the measured speed.
        resolver.onEntriesChanged();
        float[] metres = new float[1];
        Location.distanceBetween(48.0, 2.0, 48.009, 2.0, metres);
        // About 25 m/s times 1.5 gives 37.5 m/s, so place 2 is about 2000 / 37.5, roughly 53 s,
        // away.
        assertEquals(seconds(48.018, metres[0] / 40.0 * 1.5), resolver.findNearestPlace(state));
    }
}
