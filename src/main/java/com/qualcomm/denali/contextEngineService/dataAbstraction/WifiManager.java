/*
 * Holds the process-wide Wi-Fi access point in one static field, which stays null until an
 * implementation installs itself and again after close.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * The engine's Wi-Fi access; an implementation installs itself with setWifiManager.
 */
public abstract class WifiManager {

    private static WifiManager theManager;

    public static WifiManager theWifiManager() {
        return theManager;
    }

    /**
     * Package-private, so only implementations in this package, such as WifiManagerAndroidImpl,
     * can install themselves.
     */
    static void setWifiManager(WifiManager manager) {
        theManager = manager;
    }

    public static void close() {
        theManager = null;
    }

    public abstract void startScan();

    public abstract void registerListener(WifiListener listener);

    public abstract void unregisterListener(WifiListener listener);
}
