package com.dorrizo.usercontext.internal.sensor;

/**
 * The core's sensor registry. Nothing is called on it.
 */
public class SensorRegistry {
}
