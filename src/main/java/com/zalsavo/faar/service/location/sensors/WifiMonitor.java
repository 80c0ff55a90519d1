package com.zalsavo.faar.service.location.sensors;

import android.net.wifi.WifiManager;

/**
 * Wi-Fi state for the location settings; nothing is called on it.
 */
public class WifiMonitor {

    public WifiMonitor(WifiManager wifiManager) {
    }
}
