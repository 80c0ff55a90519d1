/*
 * Changes the default time zone and broadcasts ACTION_TIMEZONE_CHANGED. It checks that each change
 * is sent to the server and stored in preferences until the update rate limit holds one back.
 */
package com.zalsavo.faar.service.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalsavo.faar.FaarTestBase;
import com.zalsavo.faar.FaarWiring;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

public class TimeZoneChangeBroadcastReceiverTest extends FaarTestBase {

    /**
     * Captured per test instance and restored after each test, because TimeZone.setDefault affects
     * the whole process.
     */
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(original);
    }

    @Test
    public void zoneChangesAreSentUntilTheRateLimitIsReached() throws Exception {
        FaarWiring faar = wiring();
        final long id = answer(faar.users::registerUser).value().getId();

        // the globalization job's sync at registration took the first of the three updates
        await("the job's zone sent", () -> original.getID().equals(server.getTimeZones().get(id)));
        for (String zone : new String[] { "Europe/Paris", "Asia/Tokyo" }) {
            changeZone(faar, zone);
            await(zone + " sent", () -> zone.equals(server.getTimeZones().get(id)));
            await(zone + " stored", () -> zone.equals(faar.contextPreferences.getTimeZoneId()));
        }

        changeZone(faar, "Australia/Sydney");
        Thread.sleep(300);
        assertEquals("a fourth update in six hours is held back", "Asia/Tokyo", server.getTimeZones().get(id));
        // Four update times are kept at this point, while only three zones reached the server.
        assertEquals(4, faar.contextPreferences.getTimeZoneUpdateTimes().size());
    }

    private void changeZone(FaarWiring faar, String zone) {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        faar.context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // Idling the main looper runs the queued broadcast delivery before this method returns.
        shadowOf(getMainLooper()).idle();
    }
}
