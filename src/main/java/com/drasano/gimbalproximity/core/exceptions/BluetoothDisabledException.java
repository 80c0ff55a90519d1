package com.drasano.gimbalproximity.core.exceptions;

/**
 * Bluetooth is off or missing.
 */
public class BluetoothDisabledException extends IllegalArgumentException {

    public BluetoothDisabledException() {
        super("Bluetooth is disabled");
    }
}
