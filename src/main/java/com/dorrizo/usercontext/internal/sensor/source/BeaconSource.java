/*
 * Holds beacon-side sensors in a copy-on-write list. Adds are thread-safe, and getSensors returns
 * the list itself, whose iterators see a snapshot and never throw ConcurrentModificationException.
 */
package com.dorrizo.usercontext.internal.sensor.source;

import com.dorrizo.usercontext.internal.sensor.SensorSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sensors that feed the core's beacon side.
 */
public class BeaconSource {

    private final List<SensorSource> sensors = new CopyOnWriteArrayList<SensorSource>();

    public void addSensor(SensorSource sensor) {
        sensors.add(sensor);
    }

    public List<SensorSource> getSensors() {
        return sensors;
    }
}
