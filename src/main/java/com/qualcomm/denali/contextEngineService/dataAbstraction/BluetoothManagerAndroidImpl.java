package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.content.Context;

/**
 * Bluetooth through Android; holds nothing until a plugin needs it.
 */
public class BluetoothManagerAndroidImpl extends BluetoothManager {

    public static void createNewManager(Context context) {
        setBluetoothManager(new BluetoothManagerAndroidImpl());
    }
}
