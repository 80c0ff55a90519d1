/*
 * Drives BeaconScanner through the ScanHost helper and checks what reaches the backend.
 * Advertisements are fed in with signal strengths, and each sighting the server records is read
 * back as a map of payload, service id, RSSI, packet format and device location. A second test
 * calls the scanner's callbacks directly, with no backend, to show that a callback arriving after
 * onScanStop is tolerated. The host is kept in a field so the backend a test started can be
 * stopped after it.
 */
package com.drasano.gimbalproximity.core.advertisement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.drasano.gimbalproximity.ScanHost;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconScannerTest {

    private ScanHost host;

    @After
    public void stopBackend() {
        // host stays null when a test never builds a ScanHost, as the direct-callback test does,
        // so the guard keeps teardown from throwing a NullPointerException.
        if (host != null) {
            host.server.stop();
        }
    }

    @Test
    public void scanWindowsTurnKnownAdvertisementsIntoLocatedSightings() throws Exception {
        // The GPS location is set up before anything is advertised because each sighting reports
        // it as strings: 52.5, 13.25 and accuracy 8f becomes "8.0".
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.25);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        host = new ScanHost().register();

        String packet = "0A0B0C0D0E0F101112131415161718191A1B1C1D1E1F20";
        host.advertise(ScanHost.beacon(packet), -61);
        // A beacon whose data block is 20 bytes instead of 25: detected, then rejected by the parser.
        host.advertise(ScanHost.record("0303FDFE17FFBEEF" + "00".repeat(20)), -62);
        host.advertise(ScanHost.extended("A1A2A3A4A5A6A7A8A9AAAB"), -63);

        // The wait is for at least two sightings, but exactly two are then asserted, so a sighting
        // from the rejected 20-byte beacon would fail the test; the recorded order follows the
        // advertising order, with the standard beacon at packet format 4 and the extended packet
        // at format 3.
        ScanHost.await(() -> host.server.getSightings().size() >= 2);
        List<Object> sightings = host.server.getSightings();
        assertEquals(2, sightings.size());
        Map<?, ?> beacon = (Map<?, ?>) sightings.get(0);
        assertEquals(packet, beacon.get("payload"));
        assertEquals("FEFD", beacon.get("service_id"));
        assertEquals(-61, beacon.get("rssi"));
        assertEquals(4, beacon.get("packet_format"));
        assertEquals("52.5", beacon.get("latitude"));
        assertEquals("13.25", beacon.get("longitude"));
        assertEquals("8.0", beacon.get("accuracy"));
        Map<?, ?> extended = (Map<?, ?>) sightings.get(1);
        assertEquals("A1A2A3A4A5A6A7A8A9AAAB", extended.get("payload"));
        assertEquals(3, extended.get("packet_format"));
        assertEquals(-63, extended.get("rssi"));
    }

    @Test
    public void aCallbackAfterTheScanWindowEndedIsDropped() {
        // Every collaborator is null, so the test passes only if the late onLeScan returns without
        // throwing.
        BeaconScanner scanner = new BeaconScanner(null, null, null, RuntimeEnvironment.getApplication());
        scanner.onScanStart();
        scanner.onScanStop();
        scanner.onLeScan(null, -61, ScanHost.beacon("0A".repeat(23)));
    }
}
