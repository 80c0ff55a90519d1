/*
 * Unchecked error with a fixed message. As an IllegalArgumentException, handlers for that type
 * catch it too.
 */
package com.drasano.gimbalproximity.core.exceptions;

/**
 * Proximity.initialize has not run yet.
 */
public class ProximityNotInitializedException extends IllegalArgumentException {

    public ProximityNotInitializedException() {
        super("Proximity is not initialized");
    }
}
