/*
 * Checks that a transmitter resolved once through the backend still resolves after the backend
 * stops, and that masked sensor bytes are decoded with the transmitter's key. The door payload is
 * resolved online first. The backend is then stopped, and a rotated payload of the same
 * transmitter and the door payload again must still produce broadcasts carrying that transmitter.
 * The payload with no server entry yields no broadcast, which the count of three and the order of
 * the asserted payloads rely on.
 */
package com.drasano.gimbalproximity.core.sighting.resolver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.drasano.gimbalproximity.ScanHost;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SightingStoreImplTest {

    // Packet bytes 17 and 18 (hex digits 34-37) carry the masked temperature and battery.
    private static final String DOOR = "D1".repeat(17) + "0000" + "D1".repeat(4);
    private static final String DOOR_ROTATED = "D2".repeat(23);
    private static final String UNKNOWN = "E0".repeat(23);

    private ScanHost host;

    @After
    public void stopBackend() {
        host.server.stop();
    }

    @Test
    public void sightingsResolveAtTheBackendThenFromTheCachedTransmitter() throws Exception {
        host = new ScanHost();
        host.server.addTransmitter(DOOR, "tx-door", "Door", "owner-1", "5AC0");
        // Same identifier and name as DOOR, but registered with a null key, so the test reads no
        // sensor values from this payload.
        host.server.addTransmitter(DOOR_ROTATED, "tx-door", "Door", "owner-1", null);
        host.register().signIn();
        final List<Intent> broadcasts = host.sightingBroadcasts();

        host.advertise(ScanHost.beacon(DOOR), -60);
        // Waiting here makes the online resolution of the door the first broadcast, before
        // anything else is advertised.
        ScanHost.await(() -> broadcasts.size() == 1);
        host.advertise(ScanHost.beacon(UNKNOWN), -60);
        // From here on only the caches can resolve: the transmitter and its lookup keys.
        host.server.stop();
        host.advertise(ScanHost.beacon(DOOR_ROTATED), -61);
        host.advertise(ScanHost.beacon(DOOR), -62);
        ScanHost.await(() -> broadcasts.size() == 3);

        for (Intent broadcast : broadcasts) {
            TransmitterInternal transmitter = broadcast.getParcelableExtra("transmitter");
            assertEquals("tx-door", transmitter.getIdentifier());
            assertEquals("Door", transmitter.getName());
        }
        // Index 1 being the rotated payload confirms that the unknown payload, advertised between,
        // produced no broadcast.
        assertEquals(DOOR_ROTATED, ((Sighting) broadcasts.get(1).getParcelableExtra("sighting")).getPayload());
        Sighting masked = broadcasts.get(2).getParcelableExtra("sighting");
        assertEquals(DOOR, masked.getPayload());
        // 0x00 ^ 0x5A = 90, less 70; the top two bits of 0x00 ^ 0xC0
        assertEquals(Integer.valueOf(20), masked.getTemperature());
        // 0xC0 is binary 11000000, so its top two bits give 3.
        assertEquals(Integer.valueOf(3), masked.getBatteryLevel());
        TransmitterInternal transmitter = broadcasts.get(2).getParcelableExtra("transmitter");
        // The transmitter in the last broadcast carries the same decoded values as its sighting.
        assertEquals(Integer.valueOf(20), transmitter.getTemperature());
        assertEquals(Integer.valueOf(3), transmitter.getBattery());
    }
}
