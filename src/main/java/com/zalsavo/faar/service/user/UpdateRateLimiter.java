/*
 * Limits how often time-zone updates go out. It keeps recent attempt times, persists them through
 * UserContextPreferences, and allows an attempt only while few enough fall within a six-hour
 * window.
 */
package com.zalsavo.faar.service.user;

import com.ralrelix.android.util.Clock;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.dorrizo.usercontext.storage.UserContextPreferences;

import java.util.List;

public class UpdateRateLimiter {
    static {
        ProximityPreferences.createLogger(UpdateRateLimiter.class.getName());
    }

    private UserContextPreferences store;
    private Clock clock;
    private static long windowMillis = 21600000; // 6 hours
    private List<Long> timestamps;

    public UpdateRateLimiter(UserContextPreferences store, Clock clock) {
        this.store = store;
        this.clock = clock;

        this.timestamps = store.getTimeZoneUpdateTimes();
    }

    /**
     * Every call is recorded, whether it is allowed or refused. Example: stamps at 1 h, 2 h and 3
     * h plus a call at 4 h leave four stamps in the window, so the call is refused. At 7.5 h the 1
     * h stamp ages out, leaving 2, 3, 4 and 7.5 h, still refused because the refused call counted.
     */
    public final boolean tryAcquire() {
        timestamps.add(clock.currentTimeMillis());

        // Trimming from the front relies on the oldest stamp being first. Afterwards at most four
        // stamps remain, all inside the window.
        while (timestamps.size() > 4 || (timestamps.size() > 0 && timestamps.get(0) < clock.currentTimeMillis() - windowMillis)) {
            timestamps.remove(0);
        }

        store.setTimeZoneUpdateTimes(timestamps);

        // Allowed only when this call plus at most two earlier stamps lie in the window.
        if (timestamps.size() <= 3) {
            return true;
        } else {
            return false;
        }
    }
}
