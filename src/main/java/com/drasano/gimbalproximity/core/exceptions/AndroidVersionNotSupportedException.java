package com.drasano.gimbalproximity.core.exceptions;

/**
 * The device runs an Android version below the one the SDK needs.
 */
public class AndroidVersionNotSupportedException extends IllegalArgumentException {

    public AndroidVersionNotSupportedException() {
        super("Android version not supported");
    }
}
