package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * The engine's Bluetooth access; no plugin uses it yet.
 */
public abstract class BluetoothManager {

    private static BluetoothManager theManager;

    static void setBluetoothManager(BluetoothManager manager) {
        theManager = manager;
    }

    public static void close() {
        theManager = null;
    }
}
