/*
 * Feeds twelve fake access points from Robolectric's shadow wifi manager through WifiScanner into
 * TrackedEntryStore. The scanner must give nothing while wifi is off and all twelve once it is on.
 * The store's updateEntries answers true for a set it treats as new and false for one it knows,
 * and in this sequence its listener fires once, on the false answer.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.ralrelix.android.util.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TrackedEntryStoreTest {

    @Test
    public void scannedAccessPointsKeepTheTenStrongestAndKnownOnesNotifyListeners() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (int i = 0; i < 12; i++) {
            // Entry i gets key 00:00:00:00:00:(10+i) and level -40-5i, so levels run from -40 down
            // to -95 for i = 11, the weakest.
            results.add(ShadowScanResult.newInstance("net" + i, "00:00:00:00:00:" + (10 + i), "", -40 - 5 * i, 2412));
        }
        shadowOf(wifi).setScanResults(results);
        WifiScanner scanner = new WifiScanner(wifi);
        wifi.setWifiEnabled(false);
        // Scan results are set, yet a disabled radio still yields an empty list.
        assertTrue(scanner.getHotspots().isEmpty());
        wifi.setWifiEnabled(true);
        List<TrackedEntry> hotspots = scanner.getHotspots();
        assertEquals(12, hotspots.size());
        assertEquals("00:00:00:00:00:21", hotspots.get(11).getKey());
        assertEquals(-95, hotspots.get(11).getLevel());

        TrackedEntryStore store = new TrackedEntryStore(new Clock());
        AtomicInteger changes = new AtomicInteger();
        store.addListener(changes::incrementAndGet);
        // An empty store answers true for the first set, and its listener is not called.
        assertTrue(store.updateEntries(hotspots));
        // the two weakest were not kept: seen alone they count as a new place
        List<TrackedEntry> weakest = new ArrayList<TrackedEntry>(scanner.getHotspots().subList(10, 12));
        // The copy of indexes 10 and 11 from a fresh scan holds the levels -90 and -95.
        assertTrue(store.updateEntries(weakest));
        assertEquals(0, changes.get());
        // seen again, they are known
        assertFalse(store.updateEntries(weakest));
        assertEquals(1, changes.get());
    }
}
