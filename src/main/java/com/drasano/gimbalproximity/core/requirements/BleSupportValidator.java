/*
 * Checks that the device reports the Bluetooth LE system feature, returning true or throwing
 * BleNotSupportedException. Before querying the package manager it requires ApplicationHolder and
 * its context to be non-null, throwing ProximityNotInitializedException if either is missing.
 */
package com.drasano.gimbalproximity.core.requirements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.exceptions.BleNotSupportedException;
import com.drasano.gimbalproximity.core.exceptions.ProximityNotInitializedException;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * validator that makes sure BLe is supported by the device
 */
public class BleSupportValidator {

    private static final com.ralrelix.logging.Logger log = ProximityPreferences.createLogger(BleSupportValidator.class.getSimpleName());

    /**
     * InlinedApi is suppressed because FEATURE_BLUETOOTH_LE is a compile-time constant copied into
     * this class rather than looked up on the device.
     */
    @SuppressLint("InlinedApi")
    public static boolean validate() {
        ApplicationHolder applicationHolder = ApplicationHolder.getInstance();
        requireInitialized(applicationHolder);
        Context applicationContext = applicationHolder.getContext();
        requireInitialized(applicationContext);

        boolean bleSupported = applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        if (!bleSupported) {
            log.debug("BLE is not supported");
            throw new BleNotSupportedException();
        }

        return true;
    }

    /**
     * Shared null guard for both the holder and its context.
     */
    private static void requireInitialized(Object value) {
        if (value == null) {
            log.debug("Proximity is not initialized");
            throw new ProximityNotInitializedException();
        }
    }
}
