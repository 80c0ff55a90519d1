package com.drasano.gimbalproximity.core.exceptions;

/**
 * The device has no Bluetooth LE.
 */
public class BleNotSupportedException extends IllegalArgumentException {

    public BleNotSupportedException() {
        super("BLE not supported");
    }
}
