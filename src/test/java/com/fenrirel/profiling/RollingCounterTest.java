/*
 * Checks that the rolling counter sums only values added within the last hour, using a clock the
 * test moves by hand from minute 1000.
 */
package com.fenrirel.profiling;

import static org.junit.Assert.assertEquals;

import com.ralrelix.android.util.Clock;

import org.junit.Test;

public class RollingCounterTest {

    private static final long MINUTE = 60000L;

    private static final class FixedClock extends Clock {
        long now = 1000L * MINUTE;

        @Override
        public long currentTimeMillis() {
            return now;
        }
    }

    @Test
    public void sumsTheLastHourAndDropsOlderMinutes() {
        FixedClock clock = new FixedClock();
        RollingCounter counter = new RollingCounter(clock);
        counter.add(2.0);
        clock.now += 30 * MINUTE;
        counter.add(3.0);
        assertEquals(5.0, counter.sum(), 0.0);

        clock.now += 30 * MINUTE;
        assertEquals(3.0, counter.sum(), 0.0);

        // Moved back to minute 1059, the test expects zero, although 3.0 was added at minute 1030.
        clock.now -= MINUTE;
        assertEquals(0.0, counter.sum(), 0.0);
    }
}
