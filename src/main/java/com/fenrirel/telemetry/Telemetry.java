package com.fenrirel.telemetry;

/**
 * The core's telemetry. Nothing is called on it.
 */
public class Telemetry {
}
