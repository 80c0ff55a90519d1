package com.dorrizo.usercontext.internal.sensor;

import com.zalsavo.faar.plugin.PluginManager;

/**
 * A sensor for the core's proximity side; nothing is called on it.
 */
public class LocationSensor {

    public LocationSensor(PluginManager pluginManager) {
    }
}
