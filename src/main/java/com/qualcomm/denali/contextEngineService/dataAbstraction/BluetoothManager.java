package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * The engine's Bluetooth access; no plugin uses it yet, so there is nothing to hold or release.
 */
public abstract class BluetoothManager {

    public static void close() {
    }
}
