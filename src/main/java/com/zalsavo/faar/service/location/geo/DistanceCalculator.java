/*
 * Measures metres from a place's centre to a fix with Android's Location.distanceBetween; the
 * constructor keeps neither argument.
 */
package com.zalsavo.faar.service.location.geo;

import android.location.Location;

import com.zalsavo.faar.protocol.Place;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.bus.SensorEventReader;
import com.zalsavo.faar.service.location.bus.SensorEventWriter;

public class DistanceCalculator {

    public DistanceCalculator(SensorEventReader reader, SensorEventWriter writer) {
    }

    /** Metres between the place's centre and the fix. */
    public final float distance(Place place, LocationEvent fix) {
        // distanceBetween fills an array the caller supplies, putting the distance in slot 0, so
        // one element is enough.
        float[] result = new float[1];
        Location.distanceBetween(place.getLatitude(), place.getLongitude(), fix.getLatitude(), fix.getLongitude(), result);
        return result[0];
    }
}
