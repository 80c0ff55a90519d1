package com.fenrirel.profiling;

import com.ralrelix.android.util.Clock;

/**
 * Sums values over the last 60 one-minute buckets, where bucket 0 is the current minute.
 */
public final class RollingCounter {
	private int bucketCount;
	private double[] buckets;
	private int currentMinute;
	private final Clock clock;

	public RollingCounter(Clock clock) {
		bucketCount = 60;
		this.clock = clock;
		buckets = new double[60];
	}

	public final synchronized void add(double val) {
		advance();
		buckets[0] = buckets[0] + val;
	}

	public final synchronized double sum() {
		advance();
		double total = 0.0D;
		for (int i = 0; i < bucketCount; i++) {
			total += buckets[i];
		}
		return total;
	}

	private void advance() {
		// Minutes since epoch, e.g. 120000 ms gives 2. On the first call currentMinute is 0, so
		// the huge offset clears every bucket.
		int newMinute = (int) (clock.currentTimeMillis() / 1000L / 60L);
		int offset = newMinute - currentMinute;
		// A clock moving backwards drops all history.
		if (offset < 0) {
			for (int i = 0; i < bucketCount; i++) {
				buckets[i] = 0.0D;
			}
		} else {
			if (offset != 0) {
				int i = bucketCount - 1;
				// Shifts buckets older by offset. With offset 2, bucket 3 moves to 5, and buckets
				// pushed past 59 are dropped.
				while (i >= offset) {
					buckets[i] = buckets[i - offset];
					i--;
				}
				// Clears the newest offset buckets. The cap at 59 means an offset of 60 or more
				// clears all of them.
				i = Math.min(offset - 1, bucketCount - 1);
				while (i >= 0) {
					buckets[i] = 0.0D;
					i--;
				}
			}
		}
		currentMinute = newMinute;
	}
}
