package com.zalsavo.faar.service.location.handler;

import com.zalsavo.faar.service.location.geo.DistanceCalculator;
import com.zalsavo.faar.service.location.settings.LocationSettings;

/**
 * Handed to the requester; nothing is called on it.
 */
public class SensorSelectionHandler {

    public SensorSelectionHandler(DistanceCalculator distanceCalculator, LocationSettings settings) {
    }
}
