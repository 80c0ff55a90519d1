/*
 * Produces a packet-format-1 Sighting from only the service id and signal strength; no
 * manufacturer data is read or length-checked.
 */
package com.drasano.gimbalproximity.core.sighting.parsers;

import com.drasano.gimbalproximity.core.advertisement.AdvertisementData;
import com.drasano.gimbalproximity.core.advertisement.UuidHelper;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;

import java.util.Date;

public final class IdentifierSightingParser
    implements SightingParser {

	@Override
	public final Sighting parse(final AdvertisementData advertisement, final int rssi) {
	    final String serviceId = BasicAuthHttpClient.toHex(advertisement.getServiceId());
	    final Sighting sighting = new Sighting();

	    // Sequence number, version, temperature and battery level are fixed at zero, and the
	    // payload is the literal "identifier", because nothing else of the advertisement is read.
	    sighting.setSequenceNumber(0L);
	    sighting.setVersion((byte) 0);
	    sighting.setServiceId(UuidHelper.unscrambleString(serviceId));
	    sighting.setRssi(rssi);
	    sighting.setTemperature(0);
	    sighting.setBatteryLevel(0);
	    sighting.setPayload("identifier");
	    sighting.setDate(new Date());

	    // Use IDENTIFIER packet format
	    sighting.setPacketFormat((byte) 1);

	    return sighting;
	}
}
