/*
 * Common contract by which each advertisement format is turned into a Sighting carrying the given
 * signal strength.
 */
package com.drasano.gimbalproximity.core.sighting.parsers;

import com.drasano.gimbalproximity.core.advertisement.AdvertisementData;
import com.drasano.gimbalproximity.core.sighting.Sighting;

public interface SightingParser {
	public Sighting parse(AdvertisementData advertisement, int rssi);
}
