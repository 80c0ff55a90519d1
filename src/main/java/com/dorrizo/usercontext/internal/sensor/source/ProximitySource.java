/*
 * Holds proximity-side sensors in a copy-on-write list. addSensor can run concurrently with
 * readers, and getSensors hands out the live list, where iteration sees a snapshot taken when it
 * started.
 */
package com.dorrizo.usercontext.internal.sensor.source;

import com.dorrizo.usercontext.internal.sensor.LocationSensor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sensors that feed the core's proximity side.
 */
public class ProximitySource {

    private final List<LocationSensor> sensors = new CopyOnWriteArrayList<LocationSensor>();

    public void addSensor(LocationSensor sensor) {
        sensors.add(sensor);
    }

    public List<LocationSensor> getSensors() {
        return sensors;
    }
}
