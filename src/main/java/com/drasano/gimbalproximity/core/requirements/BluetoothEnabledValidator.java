/*
 * Checks that Bluetooth is on, returning true or throwing BluetoothDisabledException. A missing
 * Bluetooth system service or adapter is treated the same as a disabled adapter.
 */
package com.drasano.gimbalproximity.core.requirements;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.exceptions.BluetoothDisabledException;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * checks that bluetooth is up and running, other wise throws runtime exception
 */
public class BluetoothEnabledValidator {

    private static final com.ralrelix.logging.Logger log = ProximityPreferences.createLogger(BluetoothEnabledValidator.class.getName());

    /**
     * InlinedApi is suppressed for the BLUETOOTH_SERVICE constant, which is copied into this class
     * at compile time.
     */
    @SuppressLint("InlinedApi")
    public static boolean validate() {

        Context applicationContext = ApplicationHolder.getInstance().getContext();
        BluetoothManager bluetoothService = (BluetoothManager) applicationContext.getSystemService(Context.BLUETOOTH_SERVICE);

        // Starts false so that every failed step, including a null service or adapter, reaches the
        // throw below.
        boolean bluetoothAdapterOk = false;
        if (bluetoothService != null) {
            BluetoothAdapter btAdapter = bluetoothService.getAdapter();
            if ((btAdapter != null) && (btAdapter.isEnabled())) {
                bluetoothAdapterOk = true;
            }
        }

        if (!bluetoothAdapterOk) {
            log.debug("Bluetooth is not Switched ON");
            throw new BluetoothDisabledException();
        }

        return true;
    }
}
