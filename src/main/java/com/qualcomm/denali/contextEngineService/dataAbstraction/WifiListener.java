package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Receives Wi-Fi scan results and connection changes.
 */
public interface WifiListener {

    enum NetworkState { CONNECTED, DISCONNECTED }

    /** bssid is the access point connected to; null on DISCONNECTED. */
    void onNetworkStateChanged(NetworkState state, String bssid);

    void onScanResultsAvailable(List<ScanResult> results);
}
