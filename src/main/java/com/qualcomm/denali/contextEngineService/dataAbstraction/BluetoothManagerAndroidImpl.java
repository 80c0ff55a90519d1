package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.content.Context;

/**
 * Bluetooth through Android; nothing to set up until a plugin needs it.
 */
public class BluetoothManagerAndroidImpl extends BluetoothManager {

    public static void createNewManager(Context context) {
    }
}
