package com.dorrizo.usercontext.internal.sensor;

import com.zalsavo.faar.plugin.PluginManager;
import com.dorrizo.usercontext.core.config.defaults.DefaultConfiguration;

/**
 * A sensor for the core's beacon side; nothing is called on it.
 */
public class SensorSource {

    public SensorSource(DefaultConfiguration configuration, PluginManager pluginManager) {
    }
}
