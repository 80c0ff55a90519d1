package com.zalsavo.faar.plugin.api;

/**
 * A sensor a plugin recommends. Nothing is called on it.
 */
public interface Sensor {
}
