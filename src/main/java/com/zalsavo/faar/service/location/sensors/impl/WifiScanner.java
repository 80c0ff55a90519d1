/*
 * Turns the WiFi manager's latest scan results into TrackedEntry records of SSID, BSSID,
 * frequency, level and collection time, without starting a scan.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.sensors.HotspotSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <b>Description:</b>
 * <ul>
 * <li>Responsible for collecting WiFi based hotspots from the existing Android
 * WiFi connection status.
 * 
 */
public class WifiScanner implements HotspotSensor {
	private static final Logger log;

	static {
		ProximityPreferences.createLogger(WifiScanner.class.getName());
		log = ProximityPreferences.createLogger(WifiScanner.class.getName());
	}

	private final WifiManager wifiManager;

	public WifiScanner(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	@Override
	public final List<TrackedEntry> getHotspots() {
		// A new list is returned on every call; it is empty when WiFi is off, when the results are
		// null or when the manager throws.
		List<TrackedEntry> collectedHotspots = new ArrayList<TrackedEntry>();
		try {
			if (wifiManager.isWifiEnabled()) {
				List<ScanResult> wifiResults = wifiManager.getScanResults();
				if (wifiResults != null) {
					for (ScanResult scanResult : wifiResults) {
						TrackedEntry wifiHotspot = new TrackedEntry(scanResult.SSID,
								scanResult.BSSID, scanResult.frequency,
								scanResult.level, System.currentTimeMillis());
						collectedHotspots.add(wifiHotspot);
					}
				}
			}
		} catch (Exception e) { // there's no known exception with this API but
								// SecurityException is possible
			log.warn("Wifi hotspot gathering failed: ", e);
		}
		return collectedHotspots;
	}
}
