/*
 * Builds a packet-format-3 Sighting from an advertisement whose service id is exactly 16 bytes and
 * whose manufacturer data is exactly 11 bytes. Unlike the 25-byte beacon parser, it turns the
 * whole data array into the hex payload with no bytes dropped. The unscrambled service id keys the
 * BeaconStatus lookups for battery level and temperature.
 */
package com.drasano.gimbalproximity.core.sighting.parsers;

import com.drasano.gimbalproximity.core.advertisement.AdvertisementData;
import com.drasano.gimbalproximity.core.advertisement.UuidHelper;
import com.drasano.gimbalproximity.ProximityErrorCode;
import com.drasano.gimbalproximity.core.error.ProximityException;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.status.BeaconStatus;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;

import java.util.Date;
import java.util.TimeZone;

public final class ExtendedSightingParser
    implements SightingParser {
	private static final int PAYLOAD_LENGTH = 11;
	private static final int SERVICEUUID_LENGTH = 16;

	@Override
	public final Sighting parse(final AdvertisementData advertisement, final int rssi) {
	    final byte[] serviceUuid = advertisement.getServiceId();
	    final byte[] data = advertisement.getManufacturerData().getData();
	    // Any other length, such as 10 or 12 data bytes or a 2-byte service id, fails with
	    // PROXIMITY_INTERNAL_BLE_ADV_INVALID before a Sighting is created.
	    if ((serviceUuid == null) || (serviceUuid.length != SERVICEUUID_LENGTH) || (data == null) || (data.length != PAYLOAD_LENGTH)) {
		throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
	    }

	    final String serviceId = UuidHelper.unscrambleString(BasicAuthHttpClient.toHex(serviceUuid));
	    final String payload = BasicAuthHttpClient.toHex(data);

	    final Sighting sighting = new Sighting();
	    sighting.setPayload(payload);
	    sighting.setServiceId(serviceId);
	    sighting.setDate(new Date());
	    sighting.setRssi(rssi);
	    final TimeZone tz = TimeZone.getDefault();
	    sighting.setTimezone(tz.getID());
	    sighting.setBatteryLevel(BeaconStatus.getBatteryLevel(serviceId));
	    sighting.setTemperature(BeaconStatus.getTemperature(serviceId));
	    sighting.setPacketFormat((byte) 3);

	    return sighting;
	}
}
