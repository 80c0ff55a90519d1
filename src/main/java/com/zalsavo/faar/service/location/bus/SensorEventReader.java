package com.zalsavo.faar.service.location.bus;

import com.zalsavo.faar.service.location.geo.FixSource;

/**
 * Handed to the distance calculator; nothing is called on it.
 */
public class SensorEventReader {

    public SensorEventReader(FixSource fixSource) {
    }
}
